/*
 * Holds the shared constants of the account-service client: a read timeout, a cookie header value,
 * a relay host URL, service type and permission codes, the XML tag names that requests and replies
 * use, and the status codes that replies carry. All of them are protected static, so subclasses
 * read them as their own fields without qualification.
 */
package com.teltario.service.ASUSAccountAuthenticator;

public class AAEConstData {

	// --- HTTP Related
	protected static final int HTTP_REQUEST_TIMEOUT_MS = 60000; /*  60 secs */

	// --- Cookie Related
	protected static final String AEE_COOKIE = "ONE_VER=1_0; path=/; sid=0001";

	// --- Relay Server Related
	protected static final String AEE_RELAYSERVER_URL = "https://relay.example";

	// --- APP ID Related
	protected static final String AEE_APPID_ANDROID = "YOUR_APP_ID";

	// --- ENCODE Related
	protected static final String ENCODE_UTF8 = "UTF-8";
	
	// --- AAE Service Related
	protected static final String AEE_SERVICE_TYPE_FILE_ACCESS = "0001";
	/**
	 * Type and permission codes are kept as strings, so the leading zeros in "0002" belong to the
	 * value.
	 */
	protected static final String AEE_SERVICE_TYPE_MEDIA_STREAMING = "0002";
	protected static final String AEE_SERVICE_TYPE_REMOTE_CONTROL = "0003";
	protected static final String AEE_SERVICE_PERMISSION_PUBLIC = "0";
	protected static final String AEE_SERVICE_PERMISSION_PRIVATE = "1";
	

	/**
	 * Element tag names; the getservicearea name serves both as the root element of the request
	 * body and as the element looked up in the reply.
	 */
	protected static String RESPONSE_ELEMENT_TAG_GETSERVICEAREA = "getservicearea";

	protected static String RESPONSE_ELEMENT_TAG_LOGIN = "login";

	protected static String RESPONSE_ELEMENT_TAG_UPDATEPROFILE = "updateprofile";

	protected static String RESPONSE_ELEMENT_TAG_LISTPROFILE = "listprofile";

	protected static String RESPONSE_ELEMENT_TAG_PROFILE = "profile";

	protected static String RESPONSE_ELEMENT_TAG_LOGOUT = "logout";

	protected static String RESPONSE_ELEMENT_TAG_UNREGISTER = "unregister";


	/**
	 * Names of child elements read from a reply element; they are matched case-insensitively, so
	 * <Status> fills the same field as <status>.
	 */
	protected static String RESPONSE_ATTRIBUTE_TAG_STATUS = "status";

	protected static String RESPONSE_ATTRIBUTE_TAG_SERVICEAREA = "servicearea";

	protected static String RESPONSE_ATTRIBUTE_TAG_TIME = "time";

	protected static String RESPONSE_ATTRIBUTE_TAG_USERSVCLEVEL = "usersvclevel";

	protected static String RESPONSE_ATTRIBUTE_TAG_UCSID = "cusid";

	protected static String RESPONSE_ATTRIBUTE_TAG_USERTICKET = "userticket";

	protected static String RESPONSE_ATTRIBUTE_TAG_DEVICEID = "deviceid";

	protected static String RESPONSE_ATTRIBUTE_TAG_DEVICETICKET = "deviceticket";

	protected static String RESPONSE_ATTRIBUTE_TAG_RELAYINFO = "relayinfo";

	protected static String RESPONSE_ATTRIBUTE_TAG_RELAYIP = "relayip";

	protected static String RESPONSE_ATTRIBUTE_TAG_STUNINFO = "stuninfo";

	protected static String RESPONSE_ATTRIBUTE_TAG_TURNINFO = "turninfo";

	protected static String RESPONSE_ATTRIBUTE_TAG_DEVICESTATUS = "devicestatus";

	protected static String RESPONSE_ATTRIBUTE_TAG_DEVICESNAME = "devicename";

	protected static String RESPONSE_ATTRIBUTE_TAG_DEVICESERVICE = "deviceservice";
	
	protected static String RESPONSE_ATTRIBUTE_TAG_SSOFLAG = "ssoflag";



	/**
	 * Status strings from a reply; IsResultSuccess maps "0" through "7" to the ints 0 through 7,
	 * while "10" is not among its cases and, like any other value, yields 99.
	 */
	protected static String SERVER_STATUS_SUCCESS = "0";

	protected static String SERVER_STATUS_AUTH_FAILED = "1";

	protected static String SERVER_STATUS_INVALID_SERVICE_ID = "2";

	protected static String SERVER_STATUS_NO_DEVICE_EXIT = "3";

	protected static String SERVER_STATUS_NO_RIGHT = "4";

	protected static String SERVER_STATUS_NO_USER_EXIST = "5";

	protected static String SERVER_STATUS_SERVICE_ERROR = "6";

	protected static String SERVER_STATUS_INVALID_XML = "7";

	protected static String SERVER_STATUS_UNSUPPORTED_AREA = "10";
	
	
	protected static String SSOFLAG_ASUS = "0";
	
	protected static String SSOFLAG_AWS = "1";
	
	
	// --- Response Related
	
	protected static String RESPONSE_REGIST_TAG_WSRESULT = "WSResult";

	/**
	 * Registration replies use these capitalized tags under WSResult; the ResultCode value goes
	 * through the same IsResultSuccess mapping as the status strings above.
	 */
	protected static String RESPONSE_REGIST_TAG_RESULTCODE = "ResultCode";
	
	protected static String RESPONSE_REGIST_TAG_RESULTDESC = "ResultDesc";

	protected static String RESPONSE_REGIST_TAG_RETURNDATATYPE = "ReturnDataType";

	protected static String RESPONSE_REGIST_TAG_RETURNDATA = "ReturnData";

}
