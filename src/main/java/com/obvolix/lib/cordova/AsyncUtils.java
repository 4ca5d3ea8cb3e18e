/*
 * Exposes device-side work to the Cordova JavaScript layer: copying bundled web assets, a one-time
 * survey preload, push registration, syncing local surveys with a server-supplied active list,
 * backing up and submitting unsubmitted respondent results, exporting the database, passing
 * reporting context and JavaScript errors on, updating the engine and wiping local data. Each
 * public method reads its inputs from the params JSON, calls the injected loader, database, REST,
 * session, util and engine objects, and answers through the callback with success or an error
 * code. The loops in updateSurveyList and submitResults also send progress through ProgressReport
 * after every item. VoxSession is the shared state: it caches the web assets path, records whether
 * preload and push registration happened, and supplies the agent and organization stamped into
 * backups. Failures are logged and mostly sent to the reporter, and methods that declare throws
 * Exception let some failures escape without answering.
 */
package com.obvolix.lib.cordova;

import android.app.Activity;
import android.database.Cursor;

import ch.qos.logback.classic.Logger;

import com.obvolix.lib.VoxLib;
import com.obvolix.lib.VoxSession;
import com.obvolix.lib.database.RespondentResult;
import com.obvolix.lib.database.SurveyModel;
import com.obvolix.lib.database.VoxDatabase;
import com.obvolix.lib.engine.EngineUtils;
import com.obvolix.lib.exceptions.GooglePlayServicesRepairableException;
import com.obvolix.lib.exceptions.JavascriptException;
import com.obvolix.lib.exceptions.NetworkException;
import com.obvolix.lib.exceptions.NoNetworkConnection;
import com.obvolix.lib.exceptions.PushNotificationNotSupported;
import com.obvolix.lib.network.VoxRESTAPI;
import com.obvolix.lib.pushnotification.PushNotificationManager;
import com.obvolix.lib.survey.SurveyLoader;
import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.lib.util.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.apache.http.HttpException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * Cordova plugin whose public methods each take the call's JSON params and a CallbackContext and
 * answer through it; the injected fields are filled by AsyncUtils$$InjectAdapter when the
 * VoxCordovaPlugin constructor calls VoxLib.inject.
 */
public class AsyncUtils extends BaseGooglePlayServicesPlugin{
    private static final String TAG = AsyncUtils.class.getCanonicalName();
    /**
     * The cast to the logback Logger only succeeds when SLF4J is bound to logback; any other
     * binding makes it fail when the class is loaded.
     */
    private static final Logger logger = (Logger) LoggerFactory.getLogger(TAG);
    
    /**
     * Key names for JSON objects: KEY_AGENT and KEY_ORGANIZATION are written into each backed-up
     * result, and KEY_UUID, KEY_ORGANIZATION and KEY_USERNAME are read by setUserInfo.
     */
    private static final String KEY_ENGINE_VERSION = "engineVersion";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_ORGANIZATION = "organization";
    private static final String KEY_CAUSE = "cause";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_EXCEPTION = "exception";
    private static final String KEY_FAILED_COUNTS = "failedCount";
    private static final String KEY_SUBMIT_COUNTS = "submitCount";
    private static final String KEY_UPDATE_COUNT = "updateCount";
    private static final String KEY_AGENT = "agent";
    private static final String KEY_APP_RUNNING_STATUS = "status";
    private static final String KEY_COMPLETED = "completed";

    /**
     * Keys read from the params of individual calls: preload_file by preloadSurvey, active_surveys
     * by the two survey download methods, survey by backupResults and submitResults, gcm_sender_id
     * by registerPushNotification, and survey_name and survey_uuid by setSurveyDetails.
     */
    private static final String KEY_PRELOAD_FILE = "preload_file";
    private static final String KEY_ACTIVE_SURVEYS = "active_surveys";
    private static final String KEY_SURVEY = "survey";
    private static final String KEY_GCM_SENDER_ID = "gcm_sender_id";
    private static final String KEY_TOTAL = "total";
    private static final String KEY_SURVEY_NAME = "survey_name";
    private static final String KEY_SURVEY_UUID = "survey_uuid";
    private static final String KEY_RESULT = "result";

    @Inject
    SurveyLoader surveyLoader;

