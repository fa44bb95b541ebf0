/*
 * Holds the shared constants of the authenticator package: intent actions and extra keys,
 * preference file and key names, account and token types, and server status codes and reply keys.
 * As interface fields they are implicitly public, static and final. ASUSAccountAuthenticator and
 * AccountIntegrateActivity read them directly, with no instance needed.
 */
package com.teltario.service.AccountAuthenticator;

public interface ConstantValue
{
	/**
	 * Mode values; GET_TOKEN is the mode getAuthToken passes to AAEAuthentication on a refresh.
	 */
	int ADD_ACCOUNT = 0;
	int GET_TOKEN = 1;
	
	//register Feedback--start
	public static final String FEEDBACK_DLNA_LOGIN_ASUS_ACCOUNT_SUCCESS = "feedback.dlna.login.asus.account.success";
	//register Feedback--end
	
	public static final String ACCOUNT_INTEGRATE_URL = "https://account.vendor.example/account_integrate.aspx";
	/**
	 * Web page addresses; ACCOUNT_INTEGRATE_URL, just above, is the one integrateAccount loads.
	 */
	public static final String FORGET_PASSWORD_URL = "https://account.vendor.example/forgot.aspx";
	public static final String CREATE_ACCOUNT_URL = "https://account.vendor.example";
	public static final String CANNOT_LOGIN_URL = "https://service.storage.example/recovery/";
	public static final String CREATE_ACCOUNT_POST_DATA = "AppID=YOUR_APP_ID";
	public static final String CREATE_AWS_ACCOUNT_URL = "https://www.storage.example/navigate/reg";
	public static final String PREV_SHOW_LOGIN_GUIDE = "ShowLoginGuide";
	
	//Preference
	public static final String PREF_ACCOUNT_ASUSAUTHENTICATOR = "pref.asus.account.authenticator";
	public static final String PREF_LOGIN_ID = "pref.asus.account.loginid";
	/**
	 * Name of the preference file shared by the authenticator and the integrate activity;
	 * PREF_AAE_AWS_LOGIN, PREF_AAE_AWS_INTEGRATE and both status keys are stored inside it.
	 */
	public static final String PREF_AAE_AWS_STATUS = "pref.asus.account.status";
	public static final String PREF_AAE_AWS_LOGIN = "pref.asus.account.login";
	public static final String PREF_AAE_AWS_INTEGRATE = "pref.asus.account.integrate";
	/**
	 * These status keys are read by checkAWSOrAAEStatus and cleared in getAccountRemovalAllowed.
	 */
	public static final String PREF_AAE_STATUS = "pref.asus.account.status.aae";
	public static final String PREF_AWS_STATUS = "pref.asus.account.status.aws";
	/**
	 * A stored status counts as integrated only when it ends with this suffix.
	 */
	public static final String PREF_STATUS_VALUE = "SUCCESS";
	
	
	//Intent related constant
	public static final String INENT_ACTION_ADD_ASUS = "com.teltario.accounts.addasus";
	/**
	 * Further sign-in and error actions. INENT_ACTION_ADD_ASUS, just above, is the action of every
	 * intent ASUSAccountAuthenticator builds and of the sign-in restart in
	 * AccountIntegrateActivity.
	 */
	public static final String INENT_ACTION_ADD_DROPBOX = "com.teltario.accounts.adddbx";
	public static final String INENT_ACTION_ADD_SKYDRIVER = "com.teltario.accounts.addsd";
	public static final String INENT_ACTION_ADD_WEBSTORAGE = "com.teltario.accounts.addwebstorage";
	public static final String INENT_ACTION_ADD_BAIDU = "com.teltario.accounts.addbd";
	public static final String INENT_ACTION_ADD_AUCLOUD = "com.teltario.accounts.addau"; 
	public static final String INENT_ACTION_ERROR_ASUS = "com.teltario.account.error.asus";
	public static final String INENT_ACTION_ERROR_DROPBOX = "com.teltario.account.error.dropbox";
	public static final String INENT_ACTION_ERROR_SKYDRIVE = "com.teltario.account.error.skydrive";
	
	//String Extra put in intent
	public static final String KEY_ASUS_LOGIN_USER_ID = "key.asus.login.user.id";
	public static final String KEY_ASUS_LOGIN_USER_PASSWORD = "key.asus.login.user.password";
	/**
	 * Extra keys carried on intents; the values themselves are arbitrary strings and only need to
	 * match on the sending and receiving sides.
	 */
	public static final String KEY_AUTHENTOKEN_TYPE = "authtoken_type";
	public static final String KEY_POST_DATA = "intent.key.asus.post.data";
	public static final String KEY_WEBVIEW_URL ="intent.key.asus.webview.url";
	public static final String KEY_REMEMBER_ME = "com.teltario.account.rememberaccount";
	
