/*
 * Wraps the survey server's REST endpoints. Each public method fills a URL template with a survey
 * ID or the session's user ID. It puts any JSON body into a Bundle under the wrapper's JSON-params
 * key and sends it through the injected HttpRequestWrapper. Any status outside
 * ACCEPTED_STATUS_CODES becomes a ServerResponseException. Result submission uses the wrapper's
 * multipart upload instead, sending the result JSON with session agent and organization added,
 * plus an optional zipped media file. Every method reads the injected fields, so it only works on
 * an instance the injector has filled.
 */
package com.obvolix.lib.network;

import android.net.Uri;
import android.os.Bundle;

import ch.qos.logback.classic.Logger;

import com.obvolix.lib.VoxLib;
import com.obvolix.lib.VoxSession;
import com.obvolix.lib.database.RespondentResult;
import com.obvolix.lib.database.VoxDatabase;
import com.obvolix.lib.exceptions.ServerResponseException;
import com.obvolix.lib.util.ExceptionReporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.HttpStatus;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

@Singleton
public class VoxRESTAPI {

	private static final String TAG                       = VoxRESTAPI.class.getCanonicalName();
	private static final Logger logger                    = (Logger) LoggerFactory.getLogger(TAG);
	/**
	 * Only 200, 201 and 202 count as success, so other 2xx codes such as 204 are treated as
	 * failures everywhere except the 409 branch in submitResult.
	 */
	public final static List<Integer> ACCEPTED_STATUS_CODES = Arrays.asList(HttpStatus.SC_OK, HttpStatus.SC_ACCEPTED, HttpStatus.SC_CREATED);
	
	/**
	 * The zip type labels the media part in submitResult; the other three types are returned by
	 * getContentType.
	 */
	public static final String ZIP_CONTENT_TYPE = "application/zip";
	public static final String IMAGE_CONTENT_TYPE = "image/jpeg";
	public static final String AUDIO_CONTENT_TYPE = "audio/3gpp";
	public static final String VIDEO_CONTENT_TYPE = "video/3gpp";
	
	/**
	 * The base URL is read once, when the class initializes, and each template appends
	 * "api/v1/..." directly to it. The base must therefore end with a slash to form a valid path.
	 */
	private final static String BASE_URL                  = VoxLib.getBaseURL();
	/**
	 * The %s is filled by String.format, so survey "42" becomes BASE_URL + "api/v1/survey/42".
	 */
	private final static String GET_SURVEY                = BASE_URL + "api/v1/survey/%s";
	private final static String GET_ACTIVE_SURVEY         = BASE_URL + "api/v1/agent/%s/active_surveys";
	private final static String UPDATE_NOTIFICATION_INFO  = BASE_URL + "api/v1/agent/%s/update_notification_info";
	private final static String SURVEY_DELIVERY_ACK       = BASE_URL + "api/v1/agent/%s/survey_received";
	private final static String SURVEY_DELIVERY_ERROR_ACK = BASE_URL + "api/v1/agent/%s/survey_delivery_error";
	private final static String ENGINE_UPDATED_ACK        = BASE_URL + "api/v1/agent/%s/engine_updated";
	private final static String UPLOAD_MEDIA              = BASE_URL + "api/v1/result/upload_media";
	/**
	 * This template has no placeholder; the result ID goes to the upload call as its request ID
	 * instead of into the path.
	 */
	private final static String SUBMIT_SURVEY_RESULTS_WITH_MEDIA = BASE_URL + "api/v1/result/";
	
	private final static String KEY_ACTIVE_SURVEYS        = "active_surveys";
	private final static String KEY_AGENT                 = "agent";
	private final static String KEY_ORGANIZATION          = "organization";
	private final static String KEY_RESULT_SCHEMA         = "result_schema";
	private final static String KEY_SURVEY                = "survey";	
	private final static String KEY_ENGINE_VERSION        = "engine_version";
	private final static String KEY_DELIVERY_ERROR        = "error";
	/**
	 * Multipart part name under which submitResult attaches the media file.
	 */
	public final static String KEY_UPLOADS_FILE           = "uploadfile";
	public final static String KEY_CONTENT_TYPE           = "contentType";
	public final static String KEY_PATH                   = "path";
	public final static String KEY_QUERY_PARAMS           = "query_params";
	private final static String KEY_DATA_PARAMS           = "data_params";
	public final static String KEY_NOTIFICATION_TYPE      = "push_notification_type";
	public final static String KEY_NOTIFICATION_ID        = "push_notification_id";
	