    @Inject
    PushNotificationManager pushManager;

    @Inject
    ExceptionReporter reporter;

    @Inject
    VoxSession voxSession;

    @Inject
    Utils utils;

    @Inject
    VoxDatabase voxDatabase;

    @Inject
    ExceptionReporter exceptionReporter;

    @Inject
    VoxRESTAPI voxRESTAPI;

    @Inject
    EngineUtils engineUtils;

    /**
     * Answers with the web assets folder path and copies the bundled www assets only when the
     * session has no cached path. The first call copies and stores the path, and every later call
     * answers with the stored path straight away.
     */
    public void copyWebAssets(JSONObject params, CallbackContext cbcontext) throws Exception {
        String webAssetsDir = voxSession.getWebAssetsPath();
        if (webAssetsDir!=null){
            cbcontext.success(webAssetsDir);
        }else{
            String storageDir = VoxLib.getAppStorageDir();
            logger.info("Copying webaseets to "+storageDir);
            try {
                // The path returned by the copy, not storageDir itself, is what gets cached in the
                // session and sent to JavaScript.
                webAssetsDir = utils.copyFileOrFolderFromAssets("www", storageDir);
                voxSession.setWebAssetsPath(webAssetsDir);
                cbcontext.success(webAssetsDir);
            } catch (IOException e) {
                logger.error("Unable to copy assets for some reason");
                reporter.reportException(e, "Unable to copy assets to "+storageDir);
                sendError(cbcontext, UNKNOWN_ERROR);
            }
        }
    }

    /**
     * The preload runs only while the session flag is clear. The flag is set only after
     * surveyLoader.preloadSurvey returns, so a failed preload leaves it clear and a later call
     * tries again.
     */
    public void preloadSurvey(JSONObject params, CallbackContext cbcontext) {
        try {
            if (voxSession.isPreloadSurvey()){
                cbcontext.success();
                return;
            }
            // A missing preload_file key throws JSONException, which is caught below and returned
            // as the error message.
            String preloadFile = params.getString(KEY_PRELOAD_FILE);
            surveyLoader.preloadSurvey(preloadFile);
            logger.info("Survey Successfully Preloaded");
            voxSession.preloadSurvey();
            cbcontext.success();
        }catch (Exception ex){
            logger.error("Error in preloadSurvey", ex);
            reporter.reportException(ex);
            cbcontext.error(ex.getMessage());
        }
    }

    /**
     * Numeric error codes sent to JavaScript next to the inherited UNKNOWN_ERROR, so the caller
     * can tell the failure kinds apart by number.
     */
    protected static final int NO_NETWORK_CONNECTION = 0;
    protected static final int PUSH_NOTIFICATION_NOT_SUPPORTED = 1;
    protected static final int NETWORK_ERROR = 2;
    protected static final int NO_UNSUBMITTED_RESULTS = 3;
    protected static final int PUSH_NOTIFICATION_REGISTRATION_ISSUE = 4;

    /**
     * Registers for push with the sender ID from params and answers with the JSON object that
     * pushManager.initialize returns.
     */
    public void registerPushNotification(JSONObject params, CallbackContext cbcontext) {
        Activity activity = cordova.getActivity();
        try{
            String gcm_sender_id = params.getString(KEY_GCM_SENDER_ID);
            JSONObject notificationInfo = pushManager.initialize(activity,
                    gcm_sender_id);
            cbcontext.success(notificationInfo);
        } catch (GooglePlayServicesRepairableException err) {
            logger.error(err.getMessage(), err);
            // The field is set before the hand-off, so it holds
            // PUSH_NOTIFICATION_REGISTRATION_ISSUE by the time handleGoogleServiceError runs with
            // the Google error code, the method name and the original params.
            defaultCallbackErrorCode = PUSH_NOTIFICATION_REGISTRATION_ISSUE;
            handleGoogleServiceError(err.getErrorCode(), "registerPushNotification", params, cbcontext);
        } catch (Exception e) {
            // UNKNOWN_ERROR is used for every failure that is not one of the two types checked below.
            int errorCode = UNKNOWN_ERROR;
            if (e instanceof NoNetworkConnection) {
                errorCode = NO_NETWORK_CONNECTION;
            } else if (e instanceof PushNotificationNotSupported) {
                errorCode = PUSH_NOTIFICATION_NOT_SUPPORTED;
            }
            logger.error("Unable to start the app", e);
            reporter.reportException(e);
            // This path answers with the bare integer code through cbcontext.error rather than
            // sendError.
            cbcontext.error(errorCode);
        }
    }

