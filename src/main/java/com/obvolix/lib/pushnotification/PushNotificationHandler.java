/*
 * Reads the push_data extra of a push message as JSON and dispatches on its type field to download
 * a survey, revoke a survey or update the engine. The type string is upper-cased in the US locale
 * and matched to the MessageType enum, so "push_survey" selects PUSH_SURVEY. Any failure in
 * parsing or dispatch, including an unknown type, is caught in handleMessage, reported with the
 * raw data and logged, so nothing reaches the caller.
 */
package com.obvolix.lib.pushnotification;

import android.os.Bundle;
import android.util.Log;

import com.obvolix.lib.VoxSession;
import com.obvolix.lib.database.VoxDatabase;
import com.obvolix.lib.engine.EngineUtils;
import com.obvolix.lib.network.VoxRESTAPI;
import com.obvolix.lib.survey.SurveyLoader;
import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.lib.util.Utils;

import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationHandler {
    private static final String TAG = PushNotificationHandler.class.getCanonicalName();

    private static final String KEY_PUSH_DATA = "push_data";
    private static final String KEY_MESSAGE_TYPE = "type";
    private static final String KEY_SURVEY = "survey";
    private static final String KEY_ENGINE_URL = "engine_url";

    public enum MessageType {
        PUSH_SURVEY,
        REVOKE_SURVEY,
        UPDATE_ENGINE;

        @Override
        public String toString() {
            // Lower-cases the constant name, giving push_survey, revoke_survey and update_engine,
            // the form that handleMessage upper-cases back into a constant name.
            return super.toString().toLowerCase();
        }

    }

    @Inject
    VoxRESTAPI voxRESTAPI;

    @Inject
    ExceptionReporter exceptionReporter;

    @Inject
    VoxDatabase voxDatabase;

    @Inject
    VoxSession voxSession;

    @Inject
    SurveyLoader surveyLoader;

    @Inject
    Utils utils;

    @Inject
    EngineUtils engineUtils;

    @Inject
    PushNotificationHandler(){}

    public void handleError(Bundle params){
    }

    public void handleMessage(Bundle params){
        String data = params.getString(KEY_PUSH_DATA);
        Log.i(TAG, String.format("Incoming Push Message Data: %s", data));
        try {
            JSONObject pushdata = new JSONObject(data);
            String type = pushdata.getString(KEY_MESSAGE_TYPE);
            // valueOf throws IllegalArgumentException for a type with no matching constant, and
            // the catch below handles it.
            MessageType messageType = MessageType.valueOf(type.toUpperCase(Locale.US));
            switch (messageType){
                case PUSH_SURVEY:
                    downloadSurvey(pushdata);
                    break;
                case REVOKE_SURVEY:
                    deleteSurvey(pushdata);
                    break;
                case UPDATE_ENGINE:
                    updateEngine(pushdata);
                    break;
            }
        } catch (Exception e) {
            String error = String.format("Error while handling push message. Data: %s", data);
            exceptionReporter.reportException(e, error);
            Log.e(TAG, error, e);
        }
    }

    private void updateEngine(JSONObject pushdata) throws JSONException {
        // Engine update failures are reported here with their own message instead of reaching the
        // generic handler in handleMessage.
        try {
            engineUtils.updateEngine();
        } catch (Exception e) {
            Log.e(TAG, "Unable to update voxengine", e);
            exceptionReporter.reportException(e,"Unable to update voxengine");
        }
    }

    /**
     * Downloads a survey by id.
     * @param pushdata push message data
     * @throws JSONException
     */
    protected void downloadSurvey(JSONObject pushdata) throws JSONException {
        // getString throws JSONException if the survey key is absent, and that exception reaches
        // the catch in handleMessage; deleteSurvey below behaves the same way.
        String surveyID = pushdata.getString(KEY_SURVEY);
        surveyLoader.downloadSurvey(surveyID);
    }

    protected void deleteSurvey(JSONObject pushdata) throws JSONException {
        String surveyID = pushdata.getString(KEY_SURVEY);
        surveyLoader.revokeSurvey(surveyID);
    }

}