	/**
	 * These fields are set by the injector after the empty constructor runs, so none of them are
	 * available inside the constructor.
	 */
	@Inject
	HttpRequestWrapper restMethod;

	@Inject
	ExceptionReporter exceptionReporter;
	
	@Inject
	VoxSession voxSession;
	
	@Inject
	VoxDatabase voxDatabase;
	
	@Inject
	public VoxRESTAPI() {}

	/**
	 * Sends a GET with an empty Bundle and returns the parsed JSON body unchanged. The URL string
	 * and the Uri passed to the wrapper describe the same address.
	 */
	public JSONObject getSurvey(String surveyID) throws Exception{
		Uri uri = Uri.parse(String.format(GET_SURVEY, surveyID));
		Bundle params = new Bundle();
		RESTResponse response = restMethod.createRequest(uri.toString(), HttpRequestWrapper.REST_VERB.GET, uri, params);
		if(!ACCEPTED_STATUS_CODES.contains(response.get_statusCode())){
			throw new ServerResponseException(response.toString(), "Fetch Survey " + surveyID);
		}
		return response.get_response_json();
	}

	/**
	 * Fetches the user's active survey IDs as a list of strings. A missing or non-array
	 * "active_surveys" key throws JSONException; an empty array yields an empty list.
	 */
	public ArrayList<String> getActiveSurveys() throws Exception{
		Uri uri = Uri.parse(String.format(GET_ACTIVE_SURVEY, voxSession.getUserID()));
		Bundle params = new Bundle();
		RESTResponse response = restMethod.createRequest(uri.toString(), HttpRequestWrapper.REST_VERB.GET, uri, params);
		if(!ACCEPTED_STATUS_CODES.contains(response.get_statusCode())){
			throw new ServerResponseException(response.toString(), "Fetch Active Surveys For " + voxSession.getUserID());
		}
		JSONArray activeSurveyArr = response.get_response_json().getJSONArray(KEY_ACTIVE_SURVEYS);
		// The list is presized to the array length because exactly one entry is added per element.
		ArrayList<String> activeSurveys = new ArrayList<String>(activeSurveyArr.length());
		for(int i = 0; i < activeSurveyArr.length(); i++){
			activeSurveys.add(activeSurveyArr.getString(i));
		}
		return activeSurveys;
	}

	/**
	 * Sends a POST with the body {"survey": surveyID}; the agent is identified only by the user ID
	 * in the path.
	 */
	public void sendSurveyDeliveryAck(String surveyID) throws Exception{
		Uri uri = Uri.parse(String.format(SURVEY_DELIVERY_ACK, voxSession.getUserID()));
		Bundle params = new Bundle();
		JSONObject jsonParams = new JSONObject();
		jsonParams.put(KEY_SURVEY, surveyID);
		params.putString(HttpRequestWrapper.KEY_JSON_PARAMS, jsonParams.toString());
		RESTResponse response = restMethod.createRequest(uri.toString(), HttpRequestWrapper.REST_VERB.POST, uri, params);
		if(!ACCEPTED_STATUS_CODES.contains(response.get_statusCode())){
			throw new ServerResponseException(response.toString(), "Send Survey Delivery Ack " + voxSession.getUserID());
		}
	}

	/**
	 * Works like sendSurveyDeliveryAck, but the body also carries the error text under "error".
	 */
	public void sendSurveyDeliveryErrorAck(String surveyID,
			String error) throws Exception{
		Uri uri = Uri.parse(String.format(SURVEY_DELIVERY_ERROR_ACK, voxSession.getUserID()));
		Bundle params = new Bundle();
		JSONObject jsonParams = new JSONObject();
		jsonParams.put(KEY_SURVEY, surveyID);
		jsonParams.put(KEY_DELIVERY_ERROR, error);
		params.putString(HttpRequestWrapper.KEY_JSON_PARAMS, jsonParams.toString());
		RESTResponse response = restMethod.createRequest(uri.toString(), HttpRequestWrapper.REST_VERB.POST, uri, params);
		if(!ACCEPTED_STATUS_CODES.contains(response.get_statusCode())){
			throw new ServerResponseException(response.toString(), "Send Survey Delivery Error Ack " + voxSession.getUserID());
		}
	}
	
