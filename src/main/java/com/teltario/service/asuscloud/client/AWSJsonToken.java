/*
 * Saves a login's token data to the platform AccountManager as one JSON string and reads such a
 * string back into a map. storeToken gathers the fields of an ApiConfig under the five key
 * constants, adds or updates the account with an encrypted password, and stores the JSON as the
 * auth token. getToken parses that string with the same keys, so both sides must agree on them.
 */
package com.teltario.service.asuscloud.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.utility.MD5;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AWSJsonToken {
    
    public static final String TAG = "AWSJsonToken";
    
    /**
     * These names are the JSON keys in storeToken and the map keys in getToken, so changing one
     * changes both the stored format and the lookup.
     */
    public static String TOKEN = "Token";
    public static String INFORELAY = "InfoRelay";
    public static String WEBRELAY = "WebRelay";
    public static String PACKAGEDISPLAY = "PackageDisplay";
    public static String EXPIREDATE = "expireDate";
    
    // store Token in account manager
    public static String storeToken(Context context, ApiConfig apicfg){

        AccountManager mAccountManager = AccountManager.get(context.getApplicationContext());
        // Json Format token
        JSONObject tokens = new JSONObject();
        
        try {
            tokens.put(AWSJsonToken.TOKEN, apicfg.token);
            tokens.put(AWSJsonToken.INFORELAY, apicfg.infoRelay);
            tokens.put(AWSJsonToken.WEBRELAY, apicfg.webRelay);
            tokens.put(AWSJsonToken.PACKAGEDISPLAY, apicfg.packageDisplay);
            tokens.put(AWSJsonToken.EXPIREDATE, apicfg.expireDate);
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
        
        String accountName = apicfg.userid;
        // The stored password is the MD5 digest of the trimmed, lower-cased password, which is
        // then encrypted by AESEncryptor; a null password throws here.
        String password = MD5.encode(apicfg.password.trim().toLowerCase());
        
        Account account = new Account(accountName, "com.teltario.account.asusservice");
        AESEncryptor mEncryptor = new AESEncryptor(context);
        String encrypted = mEncryptor.encryption(password);
        // addAccountExplicitly returns false when the account already exists, and then only its
        // password is replaced.
        if (mAccountManager.addAccountExplicitly(account, encrypted, null) == false){
            Log.w(TAG, "===== already has this account, setPassword instead =====");
            mAccountManager.setPassword(account, encrypted);
        }
        //get account token
        String authtoken = tokens.toString();
        String authtokenType = "com.teltario.asusservice.aws";
        // The JSON is stored under the same token type string that AsusLoginFragment uses for this
        // token, and the same string is returned to the caller.
        mAccountManager.setAuthToken(account, authtokenType, authtoken);
        
        return authtoken;
    }

    
    
    // parse Token from its JSON string
    public static HashMap getToken(String jsonToken){

        // On any JSON error, such as a missing key, the trace is printed and the map is returned
        // holding only the keys read before the error, so callers must allow for absent entries.
        HashMap<String, String> tokens = new HashMap<String, String>();
        try {
            JSONTokener jsonParser = new JSONTokener(jsonToken);
            // this would be a jsonobject
            JSONObject content = (JSONObject) jsonParser.nextValue();

            tokens.put(AWSJsonToken.TOKEN       , content.getString(AWSJsonToken.TOKEN));
            tokens.put(AWSJsonToken.INFORELAY   , content.getString(AWSJsonToken.INFORELAY));
            tokens.put(AWSJsonToken.WEBRELAY    , content.getString(AWSJsonToken.WEBRELAY));
            tokens.put(AWSJsonToken.PACKAGEDISPLAY    , content.getString(AWSJsonToken.PACKAGEDISPLAY));
            tokens.put(AWSJsonToken.EXPIREDATE  , content.getString(AWSJsonToken.EXPIREDATE));

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return tokens;

    }
}
