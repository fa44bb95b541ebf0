/*
 * Reads a command and its arguments from the launching intent's extras and hands one of three
 * TokenUtils flows (login, multi-account login, get token) this activity, the reply Messenger and
 * the callback key.
 */
package com.teltario.service.AccountAuthenticator.helper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Messenger;

public class TokenHelperActivity extends Activity {

	TokenUtils mTokenUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTokenUtils = TokenUtils.getInstance(this);
		// The TOKEN_ACTION_COMMAND extra must be present, because equals is called on it.
		Bundle data = getIntent().getExtras();

		String action = data.getString("TOKEN_ACTION_COMMAND");
		String accountType = data.getString("accountType");
		String authTokenType = data.getString("authenticator_types");
		int callbackKey = data.getInt("key_callback_id");
		Messenger messenger = (Messenger) data
				.getParcelable(TokenUtils.KEY_MESSENGER_REPLYTO);

		// Separate if checks; an unmatched command starts no flow.
		if (action.equals("token_action_login")) {
			mTokenUtils.addNewAccountByFakeActivity(this, accountType,
					authTokenType, messenger, callbackKey);
		}

		if (action.equals("token_action_login_mutil")) {
			mTokenUtils.addMutilAccountByFakeActivity(this, accountType,
					authTokenType, messenger, callbackKey);
		}

		if (action.equals("token_action_get")) {
			String authAccount = data.getString("authAccount");
			// Only the get command reads authAccount and REFRESH; a missing REFRESH reads as
			// false.
			boolean isrefresh = data.getBoolean("REFRESH");

			mTokenUtils.getAuthTokenByFakeActivity(this, accountType,
					authAccount, authTokenType, isrefresh, messenger,
					callbackKey);
		}
	}
}
