/*
 * Holds the outcome of one respondent's survey session. toJSON converts it to a JSONObject whose
 * keys are the constants below.
 */
package com.obvolix.lib.database;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple wrapper class to hold information for a survey submission results
 */
public class RespondentResult
{
    private static final String TAG = RespondentResult.class.getCanonicalName();

	// Keys for Serialization ------------------------
	private static final String KEY_SESSION = "session";
	private static final String KEY_SURVEY = "survey";
	private static final String KEY_RESPONDENT = "respondent";
	private static final String KEY_RESULT_SCHEMA = "schema";
	private static final String KEY_RESULT_STATUS = "status";
	private static final String KEY_RESULT_TERMINATED = "terminated";
    private static final String KEY_TEST_MODE = "testmode";
    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_END_TIME = "end_time";
	
	// Fields --------------
	public String surveyID;
	public String respondentID;
	/**
	 * Serialized under the session key, not under a result key.
	 */
	public int resultID;
	public int result_status;
	public String result_schema;
	public String mediaPath;
    public boolean terminated;      // true indicates respondent ended interview incompletely
    public boolean testmode;        // true indicates interview was submitted in testmode
    public String start_time;
    public String end_time;

    /**
     * The parameter order differs from the field order: the IDs come first, then schema, media
     * path and times, then status and the two flags.
     */
    public RespondentResult(final int resultID, final String surveyID, final String respondentID,
							final String result_schema, final String mediaPath, final String start_time, final String end_time,
							final int result_status, final boolean terminated, final boolean testmode)
	{
		this.respondentID = respondentID;
		this.result_status = result_status;
		this.result_schema = result_schema;
        this.start_time = start_time;
        this.end_time = end_time;
		this.mediaPath = mediaPath;
		this.surveyID = surveyID;
		this.resultID = resultID;
        this.terminated = terminated;
        this.testmode = testmode;
    }

	public JSONObject toJSON() throws JSONException {
		final JSONObject respondentResult = new JSONObject();
		// resultID goes out as session, so a reader sees the session number under that name.
		respondentResult.put(KEY_SESSION, resultID);
		respondentResult.put(KEY_SURVEY, surveyID);
		respondentResult.put(KEY_RESPONDENT, respondentID);

		// result_schema holds JSON text. It is parsed so that it nests as an object rather than a
		// quoted string. Malformed text makes toJSON throw JSONException. A null schema leaves the
		// schema key out entirely.
		if (null != result_schema) {
			final JSONObject resultSchema = new JSONObject(result_schema);
			respondentResult.put(KEY_RESULT_SCHEMA, resultSchema);
		}

		respondentResult.put(KEY_RESULT_STATUS, result_status);
        respondentResult.put(KEY_RESULT_TERMINATED, terminated);
        respondentResult.put(KEY_TEST_MODE, testmode);
        // org.json's put with a null value removes the key, so a null start_time or end_time is
        // absent from the output rather than written as null.
        respondentResult.put(KEY_START_TIME, start_time);
        respondentResult.put(KEY_END_TIME, end_time);

		return respondentResult;
	}
}
