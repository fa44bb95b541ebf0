/*
 * Checked exception that carries a numeric error code along with its message, which the API
 * servlets write into the status element of their error responses. When no code is given it stays
 * -999, and getMessage puts the code in front of every message.
 */
package com.zallenor.http.api;

public class APIException extends Exception {
	public static final int AUTHENTICATION_FAIL = 2;
	public static final int PAYLOAD_IS_NOT_VALIDATE = 3;
	public static final int AUTHORIZATION_FAIL = 5;
	public static final int DATABASE_ERROR = 11;
	public static final int XMLCONTENT_ERROR = 12;
	public static final int ENCRYPTION_ERROR = 13;
	public static final int GENERAL_ERROR = 999;


	public static final String KEY_APIEXCEPTION = "key.apiexception";

	/**
	 * -999 means no code was set. StaxAPIServlet.sendError replaces it with GENERAL_ERROR before
	 * writing the response.
	 */
	private int errorCode = -999;

	public APIException() {
		super();
	}

	public APIException(int errorCode, String message, Throwable e) {
		super(message, e);
		this.errorCode = errorCode;
	}

	public APIException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public APIException(int errorCode, Throwable exception) {
		super(exception);
		this.errorCode = errorCode;
	}

	public APIException(int errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public APIException(String message, Throwable exception) {
		super(message, exception);
	}

	public APIException(String message) {
		super(message);
	}

	public APIException(Throwable exception) {
		super(exception);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int code) {
		this.errorCode = code;
	}

	@Override
	public String getMessage() {
		// For example, code 12 with message "bad" gives "Error Code:12 message:bad". A null
		// message shows as the text null.
		return "Error Code:" + this.errorCode + " message:"+super.getMessage();
	}

}