    /**
     * Three outcomes: already on the server answers success with no network call; registered but
     * not yet on the server pushes it now; not registered at all answers
     * PUSH_NOTIFICATION_REGISTRATION_ISSUE.
     */
    public void updatePushNotificationOnServer(JSONObject params, CallbackContext cbcontext) {
        if (voxSession.isPushNotificationSet()) {
            if (voxSession.isPushNotificationSetOnServer()) {
                cbcontext.success();
            } else {
                try {
                    pushManager.updateNotificationOnServer();
                    cbcontext.success();
                } catch (Exception ex) {
                    // Connection, timeout and HTTP failures are only logged, and every other
                    // failure goes to the reporter; both kinds still answer UNKNOWN_ERROR with the
                    // exception message.
                    if ((ex instanceof ConnectException)
                            || (ex instanceof ConnectTimeoutException)
                            || (ex instanceof HttpException)) {
                        logger.error("Network Error while pushing notification on server", ex);
                    } else {
                        reporter.reportException(ex, "Unable to update push notification on server");
                    }
                    sendError(cbcontext, UNKNOWN_ERROR, ex.getMessage());
                }
            }
        } else {
            // Nothing is registered yet, so there is no ID to send.
            sendError(cbcontext, PUSH_NOTIFICATION_REGISTRATION_ISSUE);
        }
    }

    /**
     * Computes two set differences between the server's active list and the local survey IDs. With
     * active [A, B, C] and existing [B, D], downloadList becomes [A, C] and revokeList becomes
     * [D]; B stays untouched.
     */
    public void updateSurveyList(JSONObject params, CallbackContext cbcontext) {
        try {
            JSONArray activeSurveysArr = params.getJSONArray(KEY_ACTIVE_SURVEYS);
            logger.info("List of Active Surveys: "+activeSurveysArr.toString());
            ArrayList<String> activeSurveys = new ArrayList<String>(activeSurveysArr.length());
            ArrayList<String> existingSurveys = voxDatabase.getExistingSurveyIDList();
            for (int i=0; i<activeSurveysArr.length(); i++){
                activeSurveys.add(activeSurveysArr.getString(i));
            }
            ArrayList<String> downloadList = new ArrayList<String>(activeSurveys);
            ArrayList<String> revokeList = new ArrayList<String>(existingSurveys);
            downloadList.removeAll(existingSurveys);
            revokeList.removeAll(activeSurveys);
            logger.info("Surveys to be downloaded "+downloadList.size());
            // updateCount counts every attempt, failures included, so it reaches total when the
            // loop ends; failCount counts the downloads that returned null.
            int updateCount = 0;
            int failCount = 0;
            int total = downloadList.size();
            for (String surveyID : downloadList){
                SurveyModel res = surveyLoader.downloadSurvey(surveyID);
                // The message first uses the attempt number, so a null result reports "Downloading
                // Survey no. 1" for the first attempt, while a successful one replaces it with the
                // downloaded survey's name.
                String message = "Downloading Survey no. "+(updateCount+1);
                if (res==null){
                    failCount++;
                }else{
                    message = "Downloaded Survey "+res.get_name();
                }
                updateCount++;
                ProgressReport.sendProgressReport(cbcontext, total, updateCount, failCount, message);
            }
            // Revocation runs only after all downloads and is not counted in the progress figures.
            for(String surveyID : revokeList){
                surveyLoader.revokeSurvey(surveyID);
            }
            // The final report repeats the counts with the message Done. With two downloads where
            // one returned null, it carries total 2, updateCount 2 and failCount 1.
            ProgressReport.sendProgressReport(cbcontext, total, updateCount, failCount, "Done");

        }catch (JSONException ex){
            logger.error("JSONException while downloading Surveys  ", ex);
            reporter.reportException(ex, "Download Surveys Plugin: "+ params.toString());
            sendError(cbcontext, UNKNOWN_ERROR, ex.getMessage());
        }catch (Exception ex){
            logger.error("Exception while downloading Surveys  ", ex);
            reporter.reportException(ex, "Download Surveys Plugin: "+ params.toString());
            sendError(cbcontext, UNKNOWN_ERROR, ex.getMessage());
        }
    }

