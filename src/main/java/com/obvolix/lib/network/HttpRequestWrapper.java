package com.obvolix.lib.network;

import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.util.Base64;

import ch.qos.logback.classic.Logger;

import com.obvolix.lib.VoxSession;
import com.obvolix.lib.exceptions.NetworkException;
import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.lib.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.slf4j.LoggerFactory;

/**
 * One shared instance. It keeps no per-request state: every call builds its own request and its
 * own client.
 */
@Singleton
public class HttpRequestWrapper {

	private static final String TAG = HttpRequestWrapper.class
			.getCanonicalName();
	/**
	 * The cast needs logback to be the SLF4J binding. With another binding, loading this class
	 * fails with ClassCastException.
	 */
	private static final Logger logger = (Logger) LoggerFactory
			.getLogger(TAG);

	/**
	 * Key to retrieve the query parameters to be appended to the url
	 */
	public static final String KEY_QUERY_PARAMS = "query_params";

	/**
	 * Key used to retrieve the JSON encoded string from the bundle passed to
	 * create request
	 */
	public static final String KEY_JSON_PARAMS = "json_params";

	/**
	 * Required key for the bundle of the file to be uploaded during creation of
	 * upload request
	 */
	public static final String KEY_CONTENT_TYPE = "contentType";

	/**
	 * Required key for the bundle of the file path to be uploaded during
	 * creation of upload request
	 */
	public static final String KEY_IMAGE_PATH = "path";

	/**
	 * Connection timeout in milliseconds.
	 */
	public static final int CONNECTION_TIMEOUT = 42000;

	/**
	 * Socket timeout in milliseconds.
	 */
	public static final int SOCKET_TIMEOUT = 42000;

	/**
	 * Json content type
	 */
	public static final String APPLICATION_JSON = "application/json;charset=utf-8";

	/**
	 * The platform header key
	 */
	public static final String PLATFORM_HEADER_KEY = "OBVOLIX-PLATFORM";

	public static final String PUSH_NOTIFICATION_HEADER_KEY = "OBVOLIX-PUSH-NOTIFICATION-ID";
	
	public static final String PUSH_NOTIFICATION_TYPE_HEADER_KEY = "OBVOLIX-PUSH-NOTIFICATION-TYPE";

	/**
	 * The platform value
	 */
	public static final String PLATFORM_ANDROID = "android";

	/**
	 * Specifies the type of authentication to be used for the api call
	 * 
	 * BASIC : Uses HTTP Basic authentication and encodes the username and
	 * password
	 * API : Uses user_id and api_key to authenticate
	 */
	public enum AUTHENTICATION_TYPE {
		BASIC, API
	}

	/**
	 * Specifies the REST verb to be used for the request
	 */
	public enum REST_VERB {
		GET, POST, PUT, DELETE, UPLOAD;

		/**
		 * The value is the constant's ordinal (GET=0 … UPLOAD=4), so reordering the constants
		 * changes the mapping. A value outside 0–4 throws ArrayIndexOutOfBoundsException.
		 */
		public static REST_VERB getVerb(int value) {
			return REST_VERB.values()[value];
		}
	}
	
	/**
	 * Filled by injection after construction. It is null if the instance is built without the
	 * injector.
	 */
	@Inject VoxSession voxSession;

	/**
	 * HTTP params keys
	 */
	private static final String KEY_DATA_MAP = "dataMap";
	private static final String KEY_FILE_MAP = "fileMap";
	private static final String KEY_DATA_PARAMS = "data_params";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "password";
	
	@Inject
	ExceptionReporter reporter;
	
	@Inject
	Utils utils;

	@Inject
	public HttpRequestWrapper() {}
	
	/**
	 * Initializes a request to the respective URL and executes the response and
	 * returns the updated statusCode and response
	 * 
	 * @param method
	 *            - the REST api verb
	 * @param action
	 *            - url of the api to call
	 * @param params
	 *            - Bundle containing all the parameters
	 * 
	 *            Keys of params:
	 * 
	 *            KEY_QUERY_PARAMS: the query parameters to append to the url
	 *            KEY_JSON_PARAMS: json encoded parameters to be stored in the
	 *            request body
	 * @throws NetworkException
	 *             due to an IOException or client problem
	 * @return returns an updated RESTResponse Object containing the statusCode
	 *         and response
	 */
	public RESTResponse createRequest(String requestID, REST_VERB method,
			Uri action, Bundle params) throws Exception {
		// Ordinary calls default to API key authentication. BASIC has to be asked for explicitly.
		return createRequest(requestID, method, action,
				AUTHENTICATION_TYPE.API, params);
	}

