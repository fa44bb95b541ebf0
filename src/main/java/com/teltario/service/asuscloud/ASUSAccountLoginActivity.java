/*
 * Account-authenticator screen that shows one of three fragment pages (startup, register, sign-in)
 * inside a TabHost whose tab views are empty, so the tabs only switch pages. onCreate finishes at
 * once when an account of the service type already exists and the REFRESH extra is not true;
 * otherwise initView picks the start page from saved state or the intent's KEY_EVENT and builds
 * the tabs. onResume then shows that page through turnToPage and sizes the coloured header, or
 * finishes if the device is offline. Fragments switch pages through the AsusLoginProxy method
 * turnToPage, and both back and home-as-up go to the visible fragment; mSelectedTab is the state
 * the activity and TabsAdapter share.
 */
package com.teltario.service.asuscloud;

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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.service.AccountAuthenticator.R;
import com.teltario.service.AccountAuthenticator.helper.TokenUtils;
import com.teltario.service.asuscloud.client.AccountFragment;
import com.teltario.service.asuscloud.client.AsusLoginFragment;
import com.teltario.service.asuscloud.client.AsusLoginProxy;
import com.teltario.service.asuscloud.client.AsusRegisterFragment;
import com.teltario.service.asuscloud.client.AsusStartupFragment;

import java.util.ArrayList;

public class ASUSAccountLoginActivity extends AccountAuthenticatorActivity implements AsusLoginProxy {

	private static final String TAG = ASUSAccountLoginActivity.class.getSimpleName();

	/**
	 * Bundle key under which onSaveInstanceState stores the TabHost's current tab; onCreate reads
	 * it back.
	 */
	private static final String KEY_SELECTED_TAB = "selected_tab";

	private TabsAdapter mTabAdapter;

	private Context mContext;

	/**
	 * The page IDs double as TabHost tab indices, because setup adds the tabs in order 0, 1, 2.
	 */
	public final int ID_NOACTION = -1;
	public final int ID_STARTUP = 0;
	public final int ID_REGISTER = 1;
	public final int ID_SIGNIN = 2;

	/**
	 * Page that onResume turns to; it is set from saved state, from the intent's KEY_EVENT, or by
	 * turnToPage.
	 */
	private int mSelectedTab = ID_NOACTION;

	/**
	 * Set when repyLogin shows the no-network dialog, so that the next onResume skips its offline
	 * finish and page turn once and clears the flag.
	 */
	private boolean hasAlertDialog = false;
	private String mAuthTokenLable;
	
	public String getmAuthTokenLable() {
		return mAuthTokenLable;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ID_NOACTION means no tab was saved.
		if (savedInstanceState != null)
			mSelectedTab = savedInstanceState.getInt(KEY_SELECTED_TAB, ID_NOACTION);

		TokenUtils.setRotatable(this, this.getResources().getBoolean(R.bool.ratatable));
		AccountManager mAccountManager = AccountManager.get(this);
		
		Intent i = getIntent();
		// Null when the intent has no such extra; getmAuthTokenLable returns whatever was stored
		// here.
		mAuthTokenLable = i.getStringExtra("authTokenLabelKey");
		
		// This literal must stay equal to ConstantValue.ASUS_SERVICE_ACCOUNT_TYPE for the
		// one-account check to find existing accounts.
		Account[] accounts = mAccountManager.getAccountsByType("com.teltario.account.asusservice");
		boolean refresh = i.getBooleanExtra("REFRESH", false);
		
		// Only one account is allowed: an existing account closes the screen with a toast unless
		// REFRESH is true. The toast still shows, because finish only asks for the activity to
		// end.
		if (accounts != null && accounts.length > 0 && !refresh) {
			finish();
			Toast.makeText(this, this.getResources().getString(R.string.asus_account_only_one_alert) ,Toast.LENGTH_LONG).show();
		} else {
			initView();
			// Runs after initView, so the no-network dialog appears over the built layout.
			repyLogin();
		}
	}

