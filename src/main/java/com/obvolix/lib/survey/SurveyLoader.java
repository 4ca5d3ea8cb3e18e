/*
 * Turns survey JSON from bundled assets or from the REST API into stored surveys, and removes them
 * again. Both entry paths end in saveSurvey, which builds a SurveyModel from the JSON, inserts it
 * into VoxDatabase, copies the unpacked resource folder into the survey's resource directory and
 * then records each language pack file it finds. downloadSurvey wraps the network path: it
 * acknowledges delivery success or failure to the server and posts a refresh event on the bus when
 * it succeeds. revokeSurvey undoes a save by deleting the database row and the survey directory.
 */
package com.obvolix.lib.survey;

import android.content.res.AssetManager;

import ch.qos.logback.classic.Logger;

import com.squareup.otto.Bus;
import com.obvolix.lib.VoxLib;
import com.obvolix.lib.VoxSession;
import com.obvolix.lib.database.SurveyModel;
import com.obvolix.lib.database.VoxDatabase;
import com.obvolix.lib.database.events.SurveyListRefrshEvent;
import com.obvolix.lib.network.VoxRESTAPI;
import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.lib.util.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.HttpException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

@Singleton
public class SurveyLoader {
    private static final String TAG = SurveyLoader.class.getCanonicalName();
    private static final Logger logger = (Logger) LoggerFactory.getLogger(TAG);

    private static final String KEY_SURVEYS = "surveys";
    private static final String KEY_ASSETS_PATH ="assets_path";
    private static final String KEY_RESOURCES = "resources";
    private static final String KEY_LANGUAGE_ID = "id";
    private static final String KEY_SURVEY_SCHEMA = "schema";

    static public final String KEY_SURVEY = "uuid";
    static public final String KEY_SCHEMA = "schema";

    public static final String KEY_NAME = "name";
    public static final String KEY_LOGO = "logo";
    public static final String KEY_DESCRIPTION = "description";
    /**
     * A pattern with one %s placeholder, appended to the CDN base URL that is read once when the
     * class loads.
     */
    static public final String DOWNLOAD_MEDIA_ZIP = VoxLib.getCDNURL() + "%s.zip";

    @Inject VoxDatabase voxDatabase;

    @Inject Utils utils;

    @Inject VoxRESTAPI voxRESTAPI;

    @Inject ExceptionReporter exceptionReporter;

    @Inject VoxSession voxSession;

    @Inject Bus bus;

    @Inject
    public SurveyLoader() {}


    /**
     * Expects an asset like {"surveys":[{"uuid":"s1","schema":"s1.json"}]}, where schema is an
     * asset path rather than the nested schema object. Surveys load in order, and the first
     * exception stops the loop while leaving earlier surveys saved.
     */
    public void preloadSurvey(String preloadFile) throws Exception {
        String result = utils.loadJSONFromAsset(preloadFile);
        JSONObject surveysObject = new JSONObject(result);
        JSONArray surveys = surveysObject.getJSONArray(KEY_SURVEYS);

        logger.info("Load surveys " + surveys.length());

        for (int i = 0; i < surveys.length(); i++) {
            JSONObject surveyObj = surveys.getJSONObject(i);
            String surveyID = surveyObj.getString(KEY_SURVEY);
            String surveyFile = surveyObj.getString(KEY_SCHEMA);
            logger.info("Loading Survey " + surveyID);
            loadFromFileSystem(surveyFile, surveyID);
        }
    }

    public void loadFromFileSystem(String surveyPath, String surveyID) throws Exception {
        String survey = utils.loadJSONFromAsset(surveyPath);

        AssetManager assetManager = VoxLib.getAppContext().getAssets();
        // The bundled zip must be named after the survey id, and once unpacked into the cache
        // directory it is taken to yield a folder of the same name.
        String zipFile =  surveyID + ".zip";
        InputStream is = assetManager.open(zipFile);
        utils.unzip(is, VoxLib.getAppCacheDir(), VoxLib.Constants.BUFFER_SIZE);
        String resourceFolder = utils.concat_path(VoxLib.getAppCacheDir(), surveyID);

        saveSurvey(new JSONObject(survey), resourceFolder);
    }


    public SurveyModel downloadSurvey(String surveyID) {
        SurveyModel model = null;

        try {

            JSONObject survey = voxRESTAPI.getSurvey(surveyID);
            logger.info("Downloaded Survey Schema ");
            // Resources are fetched before saving because saveSurvey copies the unpacked folder.
            String resourceFolder = downloadSurveyResources(surveyID, survey);
            logger.info("Downloaded Survey Resources");
            model = saveSurvey(survey, resourceFolder);
            logger.info("Saved Survey and languages");
            File resDir = new File(resourceFolder);
            resDir.delete();

            sendSurveyDeliveryAck(surveyID, true, null);
            logger.info("Sent Delivery Ack");

            bus.post(new SurveyListRefrshEvent());

        } catch(Exception ex) {
            // Connection and HTTP failures are only logged, while any other failure is also
            // reported. In both cases the server gets an error ack carrying the message, and the
            // caller gets null.
            if (ex instanceof ConnectException ||
                    ex instanceof ConnectTimeoutException ||
                    ex instanceof HttpException) {
                logger.error("Connection Error while downloading survey " + surveyID + ": " + ex.getMessage(), ex);
            }else {
                logger.error("Unable to download survey " + surveyID + ": " + ex.getMessage(), ex);
                exceptionReporter.reportException(ex);
            }
            sendSurveyDeliveryAck(surveyID, false, ex.getMessage());
            model = null;
        }

        return model;
    }