	/**
	 * Initializes a request to the respective URL and executes the response and
	 * returns the updated statusCode and response
	 * 
	 * @param method
	 *            - the REST api verb
	 * @param action
	 *            - url of the api to call
	 * @param authType
	 *            - the authentication type to be used for the api call (BASIC
	 *            is used to authenticate user signin)
	 * @param params
	 *            - Bundle containing all the parameters
	 * 
	 *            Keys of params:
	 * 
	 *            KEY_QUERY_PARAMS: the query parameters to append to the url
	 *            KEY_JSON_PARAMS: json encoded parameters to be stored in the
	 *            request body KEY_USERNAME and KEY_PASSWORD: used to embed
	 *            authentication parameters for signin
	 * @throws NetworkException
	 *             due to an IOException or client problem
	 * @return returns an updated RESTResponse Object containing the statusCode
	 *         and response, or null for an unsupported verb
	 */
	public RESTResponse createRequest(String requestID, REST_VERB method,
			Uri action, AUTHENTICATION_TYPE authType, Bundle params)
			throws Exception {

		HttpRequestBase request = null;
		RESTResponse restResponse = null;

		// UPLOAD has no case here. It falls to default and returns null without any network call,
		// so uploads must go through the upload methods.
		switch (method) {
		case GET:
			request = new HttpGet();
			break;
		case POST:
			request = new HttpPost();
			break;
		case DELETE:
			request = new HttpDelete();
			break;
		case PUT:
			request = new HttpPut();
			break;
		default:
			return restResponse;
		}
		// URI and encoding errors are logged and rethrown unchanged. Transport failures arrive as
		// NetworkException from executeHttpRequest.
		try {
			prepareRequest(request, action, params, authType);
			logger.info("Executing Request " + action.toString());
			restResponse = executeHttpRequest(requestID, request);
		} catch (URISyntaxException e) {
			logger.error("URI syntax was incorrect. PUT: " + action.toString(),
					e);
			throw e;
		} catch (UnsupportedEncodingException e) {
			logger.error(
					"A UrlEncodedFormEntity was created with an unsupported encoding.",
					e);
			throw e;
		} 
		return restResponse;
	}

	/**
	 * Initializes a upload request to the respective URL and executes the
	 * response and returns the updated statusCode and response
	 * 
	 * @param action
	 *            - url of the api to call
	 * @param multiParts
	 *            - the multipart form data for upload
	 * @param params
	 *            - Bundle that may contain KEY_QUERY_PARAMS
	 * @return returns an updated RESTResponse Object containing the statusCode
	 *         and response
	 * @throws NetworkException
	 *             due to an IOException or client problem
	 */

