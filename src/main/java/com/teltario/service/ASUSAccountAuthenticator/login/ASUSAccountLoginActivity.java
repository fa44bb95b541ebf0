/*
 * Runs the sign-up flow for one account type. On creation it closes with a notice if an account of
 * that type already exists, unless the intent asks for a refresh; otherwise it builds a TabHost
 * whose startup, register and sign-in pages are each backed by a fragment. The starting page comes
 * from intent extras and saved login status, and mSelectedTab is shared with the inner
 * TabsAdapter, which updates it on every page switch. Fragments switch pages through turnToPage,
 * while Up and Back go to whichever page fragment is visible. Network availability is checked at
 * creation and again on resume.
 */
package com.teltario.service.ASUSAccountAuthenticator.login;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.service.AccountAuthenticator.R;
import com.teltario.service.AccountAuthenticator.helper.TokenUtils;

import java.util.ArrayList;

public class ASUSAccountLoginActivity extends AccountAuthenticatorActivity implements AsusLoginProxy {

	private static final String TAG = ASUSAccountLoginActivity.class.getSimpleName();
	private static final String KEY_SELECTED_TAB = "selected_tab";

	private TabsAdapter mTabAdapter;
	private Context mContext;
	
	/**
	 * Page ids that double as TabHost tab indexes, because tabs are added in the same order as
	 * mFragmentTags and mClss: startup 0, register 1, sign-in 2.
	 */
	public final int ID_NOACTION = -1;
	public final int ID_STARTUP = 0;
	public final int ID_REGISTER = 1;
	public final int ID_SIGNIN = 2;

	/**
	 * Starts as ID_NOACTION, becomes ID_STARTUP the first time initView runs, and afterwards
	 * tracks the page last chosen through turnToPage.
	 */
	private int mSelectedTab = ID_NOACTION;
	public String mAuthTokenLable;
	
	/**
	 * Set when the no-network dialog is shown during creation, so the onResume that follows skips
	 * its network check instead of finishing the activity under the dialog.
	 */
	private boolean hasAlertDialog = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v(TAG, "onCreate");
		TokenUtils.setRotatable(this, getResources().getBoolean(R.bool.ratatable));

		AccountManager mAccountManager = AccountManager.get(this);
		mAuthTokenLable = getIntent().getStringExtra("authTokenLabelKey");

		Account[] accounts = mAccountManager.getAccountsByType("com.teltario.account.asusservice");

		boolean refresh = getIntent().getBooleanExtra("REFRESH", false);

