/*
 * Builds and seeds a small SQLite catalogue: a clouds table, intent actions keyed by cloud id,
 * locale zones, and a relation table linking cloud ids to locale ids. SQLiteOpenHelper calls
 * onCreate for a new file, and onUpgrade or onDowngrade when the stored version differs from
 * DATABASE_VERSION. Both version-change paths drop all four tables and rebuild them from the same
 * fixed rows, so nothing written since survives. Because the rows live only in createDataBase,
 * existing databases see edited rows only after DATABASE_VERSION changes.
 */
package com.teltario.service.AccountAuthenticator.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private final String TAG = "ASUSAccount";
	/**
	 * Passed to the superclass as the schema version; changing it in either direction triggers a
	 * full drop and rebuild.
	 */
	private static final int DATABASE_VERSION = 20140402;
	private final String mSqlCreate = "createDB.sql";
	private Context mContext;
	/**
	 * DBName picks the database file; the null factory gives default cursors.
	 */
	public DatabaseHelper(Context context, String DBName) {
		super(context, DBName, null, DATABASE_VERSION);
		
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls onCreate only when the file's version is 0, so this logs 0.
		Log.w(TAG, "create database "+" oldVersion= "+db.getVersion());
		// execSQL failures are runtime SQLExceptions, so only the declared IOException is caught
		// here.
		try {
			createDataBase(db);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		try {
			// Dropping first is required because the CREATE TABLE statements have no IF NOT EXISTS
			// and would fail on existing tables.
			cleanDatabase(db);
			createDataBase(db);
		} catch (IOException e) {
			// Wrapping in Error aborts opening the database instead of continuing with a
			// half-built schema.
			throw new Error("Error onUpgrade database");
		}
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
		Log.w(TAG, "onDowngrade database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		try {
			cleanDatabase(db);
			createDataBase(db);
		} catch (IOException e) {
			throw new Error("Error onDowngrade database");
		}
	}

	/**
	 * Runs four CREATE and INSERT pairs in order; each INSERT must follow its own CREATE.
	 */
	private void createDataBase(SQLiteDatabase db) throws IOException {
		// force_enabled defaults to 1, but every seeded row supplies 0 explicitly.
		String clouds = "CREATE TABLE [clouds] ( [id] INT, [name] TEXT, [account_type] TEXT, [package] TEXT, [version] TEXT, [force_enabled] BOOLEAN NOT NULL DEFAULT 1);";
		// The VALUES rows fill all six columns by position: id, name, account_type, package,
		// version, force_enabled; NULL marks rows with no package or version.
		String clouds_insert= "INSERT INTO [clouds] VALUES"
				+ "(2,'homecloud','com.teltario.account.asusservice','com.teltario.service.cloudstorage','1.2',0),"
				+ "(6,'baidu','com.asus.account.baidupcs',NULL,NULL,0),"
				+ "(7,'aucloud','com.asus.account.aucloud',NULL,NULL,0),"
				+ "(1,'webstorage','com.asus.account.asusservice',NULL,NULL,0),"
				+ "(5,'dropbox','com.dropbox.android.account',NULL,NULL,0),"
				+ "(4,'onedrive','com.asus.account.skydriver',NULL,NULL,0),"
				+ "(3,'googledrive','com.google',NULL,NULL,0),"
				+ "(8,'officalAWS','com.teltario.account.webstorage','com.zallenor.asuswebstorage','2.1.3',0)";
		
		
		// Only clouds 8 and 2 get an intent row; other ids have no action.
		String actions = "CREATE TABLE [actions] ( [cloud_id] INT,  [intent] TEXT);";
		String actions_insert = "INSERT INTO [actions] VALUES"
				+ "(8,'com.zallenor.asuswebstorage.awsaccountsetting'),"
				+ "(2,'com.teltario.service.cloudstorage.autoupload.AutoUpdateSetting');";
		
		String locale = "CREATE TABLE [locale] ("
		  				+ "  [id] INT,"
		  				+ "   [zone] CHAR);";
		String locale_insert= "INSERT INTO [locale] VALUES"
				+ "(1,'ww'),"
				+ "(2,'cn'),"
				+ "(3,'jp')";
		
		// Ids are stored as quoted strings; for example ('6','2',...) links cloud 6 to locale 2,
		// 'cn'.
		String relation = "CREATE TABLE [relation] ("
				+ "  [cloud_id] CHAR,"
				+ "   [locale_id] CHAR,"
				+ "   [comment] TEXT);";
		String relation_insert="INSERT INTO [relation] VALUES"
				+ "('1','1','aws-ww'),"
				+ "('1','2','aws-cn'),"
				+ "('1','3','aws-jp'),"
				+ "('2','1','aae-ww'),"
				+ "('2','2','aaw-cn'),"
				+ "('2','3','aae-jp'),"
				+ "('3','1','google-ww'),"
				+ "('3','3','google-jp'),"
				+ "('4','1','skydrive-ww'),"
				+ "('4','2','skydrive-cn'),"
				+ "('4','3','skydrive-jp'),"
				+ "('5','1','dropbox-ww'),"
				+ "('5','2','dropbox-cn'),"
				+ "('5','3','dropbox-jp'),"
				+ "('6','2','baidu-cn'),"
				+ "('7','3','auCloud-jp')";

		
		db.execSQL(clouds);
		db.execSQL(clouds_insert);
		
		db.execSQL(actions);
		db.execSQL(actions_insert);
		
		db.execSQL(locale);
		db.execSQL(locale_insert);
		
		db.execSQL(relation);
		db.execSQL(relation_insert);
		
	}
	
	/**
	 * IF EXISTS keeps the drop from failing when a table was never created.
	 */
	private void cleanDatabase(SQLiteDatabase db) throws IOException {
		db.execSQL("DROP TABLE IF EXISTS [clouds];");
		db.execSQL("DROP TABLE IF EXISTS [actions];");
		db.execSQL("DROP TABLE IF EXISTS [locale];");
		db.execSQL("DROP TABLE IF EXISTS [relation];");
	}

}