	public RESTResponse upload(String requestID, Uri action,
			HashMap<String, ContentBody> multiParts, Bundle params)
			throws Exception {

		HttpPost request = new HttpPost();
		// Unlike the single-file upload, this variant asks for a JSON reply explicitly.
		request.setHeader("Accept", "application/json");
		attachUriWithQuery(request, action, params);
		attachApiAuthenticationHeader(request);
		attachCustomHeaders(request);
		setTimeOut(request);
		// Part headers and names are written as UTF-8, with the fixed boundary string given here.
		MultipartEntity mpEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE, "xyz",
				Charset.forName("UTF-8"));
		// HashMap iteration order is unspecified, so part order in the body is too. An empty map
		// sends a multipart body with no parts.
		for (Map.Entry<String, ContentBody> pairs : multiParts.entrySet()) {
			logger.info("Adding " + pairs.getKey().toString() + "  "
					+ pairs.getValue().toString());
			mpEntity.addPart(pairs.getKey(), pairs.getValue());
		}
		request.setEntity(mpEntity);
		return executeHttpRequest(requestID, request);

	}

	/**
	 * Initializes a upload request to the respective URL and executes the
	 * response and returns the updated statusCode and response
	 * 
	 * @param action
	 *            - url of the api to call
	 * @param params
	 *            - Bundle containing following keys:
	 *            KEY_CONTENT_TYPE - the content type (gif/jpg)
	 *            KEY_IMAGE_PATH - the path of the image on the device to be
	 *            uploaded
	 * @return returns an updated RESTResponse Object containing the statusCode
	 *         and response
	 * @throws FileNotFoundException
	 *             if the file to upload doesn't exist
	 * @throws NetworkException
	 *             due to an IOException or client problem
	 */

	public RESTResponse upload(String requestID, Uri action, Bundle params)
			throws Exception {

		// params must not be null and must hold both keys. A missing path makes the File
		// constructor throw NullPointerException.
		String fileType = params.getString(HttpRequestWrapper.KEY_CONTENT_TYPE);
		String imgpath = params.getString(HttpRequestWrapper.KEY_IMAGE_PATH);
		File uploadfile = new File(imgpath);
        
        // Checked before the request is built, so a missing file never causes a network call.
        if (!uploadfile.exists()){
        	logger.error("Image File doesn't exist "+imgpath);
        	throw new FileNotFoundException("Unable to find file "+imgpath+" which is to be uploaded");
        }

		HttpPost request = new HttpPost();
		attachUriWithQuery(request, action, params);
		attachApiAuthenticationHeader(request);
		attachCustomHeaders(request);
		setTimeOut(request);

		MultipartEntity mpEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		// The server receives the file under the form field "userfile", with fileType as its MIME
		// type.
		mpEntity.addPart("userfile", new FileBody(uploadfile, fileType));
		request.setEntity(mpEntity);

		return executeHttpRequest(requestID, request);

	}
	
	/**
	 * Executes a HttpRequest and returns a RESTResponse with the response and
	 * statuscode
	 * 
	 * @param request
	 *            Http request
	 * @return RESTResponse with the response and statuscode
	 * @throws NetworkException
	 */

	private RESTResponse executeHttpRequest(String requestID, HttpRequestBase request)
			throws Exception {

		AndroidHttpClient httpClient = null;
		String response = "";
		int statusCode = -1;

		try {
			// A fresh client per call, closed in finally even on failure. Connections are never
			// reused between calls.
			httpClient = AndroidHttpClient.newInstance(System
					.getProperty("http.agent"));

			logger.debug("Executing request: " + request.getMethod() + ": "
					+ request.getURI().toString());
			HttpResponse httpResponse = httpClient.execute(request);
			HttpEntity entity = httpResponse.getEntity();
			StatusLine status = httpResponse.getStatusLine();
			// -1 marks a response without a status line, matching RESTResponse's default.
			statusCode = status != null ? status.getStatusCode() : -1;
            logger.info("Got Status Code "+statusCode);
			// Decoded with the charset from Content-Type, falling back to UTF-8. No entity gives
			// an empty string.
			response = entity != null ? EntityUtils.toString(entity, "UTF-8")
					: "";
		} catch (Exception e) {
			// Every failure, including errors while reading the body, reaches callers only as
			// NetworkException.
			logger.error("There was a problem when sending the request.", e);
			throw new NetworkException(e);
		} finally {
			if (httpClient != null) {
				httpClient.close();
			}
		}

		return new RESTResponse(requestID, response, statusCode);
	}

	/**
	 * Prepares a HTTP request with HEADERS and parameters
	 * 
	 * @param request
	 *            the http request e.g. (httpGet, httpPost)
	 * @param action
	 *            the Url to perform the action on
	 * @param params
	 *            the params to embed in the request
	 * @throws URISyntaxException
	 *             if uri action is invalid
	 * @throws UnsupportedEncodingException
	 *             if params can't be encoded
	 */
	private void prepareRequest(HttpRequestBase request, Uri action,
			Bundle params, AUTHENTICATION_TYPE authType)
			throws URISyntaxException, UnsupportedEncodingException {

		// BASIC reads username and password from params, so params must not be null for it.
		if (authType == AUTHENTICATION_TYPE.API) {
			attachApiAuthenticationHeader(request);
		} else {
			attachBasicAuthenticationHeader(request, params.getString(KEY_USERNAME), params.getString(KEY_PASSWORD));
		}

		// Authorization goes on first. The later steps set only other headers, the URI and the
		// body.
		attachCustomHeaders(request);
		setTimeOut(request);
		attachUriWithQuery(request, action, params);
		// Only POST and PUT may carry KEY_JSON_PARAMS. For GET or DELETE the cast inside throws
		// ClassCastException.
		setJsonParams(request, params);
	}

	/**
	 * Adds query parameters to the uri and sets the uri of the request
	 * 
	 * @param request
	 *            the request on which we will set the URI
	 * @param uri
	 *            the uri to attach parameters on
	 * @param params
	 *            the parameters to attach to the URL
	 * @throws URISyntaxException
	 */
	private void attachUriWithQuery(HttpRequestBase request, Uri uri,
			Bundle params) throws URISyntaxException {

		// If there are query parameters, append them to the url
		if (params != null && params.containsKey(KEY_QUERY_PARAMS)) {
			// Appended after any query already in the action URI. appendQueryParameter
			// percent-encodes names and values.
			Uri.Builder uriBuilder = uri.buildUpon();

			List<BasicNameValuePair> querys = paramsToList(params
					.getBundle(KEY_QUERY_PARAMS));
			for (BasicNameValuePair param : querys) {
				uriBuilder.appendQueryParameter(param.getName(),
						param.getValue());
			}
			uri = uriBuilder.build();
		}

		// Conversion to java.net.URI is where a malformed address raises URISyntaxException.
		request.setURI(new URI(uri.toString()));
	}

	/**
	 * Attaches a json string to the body of the request
	 * 
	 * @param request
	 *            the request to attach the HTTP body
	 * @param params
	 *            - the parameters to be attached
	 */
	private void setJsonParams(HttpRequestBase request, Bundle params)
			throws UnsupportedEncodingException {

		// If there are json params, attach them to the body of the request
		if (params != null && params.containsKey(KEY_JSON_PARAMS)) {
			StringEntity entity = new StringEntity(
					params.getString(KEY_JSON_PARAMS), "UTF-8");
			// The content type here replaces the entity's default text/plain.
			entity.setContentType(APPLICATION_JSON);
			((HttpEntityEnclosingRequestBase) request).setEntity(entity);
		}
	}

	/**
	 * Adds an api authentication header to the request unless one is already
	 * present
	 * 
	 * @param request
	 *            the request to attach the Authentication header
	 */
	private void attachApiAuthenticationHeader(HttpRequestBase request) {

		String user_id = voxSession.getUserID();
		String api_key = voxSession.getApiKey();
		// For example, user 42 with key abc gives "ApiKey 42:abc".
		String authString = "ApiKey " + user_id + ":" + api_key;

		// An Authorization header already on the request is kept, not replaced.
		if (!request.containsHeader("Authorization")) {
			request.setHeader(new BasicHeader("Authorization",
					authString));
		}
	}

	/**
	 * Adds a base64 encoded username and password to the header unless an
	 * Authorization header is already present
	 * 
	 * @param request
	 *            the request to attach the Authorization header
	 * @param userName
	 *            the username of the user
	 * @param password
	 *            the password of the user
	 */
	private void attachBasicAuthenticationHeader(HttpRequestBase request,
			String userName, String password) {

		String token = String.format("%s:%s", userName, password);
		// For example, "ann:pw" encodes to "YW5uOnB3", giving "Basic YW5uOnB3". NO_WRAP keeps the
		// value on one line, since a header value cannot contain a line break.
		String base64 = Base64.encodeToString(token.getBytes(),
				Base64.NO_WRAP);
		String authString = "Basic " + base64;

		if (!request.containsHeader("Authorization")) {
			request.setHeader(new BasicHeader("Authorization",
					authString));
		}
	}

	/**
	 * Adds the platform and push notification headers
	 * 
	 * @param request
	 *            the request to attach the headers
	 */
	private void attachCustomHeaders(HttpRequestBase request) {
		// setHeader replaces a header of the same name, so repeated calls do not duplicate these
		// headers.
		request.setHeader(new BasicHeader(PLATFORM_HEADER_KEY,
				PLATFORM_ANDROID));
		request.setHeader(new BasicHeader(PUSH_NOTIFICATION_HEADER_KEY, voxSession.getNotificationID()));
		request.setHeader(new BasicHeader(PUSH_NOTIFICATION_TYPE_HEADER_KEY, voxSession.getNotificationType()));
	}

	/**
	 * Sets the HTTP connection and socket time outs
	 * 
	 * @param request
	 *            the request on which time out is to be set
	 */
	private void setTimeOut(HttpRequestBase request) {

		// Set on the request's own params, which override the client's defaults. The connect and
		// read timeouts each allow 42000 ms = 42 s.
		HttpParams httpParameters = request.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
		request.setParams(httpParameters);
	}

	/**
	 * Helper method to convert a bundle to a list of name value pairs
	 * 
	 * @param params
	 *            the bundle of keys and values
	 * @return the equivalent List of NameValuePair Objects, skipping null
	 *         values
	 */
	private List<BasicNameValuePair> paramsToList(Bundle params) {

		// Sized to the bundle, but null values are skipped, so the list may be shorter. Values
		// become their toString text, and order follows the bundle's key set.
		ArrayList<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>(
				params.size());
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (value != null) { // Parameters can have null values
				formList.add(new BasicNameValuePair(key, value.toString()));
			}
		}

		return formList;
	}
}