	/**
	 * Reports the installed engine version with a POST whose body is {"engine_version":
	 * engineVersion}.
	 */
	public void sendEngineUpdateAck(String engineVersion) throws Exception{
		Uri uri = Uri.parse(String.format(ENGINE_UPDATED_ACK, voxSession.getUserID()));
		Bundle params = new Bundle();
		JSONObject jsonParams = new JSONObject();
		jsonParams.put(KEY_ENGINE_VERSION, engineVersion);
		params.putString(HttpRequestWrapper.KEY_JSON_PARAMS, jsonParams.toString());
		RESTResponse response = restMethod.createRequest(uri.toString(), HttpRequestWrapper.REST_VERB.POST, uri, params);
		if(!ACCEPTED_STATUS_CODES.contains(response.get_statusCode())){
			throw new ServerResponseException(response.toString(), "Update Engine Ack " + voxSession.getUserID());
		}
	}

	/**
	 * Sends a PUT that pushes the session's push-notification ID and type to the server. With
	 * org.json, putting a null value removes the key, so a missing session value is simply left
	 * out of the body.
	 */
	public void updateNotificationId() throws Exception {
		String user_id = voxSession.getUserID();
		String notificationID = voxSession.getNotificationID();
		String notificationType = voxSession.getNotificationType();
		
		Uri uri = Uri.parse(String.format(UPDATE_NOTIFICATION_INFO, user_id));
		
		JSONObject putParams = new JSONObject();
		putParams.put(KEY_NOTIFICATION_ID, notificationID);
		putParams.put(KEY_NOTIFICATION_TYPE, notificationType);
		
		Bundle params = new Bundle();
		params.putString(HttpRequestWrapper.KEY_JSON_PARAMS, putParams.toString());
		
		RESTResponse response = restMethod.createRequest(uri.toString(), HttpRequestWrapper.REST_VERB.PUT, uri, params);
		if(!ACCEPTED_STATUS_CODES.contains(response.get_statusCode())){
			throw new ServerResponseException(response.toString(), "Update Notification ID");
		}
	}

	public void submitResult(RespondentResult respondentResult) throws Exception{
		Bundle params = new Bundle();
		HashMap<String, ContentBody> multiParts = new HashMap<String,ContentBody>();
		// The schema is built first, so a JSONException from toJSON aborts the call before the
		// file check or any network work.
		String resultSchema = getResultSchema(respondentResult);
		
		String imgpath = respondentResult.mediaPath;
		// Without a media path, only the result_schema part is sent.
		if (imgpath!=null){
			File uploadfile = new File(imgpath);
			// A missing file fails fast with FileNotFoundException, so no partial submission
			// reaches the server.
			if(!uploadfile.exists()){
				logger.error("Image File doesn't exist " + imgpath);
				throw new FileNotFoundException("Unable to find file " + imgpath + " which is to be uploaded");
			}
			multiParts.put(KEY_UPLOADS_FILE, new FileBody(uploadfile, ZIP_CONTENT_TYPE));
		}
		multiParts.put(KEY_RESULT_SCHEMA, new StringBody(resultSchema, Charset.forName("UTF-8")));
		// Converts the numeric result ID to a string, for example 17 becomes "17", to label the
		// upload request.
		String requestID = "" + respondentResult.resultID;

		RESTResponse response =  restMethod.upload(requestID, Uri.parse(SUBMIT_SURVEY_RESULTS_WITH_MEDIA), multiParts, params);
		int statusCode = response.get_statusCode();
		if(!ACCEPTED_STATUS_CODES.contains(statusCode)){
			// A 409 conflict is reported through exceptionReporter and the method returns
			// normally, so callers see it the same as success. Every other status outside the
			// accepted set throws.
			if(statusCode == HttpStatus.SC_CONFLICT){
				String error = String.format("Something is fishy here. Getting 409 on submitting result %s", resultSchema);
				exceptionReporter.reportException(error);
			} else {
				throw new ServerResponseException(response.toString(), "Uploading Result Media: " + respondentResult.mediaPath);
			} 
		}
	}

	/**
	 * Adds the session's username and organization to the result's JSON, overwriting any "agent"
	 * or "organization" keys it already had.
	 */
	private String getResultSchema(RespondentResult respondentResult) throws JSONException {
		JSONObject res = respondentResult.toJSON();
		res.put(KEY_AGENT, voxSession.getUsername());
		res.put(KEY_ORGANIZATION, voxSession.getOrganization());
		return res.toString();
	}
	
	/**
	 * Maps "image", "audio" and "video" to their 3GPP or JPEG MIME types and returns null for any
	 * other value. A null mediaType throws NullPointerException because equals is called on it.
	 */
	public String getContentType(String mediaType){
		return mediaType.equals("image") ? IMAGE_CONTENT_TYPE : mediaType.equals("audio") ? AUDIO_CONTENT_TYPE 
				: mediaType.equals("video")? VIDEO_CONTENT_TYPE : null;
	}
}