    /**
     * Never throws. Ack failures are logged, and also reported unless they are connection or HTTP
     * errors, so a failed ack cannot turn a successful download into a failure.
     */
    private void sendSurveyDeliveryAck(String surveyID,boolean success,String error) {
        try {
            if(success ){
                voxRESTAPI.sendSurveyDeliveryAck(surveyID);
            }
            else{
                voxRESTAPI.sendSurveyDeliveryErrorAck(surveyID, error);
            }
        } catch(Exception ex) {
            if (ex instanceof ConnectException ||
                    ex instanceof ConnectTimeoutException ||
                    ex instanceof HttpException) {
                logger.error("Connection Error while  sending survey delivery ack");
            } else {
                logger.error("Exception while sending survey delivery ack", ex);
                exceptionReporter.reportException(ex);
            }
        }

    }
    private String downloadSurveyResources(String surveyID, JSONObject surveyJSONObj) throws Exception {
        // The zip URL comes from assets_path with cache busting added. The archive is saved as
        // cacheDir/<id>.zip and unpacked into cacheDir/<id>, which mkdir creates if it is absent.
        String zipurl = utils.getURLWithCacheBusting(surveyJSONObj.getString(KEY_ASSETS_PATH));
        String downloadPath = utils.concat_path(VoxLib.getAppCacheDir(), surveyID + ".zip");
        File resourceFolder = new File(VoxLib.getAppCacheDir(), surveyID);
        if (!resourceFolder.exists()) resourceFolder.mkdir();
        utils.downloadAndUnzip(zipurl, downloadPath, resourceFolder.getAbsolutePath(), VoxLib.getAppCacheDir());
        return resourceFolder.getAbsolutePath();
    }

    public SurveyModel saveSurvey(JSONObject surveyJson, String resourceFolder) throws Exception {
        SurveyModel survey = deserializeSurvey(surveyJson);
        voxDatabase.insertSurvey(survey);

        // Copying happens after the insert, so a copy failure throws with the row already stored.
        utils.copyFileOrFolder(resourceFolder, survey.get_survey_resource_dir());

        saveSurveyLanguages(survey);

        return survey;
    }

    /**
     * Needs the language directory to exist; without it the survey stays saved with no packs. Only
     * files named lang*.json are read, and each is stored under the integer id inside it, so
     * lang_en.json containing {"id":2} becomes pack 2.
     */
    private void saveSurveyLanguages(SurveyModel survey) throws IOException, JSONException {
        File langDir = new File(survey.get_survey_language_dir());
        if (!langDir.exists()) {
            logger.error("No Language Pack Found for " + survey.get_surveyID());
            return;
        }

        String[] langFiles = langDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith("lang") && filename.endsWith(".json");
            }
        });

        for (String langFile: langFiles) {
            String langFilePath = utils.concat_path(langDir.getAbsolutePath(), langFile);
            String languageJSON =  utils.readFile(langFilePath);
            int id = new JSONObject(languageJSON).getInt(KEY_LANGUAGE_ID);
            voxDatabase.saveLanguagePack(survey.get_surveyID(), id, languageJSON);
        }

    }

    public SurveyModel deserializeSurvey(JSONObject surveyJSONObj) throws JSONException {

        // uuid and schema.name are required and throw JSONException when absent, while logo and
        // description fall back to null. The whole schema object is stored as text, so
        // {"uuid":"a1","schema":{"name":"Q"}} yields id a1, name Q and schema {"name":"Q"}.
        String surveyID = surveyJSONObj.getString(KEY_SURVEY);
        JSONObject schemaObject = surveyJSONObj.getJSONObject(KEY_SCHEMA);

        String name = schemaObject.getString(KEY_NAME);
        String logo = schemaObject.optString(KEY_LOGO, null);
        String description = schemaObject.optString(KEY_DESCRIPTION, null);
        String schema = schemaObject.toString();

        return new SurveyModel(surveyID, schema, name, description, logo);
    }

    public void revokeSurvey(String surveyID) {
           // Removes the database row before deleting the files under the survey's directory.
           voxDatabase.deleteSurvey(surveyID);
           String surveyFolder = SurveyModel.getSurveyDir(surveyID);
           utils.deleteRecursive(surveyFolder);
    }


}
