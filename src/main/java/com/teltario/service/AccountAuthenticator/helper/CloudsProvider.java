/*
 * Serves a content provider over a local SQLite database of clouds, relation, locale and actions
 * tables. uriMatcher routes each request by path. The available and exclude lists build SQL around
 * the device zone from getLocaleBySKU, then getNeededClouds keeps rows by whether the cloud's
 * package is installed at a high enough version, checked through isValidAccount, expectVersion and
 * getSubVersions. The action filter list returns actions whose cloud fails that same check. The
 * raw_sql path runs the selection as a query and uses its last segment as the table for insert,
 * update and delete, notifying observers of that uri when rows change.
 */
package com.teltario.service.AccountAuthenticator.helper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class CloudsProvider extends ContentProvider {

	private static final String AUTHORITY = "com.teltario.service.account.clouds";
	private static final String DB_NAME = "clouds.db";
	private static final String TAG = "CloudsProvider";

	private static final String PATH_AVAILABLE = "available";
	private static final String PATH_EXCLUDE = "exclude";

	private static final int CLOUDS_AVAILABLE = 0;
	private static final int CLOUDS_EXCLUDE = 1;

	private final String AWS_PACKAGE = "com.zallenor.asuswebstorage";

	private static final String PATH_ACTION_FILTEROUT = "action_filterout";
	private static final int ACTION_FILTEROUT = 2;
	
	private static final String PATH_RAWSQL = "raw_sql";
	private static final int RAW_SQL = 3;
	
	private static final String LOCALE_CN = "cn";
	private static final String LOCALE_JP = "jp";
	private static final String LOCALE_WW = "ww";


	/**
	 * Anything not added below matches as NO_MATCH, which every entry point turns into an
	 * IllegalArgumentException.
	 */
	protected static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		uriMatcher.addURI(AUTHORITY, PATH_AVAILABLE, CLOUDS_AVAILABLE);
		uriMatcher.addURI(AUTHORITY, PATH_EXCLUDE, CLOUDS_EXCLUDE);
		uriMatcher.addURI(AUTHORITY, PATH_ACTION_FILTEROUT, ACTION_FILTEROUT);
		// The "*" matches exactly one segment. Insert, delete and update use that segment as the
		// table name, while query ignores it and takes its SQL from selection.
		uriMatcher.addURI(AUTHORITY, PATH_RAWSQL+"/*", RAW_SQL);
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext(), DB_NAME);
		return true;
	}

	@Override
	public String getType(Uri uri) {
		int matchedCode = uriMatcher.match(uri);

		// Only the available path has a MIME type; exclude, action_filterout and raw_sql uris
		// throw here even though query accepts them.
		switch (matchedCode) {
		case CLOUDS_AVAILABLE:
			return "vnd.android.cursor.dir/" + DB_NAME;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor result;
		int matchedCode = uriMatcher.match(uri);

		switch (matchedCode) {
		case CLOUDS_AVAILABLE:
			result = getAvailableClouds();
			break;
		case CLOUDS_EXCLUDE:
			result = getExcludeClouds();
			break;
		case ACTION_FILTEROUT:
			result = getActionsFilteroutActions();
			break;
		case RAW_SQL:
			result = queryRawSql(selection);
			break;
		default:
			throw new IllegalArgumentException("unknown uri: " + uri);
		}

		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase database;
		String tableName = uri.getLastPathSegment();
		int matchedCode = uriMatcher.match(uri);
		
		switch (matchedCode) {
		case RAW_SQL:
			database = mOpenHelper.getWritableDatabase();
			// SQLiteDatabase.insert returns -1 on failure, so observers hear only of real inserts.
			// The given uri is returned either way, not one naming the new row.
			if (database.insert(tableName, null, values) > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		default:
			throw new IllegalArgumentException("unknown uri: " + uri);
		}
		
		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase database;
		String tableName = uri.getLastPathSegment();
		int matchedCode = uriMatcher.match(uri);
		int count = 0;
		
		switch (matchedCode) {
		case RAW_SQL:
			database = mOpenHelper.getWritableDatabase();
			// The count is also the return value; zero rows removed means no change notification.
			count = database.delete(tableName, selection, selectionArgs);
			if (count > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		default:
			throw new IllegalArgumentException("unknown uri: " + uri);
		}
		
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase database;
		String tableName = uri.getLastPathSegment();
		int matchedCode = uriMatcher.match(uri);
		int count = 0;

		switch (matchedCode) {
		case RAW_SQL:
			database = mOpenHelper.getWritableDatabase();
			count = database.update(tableName, values, selection, selectionArgs);
			if (count > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		default:
			throw new IllegalArgumentException("unknown uri: " + uri);
		}

		return count;
	}

	/*- ============================================================================================== -*/

	private Cursor getAvailableClouds() {
		final String locale = getLocaleBySKU();
		final Boolean id_userdebug = isUserDebug();
		// Rows with force_enabled=1 are kept whatever their zone. The rest need a relation row to
		// a locale whose zone matches. isUserDebug always returns false, so the zone clause is
		// always added, e.g. " where zone='cn'".
		final String szSql = " select "
				+ " [name],[account_type],[package],[version],[force_enabled] "
			+ " from clouds where force_enabled=1 OR "
			+ " id in (select [cloud_id] from [relation] "
				+ " where locale_id in (select [id] from [locale] "
				+ ((id_userdebug == true) ? "" : 
					(" where zone='" + locale + "'")
				)
			+ "))";
		
		return getNeededClouds(szSql, true);
	}

	private Cursor getExcludeClouds() {
		final String locale = getLocaleBySKU();
		final Boolean id_userdebug = isUserDebug();
		// The inner query lists relation rows whose locale is not of another zone. The outer keeps
		// clouds with no such row, so a cloud tied to the current zone is dropped.
		final String szSql = "select [name],[account_type],[package],[version],[force_enabled] " +
				" from clouds  where id not in (" +
				"select distinct [cloud_id] from [relation] " +
				"where locale_id not in (select [id] from locale where zone != '" + locale + "')" +
				") ";
		
		return getNeededClouds(szSql, false);
	}
	
	private Cursor queryRawSql(String sql) {
		// Runs the caller-supplied SQL as is.
		return mOpenHelper.getReadableDatabase().rawQuery(sql, null);
	}
	
	/**
	 * In available mode a row is kept when its app passes isValidAccount or is forced, and never
	 * for AWS_PACKAGE. In exclude mode, AWS_PACKAGE is kept when valid or forced, and any other
	 * package only when valid and not forced. Example: a valid, unforced non-AWS cloud appears in
	 * both lists.
	 */
	private Cursor getNeededClouds(String sql, Boolean available) {
		final Cursor cursor = mOpenHelper.getReadableDatabase().rawQuery(sql, null);
		MatrixCursor mc = null;
		// When the SQL returns no rows the result is null, not an empty cursor; when rows exist
		// but all are filtered out, an empty MatrixCursor is returned.
		if (cursor != null && cursor.getCount() > 0) {
			mc = new MatrixCursor(new String[] { "name", "account_type" });
			while (cursor.moveToNext()) {
				final String name = cursor.getString(cursor.getColumnIndex("name"));
				final String account_type = cursor.getString(cursor.getColumnIndex("account_type"));
				final String pack = cursor.getString(cursor.getColumnIndex("package"));
				final String version = cursor.getString(cursor.getColumnIndex("version"));
				// force_enabled is read as text and parsed, so a null or non-integer value throws
				// NumberFormatException and aborts the whole query.
				final Boolean force_enabled = (Integer.parseInt(cursor.getString(cursor.getColumnIndex("force_enabled"))) == 1);
				final Boolean en = isValidAccount(pack, version);
				Boolean add = false;
				if(available) {
					if((en == true || force_enabled) && (!AWS_PACKAGE.equals(pack))) {
						add = true;
					}
				}
				else {
					if(AWS_PACKAGE.equals(pack) ) {
						if(en == true || force_enabled) {
							add = true;
						}
					}
					else {
						if (!force_enabled && en == true) {
							add = true;
						}
					}
				}

				if (add) {
					mc.addRow(new Object[] { name, account_type });
				}
			}
		}
		// The source cursor is closed because only copied name and account_type values leave this
		// method.
		if (cursor != null) {
			cursor.close();
		}
		return mc;
	}

	/*- ============================================================================================== -*/
	
	private boolean isValidAccount(String pack, String expectVersion) {
		boolean value = false;
		// An empty package or version means no install is required, so the cloud counts as valid.
		if(TextUtils.isEmpty(pack) || TextUtils.isEmpty(expectVersion)) {
			value = true;
		}
		else {
			final PackageManager packageManager = getContext().getPackageManager();
			PackageInfo packInfo;
			try {
				packInfo = packageManager.getPackageInfo(pack, 0);
				final String packVersion = packInfo.versionName;
				return expectVersion(packVersion, expectVersion);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return value;
	}

	private Cursor getActionsFilteroutActions() {
		final Cursor cursor = mOpenHelper.getReadableDatabase().rawQuery(
				" select [intent],[package],[version],[name],[force_enabled] "
			+ " from actions join clouds on actions.cloud_id = clouds.id  ", null);
		
		MatrixCursor mc = null;
		final Boolean id_userdebug = isUserDebug();
		if (cursor != null && cursor.getCount() > 0) {
			mc = new MatrixCursor(new String[]{"intent", "name"});
			while (cursor.moveToNext()) {
				final String name = cursor.getString(cursor.getColumnIndex("name"));
				final String action = cursor.getString(cursor.getColumnIndex("intent"));
				final String pack = cursor.getString(cursor.getColumnIndex("package"));
				final String version = cursor.getString(cursor.getColumnIndex("version"));
				final Boolean force_enabled = (Integer.parseInt(cursor.getString(cursor.getColumnIndex("force_enabled"))) == 1);
				// An action is listed for filtering only when its cloud app fails the check and is
				// not forced. isUserDebug is always false, so that term never blocks a row.
				if(!isValidAccount(pack, version) && (id_userdebug == false) && (force_enabled == false)) {
					mc.addRow(new Object[]{action, name});
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		return mc;
	}
	
	/*- ============================================================================================== -*/
	/*- ============================== Version Comparison -*/
	
	private Boolean expectVersion(String actualV, String expectV) {
		// Every part equal: the installed version is the needed one, which is enough.
		boolean value = true;
		
		final int[] actual = getSubVersions(actualV);
		final int[] expect = getSubVersions(expectV);
		// A null part list, or a needed version with more parts than the installed one, fails: "2"
		// against needed "2.1" is false.
		if(actual == null || expect == null || expect.length > actual.length) {
			return false;
		}
		
		// Parts are compared left to right and the first difference decides. Installed "2.2.0"
		// against needed "2.1.9" is true at the second part, and "2.0.9" against "2.1" is false
		// there.
		for(int i=0; i<expect.length; i++) {
			if(actual[i] == expect[i]) {
				continue;
			}
			else if(actual[i]> expect[i]) {
				return true;
			}
			else {
				return false;
			}
		}

		return value;
	}
	
	private int[] getSubVersions(String version) {
		int[] subversion = null;
		if(!TextUtils.isEmpty(version)) {
			// "2.1.5" becomes [2, 1, 5]; an empty or null version returns null.
			final String[] codes = version.split("\\.");
			if(codes != null) {
				final int len = codes.length;
				subversion = new int[len];
				for(int i=0; i<len; i++) {
					// Only the leading digits count, so "3-beta" is 3 and a part without any is 0.
					final String digits = codes[i].replaceFirst("^(\\d*).*$", "$1");
					subversion[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
				}
			}
		}
		return subversion;
	}
	
	/*- ============================== Utilities -*/
	
	private Boolean isUserDebug() {
		// Always false, so every zone and filter-out condition in this provider applies
		// unconditionally.
		return false;
	}
	
	private String getLocaleBySKU() {
		// The product name is lowercased before matching: "CN_xyz" gives "cn", exactly
		// "k015_jp_kdi" gives "jp", and anything else falls back to "ww".
		final String sku = AsusSystemProperties.get("ro.product.name").toLowerCase();

		String locale;
		if (sku.startsWith("cn")) {
			locale = LOCALE_CN;
		}
		else if (sku.equals("k015_jp_kdi")) {
			locale = LOCALE_JP;
		}
		else {
			locale = LOCALE_WW;
		}
		return locale;
	}
}
