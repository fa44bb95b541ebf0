/*
 * Shared constants for the account screens: intent, bundle and preference keys, token and account
 * types, event and error message strings, server status codes, intent actions and fixed web
 * addresses. They are plain interface fields, read statically or by implementers. Many values are
 * matched at run time, as stored preference names, as keys in bundles and intents, or as intent
 * actions. Changing a value therefore changes what that match finds, even when every use in code
 * refers to the constant.
 */
package com.teltario.service.asuscloud;

public interface ConstantValue
{
	
	public static final String KEY_AUTHENTOKEN_TYPE = "authtoken_type";
	public static final String KEY_ACCOUNT_LIST = "com.teltario.account.list";

	public static final String PREV_SHOW_LOGIN_GUIDE = "ShowLoginGuide";
	/**
	 * Request code for activity results; it must differ from other request codes handled by the
	 * same activity.
	 */
	public static final int INTEGRATE_REQUESTE_CODE = 100000;
	
	//AAE event code
	public static final String AAE_GET_TOKEN_SUCCESS = "success to get token";
	public static final String FAILED_TO_GET_TOKEN = "failed to get token";
	
	public static final String PREF_AAE_AWS_STATUS = "pref.asus.account.status";
		
	//errorcode from AAE or AWS
	public static final String KEY_ERROR_CODE_AAE = "key_error_code_aae";
	public static final String KEY_ERROR_CODE_AWS = "key_error_code_aws";

	/**
	 * Auth-token types that select which of the two tokens is requested for one account.
	 */
	public static final String TOKEN_TYPE_AAE = "com.teltario.asusservice.aae";
	public static final String TOKEN_TYPE_AWS = "com.teltario.asusservice.aws";

	/**
	 * The login activity passes this same literal to getAccountsByType, so both must change
	 * together.
	 */
	public static final String ASUS_SERVICE_ACCOUNT_TYPE = "com.teltario.account.asusservice";

	/**
	 * These values are used as written, as keys in the API configuration data.
	 */
	public static final String AWS_APICONFIG_EXPIREDATE = "expiredare";
	public static final String AWS_APICONFIG_CAPACITY = "capacity";
	public static final String AWS_APICONFIG_TOKEN = "token";
	public static final String AWS_APICONFIG_PACKAGEDISPLAY = "packagedisplay";
	public static final String AWS_APICONFIG_INFORELAY = "inforelay";
	public static final String AWS_APICONFIG_WEBRELAY = "webrelay";
	public static final String AWS_APICONFIG_SEARCHSERVER = "searchserver";


	/**
	 * Keys for fields of the token reply; each value is the exact field name looked up.
	 */
	public static final String AAE_SSO_FLAG = "ssoflag";
	public static final String AAE_TOKEN_SERVERAREA = "ServerArea";
	public static final String AAE_TOKEN_REPLY_INFO = "replyinfo";
	public static final String AAE_TOKEN_DEVICE_TICKET = "deviceticket";
	public static final String AAE_TOKEN_USER_TICKET = "userticket";
	public static final String AAE_TOKEN_TURN_INFO = "turninfo";
	public static final String AAE_TOKEN_STUN_INFO = "stuninfo";
	public static final String AAE_TOKEN_DEVICE_ID = "deviceid";
	public static final String AAE_TOKEN_CUSID = "cusid";
	
	public static final String REMEMBER_ACCOUNT = null;
	/**
	 * Keys for the remember-me setting, the saved login credentials and the extras passed to the
	 * web view screen.
	 */
	public static final String KEY_REMEMBER_ME = "com.teltario.account.rememberaccount";
	public static final String KEY_ASUS_LOGIN_USER_ID = "key.asus.login.user.id";
	public static final String KEY_ASUS_LOGIN_USER_PASSWORD = "key.asus.login.user.password";
	public static final String KEY_WEBVIEW_URL = "intent.key.asus.webview.url";
	public static final String KEY_POST_DATA = "intent.key.asus.post.data";
	
	/**
	 * Failure messages for the steps of the login sequence; each one names the step that failed.
	 */
	public static final String FAILED_TO_GET_SERVICEAREA = "failed to get servicearea";
	public static final String FAILED_TO_GET_SERVICEAREA_URL = "failed to get servicearea url";
	
	public static final String FAILED_TO_REQUEST_SERVICE_GATEWAY = "failed to request service gateway";
	public static final String FAILED_TO_LOGIN = "failed to login";
	
	public static final String AOLINK = "AOLink";
	
	public static final String AWS_ASUS_DIRECT_INTEGRATE = "aws.asus.direct.integrate"; // AWS account integrate to ASUS account directly  
	