    /**
     * Uses the same download set as updateSurveyList (active minus existing) but does not revoke
     * or report progress. Null results are ignored and success is sent once the loop ends, while
     * an exception from any download stops the rest and answers UNKNOWN_ERROR.
     */
    public void downloadSurveys(JSONObject params, CallbackContext cbcontext) {
        try {
            JSONArray activeSurveysArr = params.getJSONArray(KEY_ACTIVE_SURVEYS);
            ArrayList<String> activeSurveys = new ArrayList<String>(activeSurveysArr.length());
            for (int i=0; i<activeSurveysArr.length(); i++){
                activeSurveys.add(activeSurveysArr.getString(i));
            }
            ArrayList<String> existingSurveys = voxDatabase.getExistingSurveyIDList();
            ArrayList<String> downloadList = new ArrayList<String>(activeSurveys);
            downloadList.removeAll(existingSurveys);
            logger.info("Download Surveys Complete");
            for (String surveyID : downloadList){
                surveyLoader.downloadSurvey(surveyID);
            }
            cbcontext.success();
        }catch (Exception ex){
            logger.error("Exception while downloading Surveys  ", ex);
            reporter.reportException(ex, "Download Surveys Plugin: "+ params.toString());
            sendError(cbcontext, UNKNOWN_ERROR, ex.getMessage());
        }
    }

    public void backupResults(JSONObject params, CallbackContext cbcontext) {
        try {
            String surveyID = params.getString(KEY_SURVEY);
            String resultsDir = SurveyModel.getResultsDir(surveyID);
            String backupFolder = SurveyModel.getBackupDir(surveyID);
            Cursor cursor = voxDatabase.getUnsubmittedResults(surveyID);
            // With no unsubmitted rows nothing is written, but the backup folder path is still
            // returned as success.
            if (cursor.getCount()==0){
                cbcontext.success(backupFolder);
            }else {
                // storeResultCopy fills resultsDir with one JSON file, plus an optional media zip,
                // per respondent; the whole folder is then zipped into results.zip inside the
                // backup folder.
                storeResultCopy(surveyID, cursor);
                String resultZip = utils.concat_path(backupFolder, "results.zip");
                utils.zipFilesInFolder(resultsDir, resultZip);
                cbcontext.success(backupFolder);
                // resultsDir is emptied after zipping, so the next backup holds only the rows
                // present at that time; this runs after success has already been sent.
                for (String filename: (new File(resultsDir)).list()){
                    new File(resultsDir, filename).delete();
                }
            }
            // The cursor is closed on both branches of the count check.
            cursor.close();
        }catch (Exception ex){
            logger.error("Exception while backing UP Surveys  ", ex);
            reporter.reportException(ex, "Backup Surveys Plugin: "+ params.toString());
            sendError(cbcontext, UNKNOWN_ERROR, ex.getMessage());
        }
    }

    /**
     * Reads the cursor's current row before calling moveToNext, so the cursor must already sit on
     * a row; backupResults calls it only when getCount() is above zero.
     */
    private void storeResultCopy(String surveyID, Cursor cursor) {
        String resultsDir = SurveyModel.getResultsDir(surveyID);
        String mediaDir = SurveyModel.getUploadDir(surveyID);
        utils.createDirIfNotExists(resultsDir);
        do {
            RespondentResult respondentResult = voxDatabase.getRespondentResult(cursor);
            try {

                // Each result is stamped with the session username under agent and the session
                // organization, then saved as the respondent ID plus .json.
                JSONObject result = respondentResult.toJSON();
                result.put(KEY_AGENT, voxSession.getUsername());
                result.put(KEY_ORGANIZATION, voxSession.getOrganization());
                String filePath = utils.concat_path(resultsDir, respondentResult.respondentID+".json");
                utils.saveFile(filePath, result.toString());
                String mediaFile = utils.concat_path(mediaDir, respondentResult.respondentID+".zip");
                // The respondent's media zip is copied from the upload dir only if it exists, so
                // results without media still get backed up.
                if (new File(mediaFile).exists()){
                    utils.copyFile(mediaFile, utils.concat_path(resultsDir, respondentResult.respondentID+".zip"));
                }
            } catch (Exception ex) {
                String error;
                // Building the message calls toJSON again; if that throws, the text falls back to
                // the original exception's message.
                try {
                    error = "Exception while backingup result: "+ respondentResult.toJSON().toString();
                } catch (JSONException e) {
                    error = "Something wrong while trying to convert respondent result to json: "+ ex.getMessage();
                }
                logger.error("Exception while backingup result  for respondent "+respondentResult.respondentID, ex);
                reporter.reportException(ex, error);
            }
        }while (cursor.moveToNext());
    }

