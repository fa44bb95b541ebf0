/*
 * Registers and logs in a device against a remote service and packs the results into Bundles. The
 * constructor builds a device identifier as an MD5 of the phone's device ID, or of the Wi-Fi MAC
 * address when there is no device ID, and records the current Wi-Fi IPv4 address. AAERegiste sends
 * a JSON parameter block through AAERegisteService. AAEAuthentication first resolves a service
 * area URL, either cached in shared preferences or fetched through AAEGetServiceArea, then logs in
 * through LoginAAE and joins the returned credentials and server lists into one "@@"-separated
 * token. Each static service is driven by fnStart first, and only then are fnIsSuccess and the
 * getters read.
 */
package com.teltario.service.ASUSAccountAuthenticator;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.teltario.service.AccountAuthenticator.AESEncryptor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AAEAuthenticator {

	private static final String TAG = "AAEAuthenticator";
	private Context mContext;
	private String mstrServerAreaURL = null;
	private String mstrCUSID = null;
	private String mstrDeviceID = null;
	private String mstrDeviceTicket = null;
	private String mstrUserTicket = null;
	private String[] mSIPServer = null;
	private String[] mStunServer = null;
	private String[] mTurnServer = null;
	/**
	 * Set once in the constructor and passed to LoginAAE as the device identity.
	 */
	private String mUniqueID_MD5 = null;
	/**
	 * These counts decide how many leading entries of each matching server array go into the
	 * token.
	 */
	private int mSIPCount = 0;
	private int mStunCount = 0;
	private int mTurnCount = 0;
	private String mSSOFlag = null;
	private String ipAddress = null;

	public AAEAuthenticator(Context context) {
		mContext = context;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String strIMEI = null;
		if (telephonyManager == null) {
			strIMEI = null;
		} else {
			strIMEI = telephonyManager.getDeviceId();
		}
		if (strIMEI != null) {
			// The device ID takes priority; the MAC address is hashed only if this leaves the
			// identifier null.
			mUniqueID_MD5 = AESEncryptor.convertToMD5(strIMEI);
		}
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wif = wm.getConnectionInfo();
		if (ipAddress == null) {
			// The field starts null, so this assignment runs on every construction.
			ipAddress = intToIp(wif.getIpAddress());
		}

		if (mUniqueID_MD5 == null) {
			String macAddress = null;

			Log.d(TAG, "no imei");
			if (wif != null) {
				macAddress = wif.getMacAddress();
			}
			if (macAddress == null) {
				Log.d(TAG, "no mac address");
				// A fixed fallback so the hash input is never null when neither a device ID nor a
				// MAC address is available.
				macAddress = "04:16:65:22:51:20";
			} else {
				Log.d(TAG, "get MAC address");
			}

			// use MAC Address
			mUniqueID_MD5 = AESEncryptor.convertToMD5(macAddress);
		}
	}

	/**
	 * Returns "RegistResult" with the status from AAERegisteService, plus "RegistReturn" with the
	 * description only when that status is 0.
	 */
	public Bundle AAERegiste(String strName, String strPWD, String strCR) {
		Bundle result = new Bundle();
		Map<String, String> m = new HashMap<String, String>();
		m.put("AppID", "YOUR_APP_ID");
		m.put("AppKey", "YOUR_APP_KEY");
		m.put("ApiID", "w000000012");

		JSONObject tokens = new JSONObject();
		String strParaJSON = "";
		try {
			tokens.put("login", strName);
			tokens.put("passwd", strPWD);
			tokens.put("country", strCR);
			tokens.put("ip", ipAddress);
			tokens.put("sso_flag", "0,1");

			// A JSONException from any put is rethrown unchecked, so the caller gets no Bundle in
			// that case.
			tokens.put("provision", Provision.main(mContext));
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
		strParaJSON = tokens.toString();
		m.put("ParaJson", strParaJSON);

		AAERegisteService.fnStart(m);

		// The initial 1 is overwritten at once; only the value from fnIsSuccess reaches the
		// Bundle.
		int registStatus = 1;
		registStatus = AAERegisteService.fnIsSuccess();
		result.putInt("RegistResult", registStatus);

		if (registStatus == 0) {
			// if regist success, get the return data
			String returnData = AAERegisteService.fneGetRegistStatusDesc();
			result.putString("RegistReturn", returnData);
		}

		return result;
	}

	// convert int to ip address
	private String intToIp(int i) {

		// Unpacks the int from WifiInfo one byte at a time, lowest byte first; for example
		// 0x0100A8C0 gives 192.168.0.1.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * Returns either "errorCode", holding a nonzero service status or 10 for a null area URL, or
	 * the account fields plus the token under "com.teltario.asusservice.aae".
	 */
	public Bundle AAEAuthentication(String strName, String strPWD, int authType) {
		Bundle result = new Bundle();

		SharedPreferences prefs = mContext.getSharedPreferences(
				"pref.asus.account.authenticator", Context.MODE_PRIVATE);

		mstrServerAreaURL = prefs.getString("ServerArea", null);

		if (mstrServerAreaURL == null) {
			Log.d(TAG,
					"no available service area, get service area again...");
			// ++++++++++++++++++++++++++++++++++++++ Step 1 Get the Service Area URL ++++++++++++++++++++++++++++++++++++++

			AAEGetServiceArea.fnStart(strName, strPWD);
			int getAreaisSuccess = AAEGetServiceArea.fnIsSuccess(); // 0 : success

			if (getAreaisSuccess == 0) {
				mstrServerAreaURL = AAEGetServiceArea.fneGetServerAreaURL();
			} else {
				result.putInt("errorCode", getAreaisSuccess);
				return result;
			}

			if (mstrServerAreaURL == null) {
				Log.e(TAG,
						"======= Error!! Failed to get Service Area URL. =======");
				result.putInt("errorCode", 10);
				return result;
			}
			mstrServerAreaURL = "https://" + mstrServerAreaURL;			//ssl 
			
			// +++++++++++++++++++++++++++++++++++ Step 1 Get the Service Area URL +++++++++++++++++++++++++++++++++++
		}
		// ++++++++++++++++++++++++++++++ Step 2 Login with AAE to get the required credentials ++++++++++++++++++++++++++++++
		LoginAAE.fnStart(mstrServerAreaURL, mUniqueID_MD5, strName, strPWD);
		// On status 2 with a saved area, the saved area is cleared and the method runs once more;
		// that second call fetches a fresh area, and if it gets 2 again the preference is still
		// null, so it falls through to errorCode and does not recurse a third time.
		int loginisSuccess = LoginAAE.fnIsSuccess(); // 0 : success

		// Login returned 2 while a saved service area was used.
		if ((2 == loginisSuccess) && (prefs.getString("ServerArea", null) != null)) {
			// Clear the saved service area.
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("ServerArea", null);
			edit.commit();

			// Restart the Authentication again.
			result = AAEAuthentication(strName, strPWD, authType);
		} else if (loginisSuccess == 0) {
			// Save the ServerArea URL in local.
			SharedPreferences.Editor edit = prefs.edit();
			// The URL is persisted only after a successful login.
			edit.putString("ServerArea", mstrServerAreaURL);
			edit.commit();

			// if login success, continue next step
			// get account information
			mstrCUSID = LoginAAE.fnGetCUSID();

			mstrDeviceID = LoginAAE.fnGetDeviceID();

			mstrDeviceTicket = LoginAAE.fnGetDeviceTicket();

			mstrUserTicket = LoginAAE.fnGetUserTicket();

			mSIPCount = LoginAAE.fnGetSIPCount();

			mStunCount = LoginAAE.fnGetSTUNCount();

			mTurnCount = LoginAAE.fnGetTURNCount();

			mSIPServer = LoginAAE.fnGetSIPServer();

			mStunServer = LoginAAE.fnGetSTUNServer();

			mTurnServer = LoginAAE.fnGetTURNServer();

			// Token layout: URL, these seven fields, then the SIP, STUN and TURN entries, then the
			// password hash, all joined by "@@"; with counts 1,0,0 it reads
			// URL@@cusid@@devid@@devticket@@userticket@@1@@0@@0@@sip1@@hash.
			String[] temp = { mstrCUSID, mstrDeviceID, mstrDeviceTicket, mstrUserTicket, String.valueOf(mSIPCount), String.valueOf(mStunCount), String.valueOf(mTurnCount), };

			StringBuilder tokenStringBuilder = new StringBuilder(mstrServerAreaURL);

			for (int i = 0; i < temp.length; i++) {
				tokenStringBuilder.append("@@").append(temp[i]);
			}
			// Each array must hold at least its count of entries, or indexing throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < mSIPCount; i++) {
				tokenStringBuilder.append("@@").append(mSIPServer[i]);
			}
			for (int i = 0; i < mStunCount; i++) {
				tokenStringBuilder.append("@@").append(mStunServer[i]);
			}
			for (int i = 0; i < mTurnCount; i++) {
				tokenStringBuilder.append("@@").append(mTurnServer[i]);
			}
			// append the MD5 of the lower-cased password
			tokenStringBuilder.append("@@").append(AESEncryptor.convertToMD5(strPWD.toLowerCase()));

			String tokenString = tokenStringBuilder.toString();

			mSSOFlag = LoginAAE.fnGetSSOFlag();	
			Log.e("mSSOFlagmSSOFlag", mSSOFlag);
			result.putString("ssoflag", mSSOFlag);
			
			result.putString("authAccount", strName);
			result.putString("accountType", "com.teltario.account.asusservice");
			result.putString("com.teltario.asusservice.aae", tokenString);
		} else {
			// Any other status, including 2 when no saved area was used, is reported as errorCode.
			result.putInt("errorCode", loginisSuccess);
		}
		// ++++++++++++++++++++++++++++++ Step 2 Login with AAE to get the required credentials ++++++++++++++++++++++++++++++
		return result;
	}

	protected void setToken(String tokenString) {

	}
}
