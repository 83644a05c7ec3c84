/*
 * Carries an integer error code and a message for failures from the cloud backend, and
 * newException turns client exceptions into this form. A server error whose JSON body names the
 * backend's CloudException class keeps the server's own code and message. An auth error the user
 * can resolve becomes NEED_PERMISSION, and anything else, including unparseable JSON, becomes
 * ANY_EXCEPTION with the original message.
 */
package com.pelsania.services.api;

import com.pelsania.common.log.Log;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;

import org.json.JSONException;
import org.json.JSONObject;

public class PelsaniaCloudException extends Exception {
	static final String TAG = Log.tag("Exception"); 
	public static final int FATAL_ERR = 9999;
	public static final int NEED_PERMISSION = 1001;
	public static final int ANY_EXCEPTION = 1002;
	public static final int USER_NOT_FOUND = 1;
	public static final int NOT_LOGGED_IN = 2;
	public static final int NOT_SUPER_ADMIN = 3;
	public static final int NOT_ADMIN = 4;
	public static final int ALREADY_EXISTS = 5;
	public static final int NOT_FOUND = 6;
	public static final int FOLLOWING_USER_NOT_FOUND = 7;
	public static final int INVALID_STATE = 8;
	public static final int BAD_PARAM = 9;
	private static final long serialVersionUID = 1L;
	String msg;
	int code;

	public PelsaniaCloudException(Exception e, int code, String msg) {
		super(e);
		this.code = code;
		this.msg = msg;
	}

	public PelsaniaCloudException(String msg) {
		this(null, ANY_EXCEPTION, msg);
	}

	@Override
	public String getMessage() {
		// Returns the stored msg, not the cause's message; it is null when the source had none.
		return msg;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Maps any exception to a coded one. An existing PelsaniaCloudException is returned as is.
	 */
	public static PelsaniaCloudException newException(final Exception e) {
		if (e instanceof PelsaniaCloudException) {
			return (PelsaniaCloudException) e;
		}
		if (e instanceof GoogleJsonResponseException) {
			final GoogleJsonResponseException gjre = (GoogleJsonResponseException) e;
			final String content = gjre.getContent();
			try {
				// The error body nests a second JSON document as the string value of its message
				// field, so both layers are parsed.
				JSONObject js = new JSONObject(content);
				js = new JSONObject(js.getString("message"));
				// Only a matching class name yields the server's code; otherwise control falls
				// through to the ANY_EXCEPTION return below.
				if (js.getString("class").equals("com.pelsania.cloud.exception.CloudException")) {
					final int code = js.getInt("code");
					final String msg = js.getString("msg");
					return new PelsaniaCloudException(e, code, msg);
				}
			}
			catch (JSONException e1) {
				// A parse failure is logged with the raw body and then treated like any other
				// error.
				Log.e(TAG, content, e1);
			}
		}
		else if (e instanceof UserRecoverableAuthException) {
			return new PelsaniaCloudException(e, NEED_PERMISSION, e.getMessage());
		}
		return new PelsaniaCloudException(e, ANY_EXCEPTION, e.getMessage());
	}

	public boolean isNotFoundException(final GoogleJsonResponseException e) {
		return false;
	}

}
