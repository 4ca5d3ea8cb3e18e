/*
 * Forwards native exceptions to Crashlytics, and JavaScript errors and messages to Sentry. Every
 * report first calls setTags, which reads the current user, engine version and running survey from
 * VoxSession and pushes them through setCustomKey. As a result, both a local map and the
 * Crashlytics string keys reflect the session at the moment of reporting. Crashlytics reports are
 * preceded by log lines carrying the error context from the base class. Offline JavaScript batches
 * reuse the same map to attach a per-entry timestamp and an offline flag, which are cleared
 * afterwards.
 */
package com.obvolix.lib.util;

import ch.qos.logback.classic.Logger;

import com.crashlytics.android.Crashlytics;
import com.joshdholtz.sentry.Sentry;
import com.obvolix.lib.VoxLib;
import com.obvolix.lib.VoxSession;
import com.obvolix.voxlogger.reporter.AbstractExceptionReporter;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

@Singleton
public class ExceptionReporter extends AbstractExceptionReporter {
    private static final String TAG = ExceptionReporter.class
            .getCanonicalName();
    private static final Logger logger = (Logger) LoggerFactory.getLogger(TAG);

    @Override
    public void reportException(Throwable e) {
        setTags();
        crashlytics_reportException(e);

    }

    @Override
    public void reportException(Throwable e, String description) {
        setTags();
        crashlytics_reportException(e, description);

    }

    @Override
    public void reportException(String description) {
        setTags();
        crashlytics_reportException(new Exception(description));

    }


    @Override
    public void reportJavaScriptException(Throwable exception) {
        setTags();
        Sentry.captureException(exception);

    }

    @Override
    public void reportJavaScriptException(Throwable exception, String description) {
        // Produces two separate Sentry events, first the throwable and then the description as an
        // ERROR message, with tags refreshed for each.
        reportJavaScriptException(exception);
        reportJavaScriptException(description);
    }

    @Override
    public void reportJavaScriptException(String message) {
        setTags();
        Sentry.captureMessage(message, Sentry.SentryEventBuilder.SentryEventLevel.ERROR);

    }

    @Override
    public void reportJavaScriptException(JSONArray messageArray) {
        // A null or empty array sends nothing and leaves the map untouched.
        if (messageArray != null && messageArray.length() > 0) {
            for (int i = 0; i < messageArray.length(); i++) {
                JSONObject messageObject = messageArray.optJSONObject(i);
                if (messageObject != null) {
                    try {
                        // Both fields are read before anything is put, so an entry missing either
                        // one is logged and skipped without tagging. For two valid entries, two
                        // Sentry messages go out, each with its own timestamp and offline_mode set
                        // to true.
                        String message = messageObject.getString(KEY_MESSAGE);
                        String timestamp = messageObject.getString(KEY_TIMESTAMP);
                        customKeyMap.put(KEY_TIMESTAMP, timestamp);
                        customKeyMap.put(KEY_OFFLINE, "true");
                        reportJavaScriptException(message);
                    } catch (JSONException ex) {
                        logger.error("Error while extracting messages from JSONObject.", ex);
                    }

                }
            }
            // Removes the batch-only keys so that later reports are not marked offline. These keys
            // were put straight into the map, not through setCustomKey.
            if (customKeyMap.containsKey(KEY_TIMESTAMP)) {
                customKeyMap.remove(KEY_TIMESTAMP);
            }
            if (customKeyMap.containsKey(KEY_OFFLINE)) {
                customKeyMap.remove(KEY_OFFLINE);
            }
        }
    }

    public void ga_reportException(Exception e) {

    }

    public void ga_reportException(String description) {

    }

    private void crashlytics_reportException(Throwable e) {
        // Logging the context before logException attaches it as log lines to the exception
        // report. If gathering the context fails, the failure text is logged instead and the
        // exception is still sent.
        try {
            String errorContext = getErrorContext();
            if (errorContext != null) {
                Crashlytics.log(errorContext);
            }
        } catch (Exception ex) {
            Crashlytics.log("Unable to capture previous logs "
                    + ex.getMessage());
            Crashlytics.log(ex.getMessage());
        }
        Crashlytics.logException(e);

    }

    private void crashlytics_reportException(Throwable e, String description) {
        // The description goes in as a log line ahead of the context and the exception.
        Crashlytics.log(description);
        crashlytics_reportException(e);
    }

    @Inject
    VoxSession voxSession;
    @Inject
    Utils utils;

    @Inject
    ExceptionReporter() {
    }

    /**
     * The static factory ErrorReporter looks up on the reporter class: the graph's instance.
     */
    public static ExceptionReporter getExceptionReporterInstance() {
        return VoxLib.getExceptionReporterInstance();
    }

    private static final String KEY_UUID = "uuid";
    private static final String KEY_USER_NAME = "username";
    private static final String KEY_ORGANIZATION = "organization";
    private static final String KEY_SURVEY_UUID = "survey_uuid";
    private static final String KEY_SURVEY_NAME = "survey_name";
    private static final String KEY_ENGINE_VERSION = "engineVersion";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_OFFLINE = "offline_mode";

    /**
     * Mirrors every key set through setCustomKey, plus the temporary batch keys; setting a key
     * again overwrites its old value.
     */
    public final Map<String, String> customKeyMap = new HashMap<String, String>();

    public void setUserInfo(String uuid, String organization, String username) {
        logger.info(uuid + " " + organization + " " + username);
        Crashlytics.setUserIdentifier(uuid);
        Crashlytics.setUserName(username);
        setCustomKey(KEY_UUID, uuid);
        setCustomKey(KEY_USER_NAME, username);
        setCustomKey(KEY_ORGANIZATION, organization);
    }

    public void setVoxEngineVersion(String engineVersion) {
        setCustomKey(KEY_ENGINE_VERSION, engineVersion);
    }

    public void setSurveyDetails(String surveyName, String surveyUUID) {
        setCustomKey(KEY_SURVEY_NAME, surveyName);
        setCustomKey(KEY_SURVEY_UUID, surveyUUID);
    }

    public void setCustomKey(String key, String value) {
        customKeyMap.put(key, value);
        Crashlytics.setString(key, value);
    }

    private void setTags() {
        // User keys are only refreshed while the session is authenticated, so after logout the
        // last values stay in place.
        if (voxSession.isAuthenticated()) {
            setUserInfo(voxSession.getUserID(), voxSession.getOrganization(),
                    voxSession.getUsername());
        }
        setVoxEngineVersion(voxSession.getCurrentEngineVersion());

        // Only OPENED and CLOSED change the survey keys; any other status leaves the previous
        // values in place.
        int appRunningStatus = voxSession.getAppRunningStatus();
        logger.debug("appRunningStatus: " + appRunningStatus);

        // 1: a survey is running, 2: only the app is running
        if (appRunningStatus == VoxLib.AppRunningState.OPENED) {
            setSurveyDetails(voxSession.getSurveyName(),
                    voxSession.getSurveyUUID());
            logger.info("surveyName: " + voxSession.getSurveyName()
                    + " surveyUUID: " + voxSession.getSurveyUUID());

        } else if (appRunningStatus == VoxLib.AppRunningState.CLOSED) {
            setSurveyDetails("NA", "NA");
        }

    }

    public void log(String message) {
        Crashlytics.log(message);

    }

}