    /**
     * Exports the database file named VoxDatabase.DATABASE_NAME and answers with the path that
     * utils.exportDatabase returns.
     */
    public void backupDatabase(JSONObject params, CallbackContext cbcontext) throws Exception {
        try{
            String dbfile = utils.exportDatabase(VoxDatabase.DATABASE_NAME);
            cbcontext.success(dbfile);
        }catch (Exception ex){
            logger.error("Error while taking backup of database", ex);
            reporter.reportException(ex);
            sendError(cbcontext, UNKNOWN_ERROR, ex.getMessage());
        }
    }

    public void submitResults(JSONObject params, CallbackContext cbcontext) {
        try {
            String surveyID = params.getString(KEY_SURVEY);
            logger.info("Submitting Result for "+surveyID);
            Cursor cursor = voxDatabase.getUnsubmittedResults(surveyID);
            int submitCount = 0;
            int failedCount = 0;
            int total = cursor.getCount();
            ArrayList<Integer> resultIDList = new ArrayList<Integer>();
            // An empty set answers NO_UNSUBMITTED_RESULTS (3) as an error, not as a success.
            if (total==0){
                sendError(cbcontext, NO_UNSUBMITTED_RESULTS);
            }else{
                do {
                    RespondentResult respondentResult = voxDatabase.getRespondentResult(cursor);
                    try {
                        voxRESTAPI.submitResult(respondentResult);
                        // Only results that submitResult accepted have their resultID collected,
                        // so failed rows stay unsubmitted for a later call.
                        resultIDList.add(respondentResult.resultID);
                        submitCount++;
                    } catch (Exception ex) {
                        String error_message;
                        try {
                            error_message = "Exception while submitting result: "+ respondentResult.toJSON().toString();
                        } catch (JSONException e) {
                            error_message = "Something wrong while trying to convert respondent result to json: "+ ex.getMessage();
                        }
                        if ((ex instanceof ConnectException)
                                || (ex instanceof ConnectTimeoutException)
                                || (ex instanceof HttpException)){
                            logger.error("Connection Error while submitting result  for respondent "+respondentResult.respondentID, ex);
                        }else{
                            reporter.reportException(ex, error_message);
                        }
                        logger.error("Exception while submitting result  for respondent "+respondentResult.respondentID, ex);
                        failedCount++;
                    }
                    // A progress report goes out after every row, whether it succeeded or failed.
                    // With three rows where the second fails, the submit/fail counts read 1/0, 1/1
                    // and 2/1 against a total of 3.
                    ProgressReport.sendProgressReport(cbcontext, total, submitCount, failedCount, "");
                }while (cursor.moveToNext());
                // Rows are marked as submitted once, after the loop, with the collected IDs; if an
                // exception leaves the loop early, nothing is marked.
                voxDatabase.updateSubmittedResults(resultIDList);
            }
            cursor.close();
        }catch (Exception ex){
            logger.error("Exception while backing UP Surveys  ", ex);
            reporter.reportException(ex, "Submit Results Plugin: "+ params.toString());
            // Per-row submit failures are caught inside the loop, so this branch only sees
            // failures from the cursor, progress reporting or the final update. A NetworkException
            // maps to NETWORK_ERROR (2), and anything else to UNKNOWN_ERROR.
            if (ex instanceof NetworkException){
                sendError(cbcontext, NETWORK_ERROR, ex.getMessage());
            }else{
                sendError(cbcontext, UNKNOWN_ERROR, ex.getMessage());
            }
        }
    }