	/**
	 * Auth-token types. getAuthToken refreshes only these two, and each also serves as the key
	 * under which the matching login reply carries its token.
	 */
	public static final String TOKEN_TYPE_AWS = "com.teltario.asusservice.aws";
	public static final String TOKEN_TYPE_AAE = "com.teltario.asusservice.aae";
	
	/**
	 * Account type whose accounts AccountIntegrateActivity removes together before restarting
	 * sign-in.
	 */
	public static final String  ASUS_SERVICE_ACCOUNT_TYPE = "com.teltario.account.asusservice";
	
	/**
	 * Extra key for a string array that addAccount copies from its options onto the sign-in
	 * intent.
	 */
	public static final String KEY_ACCOUNT_LIST = "com.teltario.account.list";
	/**
	 * Separate error-code keys, one for each login path.
	 */
	public static final String KEY_ERROR_CODE_AAE = "key_error_code_aae";
	public static final String KEY_ERROR_CODE_AWS = "key_error_code_aws";
	
	//AAE Token return message String
	public static final String REMEMBER_ACCOUNT = null;
	public static final String AAE_TOKEN_DEVICE_ID = "deviceid";
	public static final String AAE_TOKEN_DEVICE_TICKET = "deviceticket";
	public static final String AAE_TOKEN_CUSID = "cusid";
	public static final String AAE_TOKEN_SERVERAREA = "ServerArea";
	public static final String AAE_TOKEN_STUN_INFO = "stuninfo";
	public static final String AAE_TOKEN_TURN_INFO = "turninfo";
	public static final String AAE_TOKEN_REPLY_INFO = "replyinfo";
	public static final String AAE_TOKEN_USER_TICKET = "userticket";
	public static final String AAE_GET_TOKEN_SUCCESS = "success to get token";
	public static final String FAILED_TO_LOGIN = "failed to login";
	public static final String FAILED_TO_GET_TOKEN = "failed to get token";
	public static final String FAILED_TO_GET_SERVICEAREA = "failed to get servicearea";
	public static final String FAILED_TO_GET_SERVICEAREA_URL = "failed to get servicearea url";
	public static final String FAILED_TO_REQUEST_SERVICE_GATEWAY = "failed to request service gateway";
	public static final String REMOVE_ACCOUNT = "remove account";
	/**
	 * Numeric server status codes; 8 and 9 are not assigned here.
	 */
	public static final int SERVER_STATUS_SUCCESS = 0;
	public static final int SERVER_STATUS_AUTH_FAILED = 1;
	public static final int SERVER_STATUS_INVALID_SERVICE_ID = 2;
	public static final int SERVER_STATUS_NO_DEVICE_EXIT = 3;
	public static final int SERVER_STATUS_NO_RIGHT = 4;
	public static final int SERVER_STATUS_NO_USER_EXIST = 5;
	public static final int SERVER_STATUS_SERVICE_ERROR = 6;
	public static final int SERVER_STATUS_INVALID_XML = 7;
	public static final int SERVER_STATUS_UNSUPPORTED_AREA = 10;
	
	/**
	 * Boolean extra keys read in AccountIntegrateActivity.onCreate. With direct integration off,
	 * both auth-failed flags must be true for the integrate dialog to be skipped.
	 */
	public static final String ASUS_SERVER_STATUS_AUTH_FAILED = "asus.server.status.auth.failed";
	public static final String ASUS_SERVER_STATUS_OTHER_ERR = "asus.server.status.other.err";
	public static final String AWS_SERVER_STATUS_AUTH_FAILED = "aws.server.status.auth.failed";
	public static final String AWS_SERVER_STATUS_OTHER_ERR = "aws.server.status.other.err";
	public static final String AWS_ASUS_DIRECT_INTEGRATE = "aws.asus.direct.integrate";
	
	//AWS_APICONFIG
	public static final String AWS_APICONFIG_TOKEN = "token";
	public static final String AWS_APICONFIG_SEARCHSERVER = "searchserver";
	public static final String AWS_APICONFIG_WEBRELAY = "webrelay";
	public static final String AWS_APICONFIG_INFORELAY = "inforelay";
	public static final String AWS_APICONFIG_PACKAGEDISPLAY = "packagedisplay";
	public static final String AWS_APICONFIG_CAPACITY = "capacity";
	public static final String AWS_APICONFIG_EXPIREDATE = "expiredare";
	
	//AAE_SSO
	public static final String AAE_SSO_FLAG = "ssoflag";
	
	/**
	 * Used both as a key in addAccount's options and as an extra on the intent it builds; the flag
	 * is copied across only when it is true.
	 */
	public static final String AOLINK = "AOLink";
	
	//Register Result
	public static final String RESPONSE_REGIST_RETURNDATA_KEY = "RegistReturn";
	public static final String RESPONSE_REGIST_RESULT = "RegistResult";
}