		// One existing account and no REFRESH extra closes the activity with a notice; zero
		// accounts, or REFRESH set to true, builds the pages.
		if (!(accounts == null || accounts.length <= 0 || refresh)) {
			finish();
			Toast.makeText(this, getResources().getString(R.string.asus_account_only_one_alert), Toast.LENGTH_LONG).show();
		} else {
			initView();
			repyLogin();
		}

	}

	private void repyLogin() {
		if (!checkWiFiNetwork()) {
			View v = View.inflate(this, R.layout.alert_dialog, null);
			TokenUtils.alertWiFiDialog(this, v, getString(R.string.no_network));
			hasAlertDialog = true;
		}
	}

	/**
	 * Any active network counts, not only WiFi, and a connection still being set up also returns
	 * true.
	 */
	private boolean checkWiFiNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null || !info.isConnectedOrConnecting()) {
			return false;
		}
		return true;
	}

	/**
	 * True only when the login preference is "SUCCESS" and the integrate preference is missing,
	 * empty or anything other than "SUCCESS"; initView then forces the sign-in page.
	 */
	private boolean checkLoginStatus() {
		boolean ret = false;
		SharedPreferences statusPref = getSharedPreferences("pref.asus.account.status", MODE_PRIVATE);
		boolean isLogin = false;
		if (statusPref != null) {
			String login_status = statusPref.getString("pref.asus.account.login", null);
			String integrate_status = statusPref.getString("pref.asus.account.integrate", null);
			// Logged in, but not yet integrated
			if (login_status != null && login_status.length() > 0 && login_status.equals("SUCCESS")
					&& (integrate_status == null || integrate_status.length() <= 0 || !integrate_status
					.equals("SUCCESS"))) {
				isLogin = true;
			}
			if (isLogin)
				ret = true;
		}
		return ret;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the startup page rebuilds its layout on a configuration change; the colored bar is
		// resized for every page.
		if (mSelectedTab == ID_STARTUP) {
			initView();
		}
		updateColorfulTextView();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Log.d(TAG, "onPostCreate");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the TabHost's current index, which matches the page ids.
		outState.putInt(KEY_SELECTED_TAB, mTabAdapter.getCurrentTab());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean hasHandled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			mTabAdapter.onHomeAsUp();
			hasHandled = true;
			break;
		default:
			hasHandled = super.onOptionsItemSelected(item);
			break;
		}
		return hasHandled;
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v(TAG, "-------onStop-------");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "-------onDestroy-------");
	}

	/**
	 * Handle go to different page.
	 */
	@Override
	public void turnToPage(int position) {
		mTabAdapter.turnToPage(position);
	}

	@SuppressLint("ResourceAsColor")
	private void updateColorfulTextView() {

		TextView textViewColorful = (TextView) findViewById(R.id.textViewColorful);
		// Below API 18 the bar is hidden; otherwise its height is the status bar plus action bar,
		// for example 63 px + 147 px = 210 px.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			textViewColorful.setVisibility(View.GONE);
		} else {
			int statusH = getStatusBarHeight();
			int actionbarH = getActionBarHeight();
			int totalHeight = statusH + actionbarH;
			textViewColorful.setHeight(totalHeight);
			textViewColorful.setBackgroundColor(mContext.getResources().getColor(R.color.theme_color));
		}

	}

	/**
	 * setContentView must run before TabsAdapter is built, because its constructor looks up the
	 * TabHost in this layout. The page is chosen in order of precedence: a KEY_EVENT of "register"
	 * or "sign_in" overrides the default, and a pending login overrides both. For example,
	 * "register" with login "SUCCESS" and no integrate value opens ID_SIGNIN.
	 */
	private void initView() {
		setContentView(R.layout.asus_account_activity);
		if (mSelectedTab == ID_NOACTION)
			mSelectedTab = ID_STARTUP;
		Intent intent = getIntent();
		Bundle options = intent.getExtras();
		mContext = this;
		mTabAdapter = new TabsAdapter(this);

		if (options != null) {
			String event;
			event = options.getString("KEY_EVENT", null);
			if (event != null && event.length() > 0) {
				if (event.equals("register")) {
					mSelectedTab = ID_REGISTER;
				}
				if (event.equals("sign_in")) {
					mSelectedTab = ID_SIGNIN;
				}
			}
		}
		if (checkLoginStatus()) {
			mSelectedTab = ID_SIGNIN;
		}

		mTabAdapter.setup(mSelectedTab);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Consumes the flag once, so a later resume without a network still finishes.
		if (hasAlertDialog) {
			hasAlertDialog = false;
		} else if (checkWiFiNetwork()) {
			// Re-applies the stored page so the action bar Up state matches it.
			turnToPage(mSelectedTab);
			updateColorfulTextView();
		} else {
			finish();
		}
	}

	private int getStatusBarHeight() {
		Display defaultDisplay = getWindowManager().getDefaultDisplay();
		// The height is read only for the default display, or when no display is known; other
		// displays get 0.
		if (defaultDisplay == null || defaultDisplay.getDisplayId() == Display.DEFAULT_DISPLAY) {
			int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resId > 0) {
				return getResources().getDimensionPixelSize(resId);
			}
		}
		return 0;
	}

	private int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		// Resolves the theme's actionBarSize attribute to a dimension resource, then converts it
		// to pixels.
		getBaseContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
		return getResources().getDimensionPixelSize(tv.resourceId);
	}

	/**
	 * This is a helper class that maps the startup, register and login
	 * fragments onto the tabs of a TabHost.
	 */
	private class TabsAdapter implements TabHost.OnTabChangeListener {

		/**
		 * Key for the page position placed in each fragment's arguments.
		 */
		private static final String KEY_TAB_POSITION = "tab_position";

		private final Context mContext;
		private TabHost mTabHost;
		private Object action_bar_text;
		/**
		 * Indexed like mFragmentTags and mClss; setup fills one entry per tag.
		 */
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

		/**
		 * Each tag serves as both the tab id and the fragment tag, which lets onTabChanged find a
		 * page's fragment from the tab id it receives.
		 */
		private String[] mFragmentTags = new String[] { AsusStartupFragment.TAG,
				AsusRegisterFragment.TAG, AsusLoginFragment.TAG };
		Class<?> mClss[] = { AsusStartupFragment.class, AsusRegisterFragment.class,
				AsusLoginFragment.class };

		public TabsAdapter(Activity activity) {
			mContext = activity;
			mTabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		}

		final class TabInfo {
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(Class<?> _class, int pos) {
				clss = _class;
				args = new Bundle();
				args.putInt(KEY_TAB_POSITION, pos);
			}
		}

		/**
		 * Returns a new instance of the tab fragment at the given position.
		 */
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			// Builds a fresh fragment on each call, with arguments holding its position.
			return Fragment.instantiate(mContext, info.clss.getName(), info.args);
		}

		public void addTab(int position) {
			TabHost.TabSpec tab = mTabHost.newTabSpec(mFragmentTags[position]);
			Class<?> clss = mClss[position];
			// The indicator is an empty view, so the tab strip shows no labels. The content is
			// only a placeholder, because the visible page is the fragment placed in tabcontent.
			tab.setIndicator(new View(mContext));
			tab.setContent(new tabFactory(mContext));
			TabInfo info = new TabInfo(clss, position);
			mTabs.add(info);
			mTabHost.addTab(tab);
		}

		public void setup(int position) {
			// TabHost requires setup() before addTab when it is found with findViewById. The
			// listener is set before the tabs are added, so the first added tab already produces a
			// page.
			mTabHost.setup();
			mTabHost.setOnTabChangedListener(this);
			for (int i = 0; i < mFragmentTags.length; i++)
				addTab(i);
			// A position other than the three ids leaves the tab that TabHost selected while tabs
			// were being added.
			switch (position) {
			case ID_STARTUP:
				mTabHost.setCurrentTab(ID_STARTUP);
				break;
			case ID_REGISTER:
				mTabHost.setCurrentTab(ID_REGISTER);
				break;
			case ID_SIGNIN:
				mTabHost.setCurrentTab(ID_SIGNIN);
				break;
			}
		}

		@Override
		public void onTabChanged(String tabId) {
			// Detaches every existing page fragment, then shows the one whose tag equals tabId. On
			// its first visit that fragment is created and put into tabcontent; after that it is
			// reattached, so it keeps its state across switches.
			onPageSelected();
			Activity activity = (Activity) mContext;
			FragmentManager fm = activity.getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			for (int i = 0; i < mTabs.size(); i++) {
				String tag = mFragmentTags[i];
				Fragment f = fm.findFragmentByTag(tag);
				if (f != null) {
					ft.detach(f);
				}
				if (tabId.equals(tag)) {
					if (f == null) {
						f = getItem(i);
						ft.replace(android.R.id.tabcontent, f, tag);
					} else {
						ft.attach(f);
					}
				}
			}
			ft.commit();
		}

		public void onPageSelected() {
			// Keeps focus off the invisible tab indicators.
			mTabHost.getTabWidget().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}

		/**
		 * Records the page in mSelectedTab and shows Up only for register and sign-in. An unknown
		 * position keeps Up on and leaves mSelectedTab unchanged, but is still passed to
		 * setCurrentTab.
		 */
		public void turnToPage(int position) {
			ActionBar lActionbar = getActionBar();
			boolean upEnabled = true;
			switch (position) {
			case ID_STARTUP:
				upEnabled = false;
				mSelectedTab = ID_STARTUP;
				break;
			case ID_REGISTER:
				upEnabled = true;
				mSelectedTab = ID_REGISTER;
				break;
			case ID_SIGNIN:
				upEnabled = true;
				mSelectedTab = ID_SIGNIN;
				break;
			}
			if (lActionbar != null) {
				lActionbar.setDisplayHomeAsUpEnabled(upEnabled);
				lActionbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
				lActionbar.setDisplayShowHomeEnabled(false);
				lActionbar.show();
			}
			mTabHost.setCurrentTab(position);
		}

		public void onHomeAsUp() {
			Activity activity = (Activity) mContext;
			FragmentManager fm = activity.getFragmentManager();

			// Every page fragment is cast to AccountFragment. Only a visible one handles Up, and
			// the keyboard is then hidden from that fragment's window.
			for (int i = 0; i < mTabs.size(); i++) {
				String tag = mFragmentTags[i];
				AccountFragment f = (AccountFragment) fm.findFragmentByTag(tag);
				if (f != null && f.isVisible()) {
					f.onHomeAsUp();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(f.getView().getWindowToken(), 0);
				}
			}
		}

		public int getCurrentTab() {
			return mTabHost.getCurrentTab();
		}

		/**
		 * Supplies the zero-size empty view used as each tab's content.
		 */
		class tabFactory implements TabHost.TabContentFactory {

			private final Context mContext;

			public tabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

	}

	/**
	 * Back does not call the superclass. It goes to the visible fragment's onHomeAsUp, which by
	 * default returns to the startup page instead of closing the activity.
	 */
	@Override
	public void onBackPressed() {
		mTabAdapter.onHomeAsUp();
	}

}
