/*
 * Cordova actions that store and fetch survey data through the injected database. Each action
 * reads named keys from params, makes one database call and answers through the callback.
 * createTemporaryResult opens a session and returns its numeric id as a string; the other session
 * actions send that id back and mostly parse it to an int. setMediaUploads collects uploaded file
 * names inside the survey's upload directory, zips them into one archive per respondent, deletes
 * the originals and records the archive path. Most actions reply with a text message on failure
 * and report the exception.
 */
package com.obvolix.lib.cordova;

import ch.qos.logback.classic.Logger;

import com.obvolix.lib.database.SurveyModel;
import com.obvolix.lib.database.VoxDatabase;
import com.obvolix.lib.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class VoxDeviceInterface extends VoxCordovaPlugin {
	public static final String KEY_FILENAME = "filename";
	public static final String KEY_LANGUAGE = "language";
	public static final String KEY_MEDIA_TYPE = "type";
	public static final String KEY_RESPONDENT_ID = "respondentID";
	public static final String KEY_SCHEMA = "schema";
	public static final String KEY_SESSION_ID = "sessionID";
	public static final String KEY_SURVEY = "surveyID";
	public static final String KEY_TERMINATED = "terminated";
	public static final String KEY_UPLOADS = "uploads";
	/**
	 * Sent as a bare numeric error when a requested temporary session has no stored data.
	 */
	public static final int SESSION_NOT_FOUND = 1;
	private static final String TAG = VoxDeviceInterface.class.getCanonicalName();
	private static final Logger logger = (Logger) LoggerFactory.getLogger(TAG);

	@Inject
	VoxDatabase voxDatabase;
	@Inject
	Utils utils;
	
	/**
	 * Only JSONException is caught here, so a database failure escapes to the base class's
	 * reflective call, which reports it as an invocation failure.
	 */
	public void getSurvey(JSONObject params, CallbackContext cbcontext) {
		try {
			String surveyID = params.getString(KEY_SURVEY);
			String surveySchema = voxDatabase.getSurveySchema(surveyID);
			logger.info("schema " + surveySchema);
			// The stored schema string must be valid JSON; a malformed value lands in the
			// JSONException branch.
			JSONObject schema = new JSONObject(surveySchema);

			cbcontext.success(schema);
		} catch (JSONException e) {
			String errorMsg = "Unable to get Survey from VoxDataBase.";
			logger.error(errorMsg,e);
			cbcontext.error(errorMsg);
			reporter.reportException(e);
		}
	}

	public void setSurvey(JSONObject params, CallbackContext cbcontext) {
		try {
			String surveyID = params.getString(KEY_SURVEY);
			JSONObject schema = params.getJSONObject(KEY_SCHEMA);

			voxDatabase.updateSurveySchema(surveyID, schema.toString());
			cbcontext.success();
		} catch (JSONException e) {
			String errorMsg = "Unable to update Survey into VoxDataBase.";
			logger.error(errorMsg,e);
			cbcontext.error(errorMsg);
			reporter.reportException(e);
		} catch(Exception e){
			String errorMsg = "Unable to update Survey into VoxDataBase.";
			logger.error(errorMsg,e);
			cbcontext.error(errorMsg);
			reporter.reportException(e);
		}
	}
	
	/*******  Temporary Results ********/
	
	public void getTemporaryResult(JSONObject params, CallbackContext cbcontext) {
		try {
			// The id arrives as a string. A non-numeric value throws NumberFormatException, which
			// the general catch handles.
			int sessionID = Integer.parseInt(params.getString(KEY_SESSION_ID));
			String resultSession = voxDatabase.getSession(sessionID);
			if(resultSession != null) {
				cbcontext.success(new JSONObject(resultSession));
			} else {
				cbcontext.error(SESSION_NOT_FOUND);
			}
		} catch (JSONException e) {
			String errorMsg = "Unable to get Temporary results from VoxDataBase.";
			logger.error(errorMsg,e);
			cbcontext.error(errorMsg);
			reporter.reportException(e);
		} catch(Exception e){
			String errorMsg = "Unable to get Temporary results from VoxDataBase.";
			logger.error(errorMsg,e);
			cbcontext.error(errorMsg);
			reporter.reportException(e);
		}
	}
	
	public void createTemporaryResult(JSONObject params, CallbackContext cbcontext) {
		try {
			String respondentID = params.getString(KEY_RESPONDENT_ID);
			String surveyID = params.getString(KEY_SURVEY);
			
			long sessionID = voxDatabase.createSession(surveyID, respondentID);
			// The new id is returned as a string, so 42 becomes "42", and later calls send that
			// value back as sessionID.
			cbcontext.success(String.valueOf(sessionID));
			
		} catch (JSONException e) {
			String errorMsg = "Unable to create Temporary results.";
			logger.error(errorMsg,e);
			cbcontext.error(errorMsg);
			reporter.reportException(e);
		} catch(Exception e){
			String errorMsg = "Unable to create Temporary results.";
			logger.error(errorMsg,e);
			cbcontext.error(errorMsg);
			reporter.reportException(e);
		}
	}
	
	public void setTemporaryResult(JSONObject params, CallbackContext cbcontext) {
		try {
			int sessionID = Integer.parseInt(params.getString(KEY_SESSION_ID));
			JSONObject schema = params.getJSONObject(KEY_SCHEMA);
			voxDatabase.setSession(sessionID, schema.toString());
			cbcontext.success();
		} catch (JSONException e) {
			String errorMsg = "Unable to set temporary results.";
			logger.error(errorMsg,e);
			cbcontext.error(errorMsg);
			reporter.reportException(e);
		} catch(Exception e){
			String errorMsg = "Unable to set temporary results.";
			logger.error(errorMsg,e);
			cbcontext.error(errorMsg);
			reporter.reportException(e);
		}
	}
	
	public void deleteTemporaryResult(JSONObject params, CallbackContext cbcontext) {
		try {
			// Unlike the other session actions, the id is passed on as a string without parsing.
			String sessionID = params.getString(KEY_SESSION_ID);
			voxDatabase.deleteSession(sessionID);
			cbcontext.success();
		} catch (JSONException e) {
			String errorMsg = "Not able to delete temporary results.";
			logger.error(errorMsg,e);
			cbcontext.error(errorMsg);
			reporter.reportException(e);
		} catch(Exception e){
			String errorMsg = "Not able to delete temporary results.";
			logger.error(errorMsg,e);
			cbcontext.error(errorMsg);
			reporter.reportException(e);
		}
	}
	
	public void requestLanguagePack(JSONObject params, CallbackContext cbcontext) {
		try {
			String surveyID = params.getString(KEY_SURVEY);
			// getInt accepts a number or a numeric string; anything else throws JSONException.
			int languageID = params.getInt(KEY_LANGUAGE);
			
			String schema = voxDatabase.getLanguagePack(languageID, surveyID);
			logger.info("Language Pack " + schema);
			
			// A missing pack is logged through the reporter rather than reported as an exception.
			// The error text includes the id, for example "Language Pack not found: 3".
			if(schema != null) {
				cbcontext.success(new JSONObject(schema));
			} else {
				reporter.log("Language Pack not found: "+languageID);
				cbcontext.error("Language Pack not found: "+languageID);
			}
		} catch (JSONException e) {
			String errorMsg = "Request for Language pack failed.";
			logger.error(errorMsg,e);
			cbcontext.error(errorMsg);
			reporter.reportException(e);
		} catch(Exception e){
			String errorMsg = "Request for Language pack failed.";
			logger.error(errorMsg,e);
			cbcontext.error(errorMsg);
			reporter.reportException(e);
		}	
	}
	
	public void getResult(JSONObject params, CallbackContext cbcontext) {
		try {
			int sessionID = Integer.parseInt(params.getString(KEY_SESSION_ID));
			// The stored result string is parsed directly; if it is not JSON, the JSONException
			// branch answers.
			JSONObject result = new JSONObject( voxDatabase.getResultSchema(sessionID));
			cbcontext.success(result);
		} catch (JSONException e) {
			String errorMsg = "Not able to fetch Results.";
			logger.error(errorMsg,e);
			cbcontext.error(errorMsg);
			reporter.reportException(e);
		} catch(Exception e){
			String errorMsg = "Not able to fetch Results.";
			logger.error(errorMsg,e);
			cbcontext.error(errorMsg);
			reporter.reportException(e);
		}
	}
	
	public void setResult(JSONObject params, CallbackContext cbcontext) {
		try {
			int sessionID = Integer.parseInt(params.getString(KEY_SESSION_ID));
			JSONObject schema = params.getJSONObject(KEY_SCHEMA);
			// The terminated flag is read from inside the schema object, not from params. Without
			// it getBoolean throws and nothing is saved.
			boolean terminated = schema.getBoolean(KEY_TERMINATED);
			voxDatabase.setResult(sessionID, schema.toString(), terminated);
			cbcontext.success();
		} catch (JSONException e) {
			String errorMsg = "Not able to set Results.";
			logger.error(errorMsg,e);
			cbcontext.error(errorMsg);
			reporter.reportException(e);
		} catch(Exception e){
			String errorMsg = "Not able to set Results.";
			logger.error(errorMsg,e);
			cbcontext.error(errorMsg);
			reporter.reportException(e);
		}
	}

	public void setMediaUploads(JSONObject params, CallbackContext cbcontext) {
		try {
			String surveyID = params.getString(KEY_SURVEY);
			String respondentID = params.getString(KEY_RESPONDENT_ID);
			JSONArray uploadArr = params.getJSONArray(KEY_UPLOADS);

			String uploadDir = SurveyModel.getUploadDir(surveyID);
			ArrayList<String> mediaFiles = new ArrayList<String>(
					uploadArr.length());
			// Every entry must carry a filename. One bad entry aborts the whole call before
			// anything is zipped.
			for (int i = 0; i < uploadArr.length(); i++) {
				JSONObject upload = uploadArr.getJSONObject(i);
				String filename = resolveInUploadDir(uploadDir, upload.getString(KEY_FILENAME));
				mediaFiles.add(filename);
			}

			// With an empty uploads array no archive is made, and success is sent with no payload.
			if (mediaFiles.size() > 0) {
				// The archive is named after the respondent, so a repeated call for the same
				// respondent targets the same zip path.
				String zipFile = resolveInUploadDir(uploadDir, respondentID + ".zip");
				zipMediaResources(mediaFiles, zipFile);
				voxDatabase.addMediaPath(surveyID, respondentID, zipFile);
				cbcontext.success(zipFile);
			} else {
				cbcontext.success();
			}

		} catch (Exception e) {
			// Every failure, including a rejected path, is answered with the numeric
			// UNKNOWN_ERROR.
			logger.error("Exception while setting device interface  ", e);
			reporter.reportException(e, "Set Media Uploads " + params.toString());
			cbcontext.error(UNKNOWN_ERROR);
		}
	}

	/**
	 * Accepts a name only if, after canonicalizing, some parent of the target equals the canonical
	 * upload directory, and then returns the joined path as it was before canonicalizing. With
	 * uploadDir /u, "a.jpg" resolves to /u/a.jpg, whose parent /u matches. "../x" resolves to /x,
	 * whose parents never reach /u, so IOException is thrown. The directory itself never matches,
	 * because the walk starts at the target's parent.
	 */
	private String resolveInUploadDir(String uploadDir, String name) throws IOException {
		String path = utils.concat_path(uploadDir, name);
		File base = new File(uploadDir).getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		for (File f = target.getParentFile(); f != null; f = f.getParentFile()) {
			if (f.equals(base)) {
				return path;
			}
		}
		throw new IOException("Path outside upload directory: " + name);
	}

	/**
	 * Deletion runs only after zipFiles returns. If zipping throws, the originals are left in
	 * place and the exception reaches setMediaUploads.
	 */
	private void zipMediaResources(ArrayList<String> mediaFiles, String zipFile)
			throws Exception {
		utils.zipFiles(mediaFiles, zipFile);
		// Delete the mediaFiles
		for (String file : mediaFiles) {
			new File(file).delete();
		}
	}
}