	private void repyLogin() {
		if (!checkWiFiNetwork()) {
			View v = View.inflate(ASUSAccountLoginActivity.this, R.layout.alert_dialog, null);
			TokenUtils.alertWiFiDialog(ASUSAccountLoginActivity.this, v, getString(R.string.no_network));
			hasAlertDialog = true;
		}
	}

	//Already connect to the network?
	private boolean checkWiFiNetwork() {
		boolean ret = false;

		ConnectivityManager CM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = CM.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, and a connection
		// that is still connecting counts as online.
		if (info != null && info.isConnectedOrConnecting()) {
			ret = true;
		}

		return ret;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		Log.d(TAG, "onPostCreate");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the tab actually shown, not mSelectedTab, so a recreated screen restores the
		// visible page.
		outState.putInt(KEY_SELECTED_TAB, mTabAdapter.getCurrentTab());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up is sent to the visible fragment, the same as the back key.
			mTabAdapter.onHomeAsUp();
			res = true;
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}

		return res;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Drives the TabHost as a page switcher. Each tab tag is also the tag of its fragment, and
	 * onTabChanged attaches only the fragment whose tag matches.
	 */
	private class TabsAdapter implements TabHost.OnTabChangeListener {
		private static final String KEY_TAB_POSITION = "tab_position";

		private final Context mContext;
		private TabHost mTabHost;
		private Object action_bar_text;
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabsAdapter.TabInfo>();
		/**
		 * Parallel arrays indexed by page ID: the tag and fragment class at index i belong to the
		 * same page.
		 */
		private String mFragmentTags[] = { AsusStartupFragment.TAG, AsusRegisterFragment.TAG, AsusLoginFragment.TAG };
		Class<?> mClss[] = new Class<?>[] { AsusStartupFragment.class, AsusRegisterFragment.class, AsusLoginFragment.class };

		final class TabInfo {
			private final Class<?> clss;
			private final Bundle args;

			/**
			 * The position is passed to the fragment as an argument when it is created.
			 */
			TabInfo(Class<?> _class, int position) {
				clss = _class;
				args = new Bundle();
				args.putInt(KEY_TAB_POSITION, position);
			}
		}

		/**
		 * Returns an empty view with zero minimum size, because the real page content is the
		 * fragment placed in tabcontent.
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

		public TabsAdapter(Activity activity) {
			mContext = activity;
			mTabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		}

		/**
		 * Creates a fresh fragment on every call; onTabChanged calls it only when no fragment with
		 * that tag exists yet.
		 */
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			return Fragment.instantiate(mContext, info.clss.getName(), info.args);
		}

		public void addTab(int position) {
			TabHost.TabSpec tab = mTabHost.newTabSpec(mFragmentTags[position]);
			Class<?> clss = mClss[position];
			tab.setIndicator(new View(mContext));
			tab.setContent(new tabFactory(mContext));

			TabInfo info = new TabInfo(clss, position);
			mTabs.add(info);
			mTabHost.addTab(tab);
		}

		public void setup(int pageId) {
			// TabHost.setup must run before any tab is added. The listener is set before addTab so
			// that tab changes made while tabs are added also reach onTabChanged.
			mTabHost.setup();
			mTabHost.setOnTabChangedListener(this);
			for (int i = 0; i < mFragmentTags.length; i++) {
				addTab(i);
			}

			// A pageId outside 0..2 leaves the current tab as the TabHost set it. For example,
			// pageId 2 selects the sign-in tab, whose tag onTabChanged then matches.
			switch (pageId) {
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
			onPageSelected();

			Activity hostActivity = (Activity) mContext;
			FragmentManager fm = hostActivity.getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			// Every existing page fragment is detached, then only the one matching tabId is
			// re-attached or created and put into tabcontent, so at most one page has a view.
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
			// Keeps focus out of the empty tab indicators, which are never meant to be used.
			mTabHost.getTabWidget().setDescendantFocusability(TabWidget.FOCUS_BLOCK_DESCENDANTS);
		}

		public void turnToPage(int pageId) {
			ActionBar actionBar = getActionBar();
			boolean showHomeAsUp = true;
			// The startup page hides the up arrow and the two other pages show it. Recording
			// mSelectedTab here lets onResume return to the same page.
			switch (pageId) {
			case ID_STARTUP:
				showHomeAsUp = false;
				mSelectedTab = ID_STARTUP;
				break;

			case ID_REGISTER:
				showHomeAsUp = true;
				mSelectedTab = ID_REGISTER;
				break;

			case ID_SIGNIN:
				showHomeAsUp = true;
				mSelectedTab = ID_SIGNIN;
				break;
			}

			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp); // set show
																	// home as
																	// up or not
				actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
				actionBar.setDisplayShowHomeEnabled(false);

				actionBar.show();
			}

