/*
 * Holds one HTTP result: the caller's request ID, the body text and the status code.
 */
package com.obvolix.lib.network;

import org.json.JSONObject;

public class RESTResponse {

	String m_response = "";
	/**
	 * -1 means no status line was read.
	 */
	int m_statusCode = -1;
	String m_requestID = "";

	public RESTResponse(String requestID, String response, int statusCode) {
		m_requestID = requestID;
		m_response = response;
		m_statusCode = statusCode;
	}

	/**
	 * Parses the body again on each call; an empty or non-JSON body makes the JSONObject
	 * constructor throw.
	 */
	public JSONObject get_response_json() throws Exception {

		return new JSONObject(m_response);
	}

	public String get_response_str() {

		return m_response;
	}

	public void set_response(String m_response) {
		this.m_response = m_response;
	}

	public int get_statusCode() {
		return m_statusCode;
	}

	public String get_requestID() {
		return m_requestID;
	}

	public void set_requestID(String m_requestID) {
		this.m_requestID = m_requestID;
	}

	@Override
	public String toString() {

		// For status 200 and body {} this gives two lines: Status Code: 200, then Response: {}.
		return String.format("Status Code: %d\nResponse: %s", m_statusCode,
				m_response);
	}

}