	/**
	 * Integration states 1 and 2, plus 3 for a failed login, so these three values never collide
	 * with each other.
	 */
	public static final int INTEGRATED = 1;
	public static final int UNINTEGRATED = 2;

	public static final int LOGINFAIL = 3;
	
	  /**
	   * Server status codes run 0 to 7 and then jump to 10; 8 and 9 are not defined, so code that
	   * maps a status must handle values without a constant.
	   */
	  public static final int SERVER_STATUS_SUCCESS = 0;
	  public static final int SERVER_STATUS_AUTH_FAILED = 1;
	  public static final int SERVER_STATUS_INVALID_SERVICE_ID = 2;
	  public static final int SERVER_STATUS_NO_DEVICE_EXIT = 3;
	  public static final int SERVER_STATUS_NO_RIGHT = 4;
	  public static final int SERVER_STATUS_NO_USER_EXIST = 5;
	  public static final int SERVER_STATUS_SERVICE_ERROR = 6;
	  public static final int SERVER_STATUS_INVALID_XML = 7;
	  public static final int SERVER_STATUS_UNSUPPORTED_AREA = 10; // 0x0a
      /**
       * These reuse 0 and 1, the same numbers as SERVER_STATUS_SUCCESS and
       * SERVER_STATUS_AUTH_FAILED, so a bare number cannot tell which group it came from.
       */
      public static final int ADD_ACCOUNT = 0;
      public static final int GET_TOKEN = 1;
	  /**
	   * Actions for error broadcasts or screens, one per storage service.
	   */
	  public static final String INENT_ACTION_ERROR_SKYDRIVE = "com.teltario.account.error.skydrive";
	  public static final String INENT_ACTION_ERROR_ASUS = "com.teltario.account.error.asus";
	  public static final String INENT_ACTION_ERROR_DROPBOX = "com.teltario.account.error.dropbox";
	  /**
	   * Action strings must match the declared intent filters exactly.
	   */
	  public static final String INENT_ACTION_ADD_ASUS= "com.teltario.accounts.addasus";
	  /**
	   * AccountIntegrateActivity starts INENT_ACTION_ADD_ASUS with KEY_EVENT "sign_in" after it
	   * removes accounts.
	   */
	  public static final String INENT_ACTION_ADD_BAIDU= "com.teltario.accounts.addbd";
	  public static final String INENT_ACTION_ADD_SKYDRIVER= "com.teltario.accounts.addsd";
	  public static final String INENT_ACTION_ADD_AUCLOUD= "com.teltario.accounts.addau";
	  public static final String INENT_ACTION_ADD_DROPBOX= "com.teltario.accounts.adddbx";
	  public static final String INENT_ACTION_ADD_WEBSTORAGE= "com.teltario.accounts.addwebstorage";
	  
	  /**
	   * Fixed https addresses, each used exactly as written.
	   */
	  public static final String CANNOT_LOGIN_URL="https://service.asuswebstorage.com/recovery/";
	  public static final String CREATE_AWS_ACCOUNT_URL="https://www.asuswebstorage.com/navigate/reg";
	  public static final String FORGET_PASSWORD_URL="https://account.teltario.com/forgot.aspx";
	        
	  /**
	   * Name of the preference store and its keys for the authenticator's login state.
	   */
	  public static final String PREF_ACCOUNT_ASUSAUTHENTICATOR="pref.asus.account.authenticator";
	  public static final String PREF_LOGIN_SITUATION="pref.asus.account.login.situation";
	  public static final String IS_LOGIN="is_login";
	  
	  public static final String PREF_LOGIN_ID = "pref.asus.account.loginid";
	  public static final String IS_NEED_INTEGRATION = "is_need_integration";
	  public static final String CREATE_ACCOUNT_URL = "https://account.teltario.com";
	  public static final String RESPONSE_REGIST_RETURNDATA_KEY = "RegistReturn";
	  public static final String RESPONSE_REGIST_RESULT = "RegistResult";
	  /**
	   * Form-encoded name=value body sent along with the account creation request.
	   */
	  public static final String CREATE_ACCOUNT_POST_DATA ="AppID=homecloud1";
	  /**
	   * AccountIntegrateActivity parses this address into the Uri it passes to
	   * IntegrateAccountDialog.
	   */
	  public static final String ACCOUNT_INTEGRATE_URL = "https://account.teltario.com/account_integrate.aspx";
	  
	  //to dlna
	  public static final String FEEDBACK_DLNA_LOGIN_ASUS_ACCOUNT_SUCCESS ="feedback.dlna.login.asus.account.success";
	  
	  /**
	   * Message string for the account removal event, compared by its full text.
	   */
	  public static final String REMOVE_ACCOUNT ="remove account";

}