    /**
     * Both survey_name and survey_uuid are required; a missing key fails before the reporter is
     * touched. The error answer is sent before the exception is reported.
     */
    public void setSurveyDetails(JSONObject params, CallbackContext callbackContext) {
        try {
            String surveyName = params.getString(KEY_SURVEY_NAME);
            String surveyUUID = params.getString(KEY_SURVEY_UUID);
            reporter.setSurveyDetails(surveyName, surveyUUID);
            callbackContext.success();
        } catch (JSONException ex){
            logger.error("JSONException while setting survey details", ex);
            callbackContext.error(ex.getMessage());
            reporter.reportException(ex);
        } catch (Exception ex){
            logger.error("JSONException while setting survey details", ex);
            callbackContext.error(ex.getMessage());
            reporter.reportException(ex);
        }
    }

    /**
     * All three keys must be present, or the call fails before anything reaches the reporter,
     * which receives them in uuid, organization, username order.
     */
    public void setUserInfo(JSONObject params, CallbackContext cbcontext){
        try {
            String uuid = params.getString(KEY_UUID);
            String organization = params.getString(KEY_ORGANIZATION);
            String username = params.getString(KEY_USERNAME);
            reporter.setUserInfo(uuid, organization, username);
            cbcontext.success();
        } catch (JSONException ex){
            logger.error("Error while setting user info in AsyncUtils", ex);
            cbcontext.error(ex.getMessage());
            reporter.reportException(ex);
        } catch (Exception ex){
            logger.error("Error while setting user info in AsyncUtils", ex);
            cbcontext.error(ex.getMessage());
            reporter.reportException(ex);
        }
    }

    /**
     * Passes the engine version string from params to the reporter; a missing key answers with the
     * JSONException message.
     */
    public void setVoxEngineVersion(JSONObject params, CallbackContext cbContext){
        try {
            String engineVersion = params.getString(KEY_ENGINE_VERSION);
            reporter.setVoxEngineVersion(engineVersion);
            cbContext.success();
        } catch (JSONException ex){
            logger.error("Error while setting VoxEngineVersion", ex);
            cbContext.error(ex.getMessage());
            reporter.reportException(ex);
        } catch (Exception ex){
            logger.error("Error while setting VoxEngineVersion", ex);
            cbContext.error(ex.getMessage());
            reporter.reportException(ex);
        }
    }

    /**
     * Wraps the JavaScript-side text in a JavascriptException and reports it. A missing exception
     * key throws out of the method without answering the callback.
     */
    public void reportJSException(JSONObject params, CallbackContext cbcontext) throws Exception {
        String exception = params.getString(KEY_EXCEPTION);
        reporter.reportException(new JavascriptException(exception));
        cbcontext.success();
    }

    /**
     * Answers with the version string that engineUtils.updateEngine returns. Failures answer
     * UNKNOWN_ERROR with no message, and network-type failures are logged but not reported.
     */
    public void updateEngine(JSONObject params, CallbackContext cbcontext) throws Exception {
        try {
            String updatedVersion = engineUtils.updateEngine();
            cbcontext.success(updatedVersion);
        }catch (Exception ex){
            if ((ex instanceof ConnectException)
                    || (ex instanceof ConnectTimeoutException)
                    || (ex instanceof HttpException)){
                logger.error("Unable to update obvolix engine: "+ex.getMessage(), ex);
            }else{
                reporter.reportException(ex, "Unable to update obvolix engine");
            }
            sendError(cbcontext, UNKNOWN_ERROR);
        }
    }

    /**
     * Wipes local state in order: database reset, session user data, every entry under the cache
     * dir, then the storage dir entries through the filter. There is no catch here, so a failure
     * partway leaves the earlier steps done and throws out without answering.
     */
    public void clearData(JSONObject params, CallbackContext cbcontext) throws Exception {
        voxDatabase.resetDatabase();
        voxSession.clearUserData();
        // The filter matches only an entry named www, the same name copyWebAssets copies from
        // assets; what deleteAllContents does with matching entries is decided by that method.
        FilenameFilter storageFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.equals("www");
            }
        };
        utils.deleteAllContents(VoxLib.getAppCacheDir());
        utils.deleteAllContents(VoxLib.getAppStorageDir(), storageFilter);
        cbcontext.success();
    }
}