			mTabHost.setCurrentTab(pageId);
		}

		public void onHomeAsUp() {
			Activity hostActivity = (Activity) mContext;
			FragmentManager fm = hostActivity.getFragmentManager();
			for (int i = 0; i < mTabs.size(); i++) {
				String tag = mFragmentTags[i];
				// The cast requires all three page fragment classes to extend AccountFragment.
				AccountFragment f = (AccountFragment) fm.findFragmentByTag(tag);
				if (f != null && f.isVisible()) {
					f.onHomeAsUp();

					/*
					 * While tap action bar, need to hide keypad, \ The keypad
					 * end with activity, not the back stack in the fragement.
					 * \
					 */
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard belongs to the activity window, so it is hidden through the
					// fragment view's window token after the fragment handles up.
					imm.hideSoftInputFromWindow(f.getView().getWindowToken(), 0);
				}
			}
		}

		public int getCurrentTab() {
			return mTabHost.getCurrentTab();
		}
	}

	@Override
	public void turnToPage(int pageId) {
		mTabAdapter.turnToPage(pageId);
	}

	@SuppressLint("ResourceAsColor")
	private void updateColorfulTextView() {
		final TextView textViewColorful = (TextView) findViewById(R.id.textViewColorful);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			textViewColorful.setVisibility(View.GONE);
		} else {

			int statusH = getStatusBarHeight();
			int actionbarH = getActionBarHeight();

			textViewColorful.setHeight(statusH + actionbarH);
			textViewColorful.setBackgroundColor(mContext.getResources().getColor(R.color.theme_color));
		}
	}

	private void initView() {
		setContentView(R.layout.asus_account_activity);

		// ID_NOACTION means no tab was restored, so the startup page is used. A KEY_EVENT of "register"
		// or "sign_in" overrides even a restored tab, because the intent still carries it
		// after recreation. Any other value keeps the current choice.
		if (mSelectedTab == ID_NOACTION) {
			mSelectedTab = ID_STARTUP;
		}

		Intent intent = this.getIntent();
		Bundle options = intent.getExtras();

		// mContext is first set here, and updateColorfulTextView depends on it, so onResume must
		// not reach that call before initView.
		mContext = this;
		mTabAdapter = new TabsAdapter(this);
		if (options != null) {
			String event = options.getString("KEY_EVENT", null);
			if (event != null && event.length() > 0) {
				if (event.equals("register")) {
					mSelectedTab = ID_REGISTER;
				}
				if (event.equals("sign_in")) {
					mSelectedTab = ID_SIGNIN;
				}
			}
		}

		mTabAdapter.setup(mSelectedTab);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume after the no-network dialog only clears the flag; later resumes with no
		// network close the screen.
		if (hasAlertDialog)
			hasAlertDialog = false;
		else {
			if(!checkWiFiNetwork()){
				finish();
				return;
			}
			turnToPage(mSelectedTab);
			updateColorfulTextView();
		}
	}

	private int getStatusBarHeight() {
		int result = 0;
		Display display = getWindowManager().getDefaultDisplay();

		// Only the default display has a status bar
		if (display == null || display.getDisplayId() == Display.DEFAULT_DISPLAY) {
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = getResources().getDimensionPixelSize(resourceId);
			}
		}

		return result;
	}

	private int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		// Resolves the theme's actionBarSize attribute to a dimension resource, then converts that
		// to pixels.
		getBaseContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
		return getResources().getDimensionPixelSize(tv.resourceId);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key never finishes the activity on its own; the visible
		// fragment decides what back does.
		mTabAdapter.onHomeAsUp();
	}

}
