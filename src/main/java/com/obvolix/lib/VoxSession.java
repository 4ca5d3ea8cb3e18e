package com.obvolix.lib;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session shared by native code and the page. Values live in the SharedPreferences file
 * "voxsession", which DataStore watches: what the page sets there is read here, and what is set
 * here reaches the page through updateDataStore.
 */
@Singleton
public class VoxSession {
    private static final String PREFERENCE_NAME = "voxsession";

    private static final String KEY_USER_ID = "userID";
    private static final String KEY_API_KEY = "apiKey";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_ORGANIZATION = "organization";
    private static final String KEY_WEB_ASSETS_PATH = "webAssetsPath";
    private static final String KEY_PRELOAD_SURVEY = "preloadSurvey";
    private static final String KEY_NOTIFICATION_ID = "notificationID";
    private static final String KEY_NOTIFICATION_TYPE = "notificationType";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_PUSH_NOTIFICATION_SET_ON_SERVER = "pushNotificationSetOnServer";
    private static final String KEY_CURRENT_ENGINE_VERSION = "currentEngineVersion";
    private static final String KEY_LATEST_ENGINE_VERSION = "latestEngineVersion";
    private static final String KEY_APP_RUNNING_STATUS = "appRunningStatus";
    private static final String KEY_SURVEY_NAME = "surveyName";
    private static final String KEY_SURVEY_UUID = "surveyUUID";

    private final SharedPreferences preferences;

    @Inject
    public VoxSession(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getUserID() {
        return preferences.getString(KEY_USER_ID, null);
    }

    public String getApiKey() {
        return preferences.getString(KEY_API_KEY, null);
    }

    public String getUsername() {
        return preferences.getString(KEY_USERNAME, null);
    }

    public String getOrganization() {
        return preferences.getString(KEY_ORGANIZATION, null);
    }

    /**
     * Authenticated once the page has stored both the user ID and the api key that the
     * ApiKey authorization header is built from.
     */
    public boolean isAuthenticated() {
        return getUserID() != null && getApiKey() != null;
    }

    public String getWebAssetsPath() {
        return preferences.getString(KEY_WEB_ASSETS_PATH, null);
    }

    public void setWebAssetsPath(String path) {
        preferences.edit().putString(KEY_WEB_ASSETS_PATH, path).commit();
    }

    public boolean isPreloadSurvey() {
        return preferences.getBoolean(KEY_PRELOAD_SURVEY, false);
    }

    /**
     * Marks the bundled surveys as preloaded.
     */
    public void preloadSurvey() {
        preferences.edit().putBoolean(KEY_PRELOAD_SURVEY, true).commit();
    }

    public String getNotificationID() {
        return preferences.getString(KEY_NOTIFICATION_ID, null);
    }

    public String getNotificationType() {
        return preferences.getString(KEY_NOTIFICATION_TYPE, null);
    }

    /**
     * Stores a new token; a new token is not on the server yet, so that flag is cleared.
     */
    public void setNotification(String notificationType, String notificationID, int appVersion) {
        preferences.edit().putString(KEY_NOTIFICATION_TYPE, notificationType)
                .putString(KEY_NOTIFICATION_ID, notificationID)
                .putInt(KEY_APP_VERSION, appVersion)
                .putBoolean(KEY_PUSH_NOTIFICATION_SET_ON_SERVER, false).commit();
    }

    public JSONObject getNotificationInfo() throws JSONException {
        JSONObject info = new JSONObject();
        info.put(KEY_NOTIFICATION_ID, getNotificationID());
        info.put(KEY_NOTIFICATION_TYPE, getNotificationType());
        info.put(KEY_APP_VERSION, preferences.getInt(KEY_APP_VERSION, -1));
        return info;
    }

    /**
     * True once a notification ID is stored on the device.
     */
    public boolean isPushNotificationSet() {
        return getNotificationID() != null;
    }

    public boolean isPushNotificationSetOnServer() {
        return preferences.getBoolean(KEY_PUSH_NOTIFICATION_SET_ON_SERVER, false);
    }

    public void pushNotificationSetOnServer() {
        preferences.edit().putBoolean(KEY_PUSH_NOTIFICATION_SET_ON_SERVER, true).commit();
    }

    public String getCurrentEngineVersion() {
        return preferences.getString(KEY_CURRENT_ENGINE_VERSION, null);
    }

    public void setCurrentEngineVersion(String version) {
        preferences.edit().putString(KEY_CURRENT_ENGINE_VERSION, version).commit();
    }

    public void setLatestEngineVersion(String version) {
        preferences.edit().putString(KEY_LATEST_ENGINE_VERSION, version).commit();
    }

    /**
     * One of VoxLib.AppRunningState (1: a survey is running, 2: only the app), as the page sets
     * it; 0 while unset.
     */
    public int getAppRunningStatus() {
        return preferences.getInt(KEY_APP_RUNNING_STATUS, 0);
    }

    public String getSurveyName() {
        return preferences.getString(KEY_SURVEY_NAME, null);
    }

    public String getSurveyUUID() {
        return preferences.getString(KEY_SURVEY_UUID, null);
    }

    /**
     * Forgets the user, the running survey and what was tied to them: the server copy of the
     * notification ID and the preloaded surveys the reset database no longer holds. The device's
     * notification ID, the web assets path and engine versions stay, as does DataStore's marker.
     */
    public void clearUserData() {
        preferences.edit().remove(KEY_USER_ID).remove(KEY_API_KEY).remove(KEY_USERNAME)
                .remove(KEY_ORGANIZATION).remove(KEY_SURVEY_NAME).remove(KEY_SURVEY_UUID)
                .remove(KEY_APP_RUNNING_STATUS).remove(KEY_PUSH_NOTIFICATION_SET_ON_SERVER)
                .remove(KEY_PRELOAD_SURVEY).commit();
    }
}
