/*
 * Answers two Cordova plugin calls from survey data held in VoxDatabase. One builds a summary
 * array for every stored survey while sending progress reports; the other returns the respondent
 * results of one named survey. Both take a JSON params object and a CallbackContext and answer
 * through that context, on success or on error. The database and session fields are filled by the
 * Dagger members adapter in the same package, which injects the supertype's members after them.
 */
package com.obvolix.capi.cordova;

import ch.qos.logback.classic.Logger;

import com.obvolix.lib.VoxSession;
import com.obvolix.lib.cordova.ProgressReport;
import com.obvolix.lib.cordova.VoxLibDatabasePlugin;
import com.obvolix.lib.database.RespondentResult;
import com.obvolix.lib.database.SurveyModel;
import com.obvolix.lib.database.SurveyStats;
import com.obvolix.lib.database.VoxDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class VoxDatabasePlugin extends VoxLibDatabasePlugin {
	private static final String TAG = VoxDatabasePlugin.class.getCanonicalName();
	private static final Logger logger = (Logger) LoggerFactory.getLogger(TAG);

	private static final String KEY_MESSAGE = "message";
	private static final String KEY_UPDATE_COUNT = "updateCount";
	private static final String KEY_MEDIA_PATH = "mediaPath";
	private static final String KEY_LANGUAGES = "languages";
	private static final String KEY_RESULT = "result";
	private static final String KEY_INCOMPLETE = "incomplete";
	private static final String KEY_COMPLETED = "completed";
	private static final String KEY_UNSUBMITTED = "unsubmitted";
	private static final String KEY_TOTAL = "total";
	private static final String KEY_SUCCESS = "success";
	private static final String KEY_SURVEY_ID = "surveyUUID";
	private static final String KEY_SURVEY_NAME = "name";
	/**
	 * Package-private so the generated adapter in this package can assign it directly; null until
	 * the object graph injects this plugin.
	 */
	@Inject
	VoxDatabase voxDatabase;
	@Inject
	VoxSession voxSession;

	public void loadActiveSurveys(JSONObject params, CallbackContext cbcontext) {
		try {
			SurveyModel[] surveys = voxDatabase.loadSurveys();
			// Stats are keyed by survey ID. A survey missing from this map still gets an entry
			// below, built from a fresh SurveyStats for its ID.
			HashMap<String, SurveyStats> surveyStats = voxDatabase.getSurveyStats();
			JSONArray result = new JSONArray();
			int i = 0;
			int surveyCount = surveys.length;
			for (SurveyModel survey : surveys) {

				String message = "Loading Survey " + survey.get_name();
				// The pre-increment makes the reported position one-based: with three surveys the
				// reports carry 1, 2 and 3 out of 3. These per-survey reports pass null in place
				// of a result array.
				ProgressReport.sendProgressReport(cbcontext, surveyCount, ++i, 0, message, null);
				JSONObject surveyResult = new JSONObject();
				surveyResult.put(KEY_SURVEY_NAME, survey.get_name());
				String surveyID = survey.get_surveyID();
				SurveyStats stats ;
				if(surveyStats.containsKey(surveyID)){
					stats = surveyStats.get(surveyID);
				}else{
					stats = new SurveyStats(surveyID);
				}
				JSONArray langPackArr = new JSONArray();
				// Language pack IDs are copied into a JSON array in the order the database returns
				// them.
				int[] langPackID = voxDatabase.getLanguagePackIDList(surveyID);
				for (int langID : langPackID) {
					langPackArr.put(langID);
				}
				surveyResult.put(KEY_SURVEY_ID, surveyID);
				surveyResult.put(KEY_COMPLETED, stats.completed);
				surveyResult.put(KEY_SUCCESS, stats.success);
				surveyResult.put(KEY_INCOMPLETE, stats.incomplete);
				surveyResult.put(KEY_UNSUBMITTED, stats.unsubmitted);
				surveyResult.put(KEY_MEDIA_PATH, survey.get_survey_resource_dir());
				surveyResult.put(KEY_LANGUAGES, langPackArr);
				result.put(surveyResult);
			}
			logger.info("Active Surveys: " + result.toString());
			// After the loop i equals surveyCount, so both count arguments hold the same value.
			// With no surveys both are 0 and the result array is empty. Only this final report
			// carries the array.
			ProgressReport.sendProgressReport(cbcontext, i, surveyCount, 0, "Done",
					result);

		} catch (JSONException ex) {
			// Errors are logged, passed to the reporter and answered. The Exception branch below
			// also attaches the request params.
			logger.error("Error while loading active Surveys", ex);
			reporter.reportException(ex);
			sendError(cbcontext, UNKNOWN_ERROR, ex.getMessage());
		} catch (Exception ex) {
			logger.error("Error while loading Active Surveys", ex);
			reporter.reportException(ex,
					"Load  Active Surveys "+ params.toString());
			sendError(cbcontext, UNKNOWN_ERROR, ex.getMessage());
		}

	}

	/**
	 * params must hold a "survey" key, or getString throws a JSONException, which is logged,
	 * reported and answered with an error. Results keep the order in which the database returned
	 * them.
	 */
	public void getSurveyResults(JSONObject params, CallbackContext cbcontext) {
		try {
			String selected_survey = params.getString("survey");
			ArrayList<RespondentResult> respondentResults = voxDatabase
					.getResultsStatus(selected_survey);
			JSONArray resultArr = new JSONArray();
			for (RespondentResult respondentResult : respondentResults) {
				// Each RespondentResult converts itself. A failure here lands in one of the catch
				// blocks below, so no partial array is sent.
				resultArr.put(respondentResult.toJSON());
			}
			// When the survey has no results this still succeeds, with an empty array.
			cbcontext.success(resultArr);
		} catch (JSONException ex) {
			logger.error("JSONException while getting Survey Results: ", ex);
			reporter.reportException(ex);
			sendError(cbcontext, UNKNOWN_ERROR, ex.getMessage());
		} catch (Exception ex) {
			logger.error("Exception while getting Survey Results: ", ex);
			reporter.reportException(ex);
			sendError(cbcontext, UNKNOWN_ERROR, ex.getMessage());
		}

	}

}
