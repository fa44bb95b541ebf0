/*
 * Queries the clouds content provider through the ContentResolver, as another app would, and
 * checks which cloud names each path returns. The SKU is changed with ShadowSystemProperties and
 * app versions with the shadow package manager. Every later query sees these changes, so the
 * expected lists depend on the order of steps within a test. The raw_sql paths reach the
 * provider's tables directly, and the test checks that edits there change the computed available
 * and exclude lists. Unknown paths, and writes to computed paths, throw IllegalArgumentException.
 */
package com.teltario.service.AccountAuthenticator.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** Other apps ask the clouds provider, as the manifest registers it, which clouds this device offers. */
@RunWith(RobolectricTestRunner.class)
public class CloudsProviderTest {
	/**
	 * The authority the manifest registers; if no provider answers it, query returns no rows and
	 * every list assertion fails.
	 */
	static final Uri CLOUDS = Uri.parse("content://com.teltario.service.account.clouds");

	ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/** The first column of each row that path answers, with sql as the selection. */
	List<String> query(String path, String sql) {
		List<String> rows = new ArrayList<>();
		// Projection, selection arguments and sort order are null; these tests pass sql only on
		// raw_sql paths.
		Cursor cursor = resolver.query(Uri.withAppendedPath(CLOUDS, path), null, sql, null, null);
		// A null cursor gives an empty list, so no answer and an empty answer look the same here.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Only column 0 is kept, in the provider's row order, which the list assertions
				// compare exactly.
				rows.add(cursor.getString(0));
			}
			cursor.close();
		}
		return rows;
	}

	List<String> query(String path) {
		return query(path, null);
	}

	void install(String packageName, String versionName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = versionName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void availableAndExcludedCloudsFollowTheSkuLocale() {
		// Robolectric's ro.product.name is neither a cn nor the jp SKU: worldwide
		assertEquals(Arrays.asList("webstorage", "dropbox", "onedrive", "googledrive"), query("available"));
		assertEquals(Arrays.asList("baidu", "aucloud"), query("exclude"));

		// An override lasts for the rest of the test, so each block below sees the SKU set just
		// before it.
		ShadowSystemProperties.override("ro.product.name", "CN_Z00");
		assertEquals(Arrays.asList("baidu", "webstorage", "dropbox", "onedrive"), query("available"));
		assertEquals(Arrays.asList("aucloud", "googledrive"), query("exclude"));

		ShadowSystemProperties.override("ro.product.name", "K015_JP_KDI");
		assertEquals(Arrays.asList("aucloud", "webstorage", "dropbox", "onedrive", "googledrive"), query("available"));
		assertEquals(Arrays.asList("baidu"), query("exclude"));

		// The last SKU override is still in effect; the account_type column is read by name, so
		// column order does not matter.
		Cursor cursor = resolver.query(Uri.withAppendedPath(CLOUDS, "available"), null, null, null, null);
		cursor.moveToFirst();
		assertEquals("com.asus.account.aucloud", cursor.getString(cursor.getColumnIndex("account_type")));
		cursor.close();
	}

	@Test
	public void installedAppsOfTheNeededVersionEnableTheirCloudsAndActions() {
		// With neither app installed, both actions are filtered out.
		assertEquals(Arrays.asList("com.zallenor.asuswebstorage.awsaccountsetting",
				"com.teltario.service.cloudstorage.autoupload.AutoUpdateSetting"), query("action_filterout"));

		// versions compare part by part as numbers: 1.10 is past 1.2, 2.1.2 is short of 2.1.3
		install("com.teltario.service.cloudstorage", "1.10");
		// 2.1.2 is short of the needed version, so only the web storage action stays filtered,
		// while cloud storage 1.10 adds homecloud.
		install("com.zallenor.asuswebstorage", "2.1.2");
		assertEquals(Arrays.asList("homecloud", "webstorage", "dropbox", "onedrive", "googledrive"), query("available"));
		assertEquals(Arrays.asList("baidu", "aucloud"), query("exclude"));
		assertEquals(Arrays.asList("com.zallenor.asuswebstorage.awsaccountsetting"), query("action_filterout"));

		// the web storage app, once new enough, is listed among the excluded, never the available
		install("com.zallenor.asuswebstorage", "2.1.4");
		// Once the web storage app is new enough, a third name joins exclude and action_filterout
		// becomes empty.
		assertEquals(Arrays.asList("baidu", "aucloud", "officalAWS"), query("exclude"));
		assertEquals(Arrays.asList("homecloud", "webstorage", "dropbox", "onedrive", "googledrive"), query("available"));
		assertEquals(Arrays.asList(), query("action_filterout"));

		// the needed version itself is enough, and a suffix after a part's number is left out
		install("com.teltario.service.cloudstorage", "1.2");
		install("com.zallenor.asuswebstorage", "2.1.3-beta");
		assertEquals(Arrays.asList("homecloud", "webstorage", "dropbox", "onedrive", "googledrive"), query("available"));
		assertEquals(Arrays.asList("baidu", "aucloud", "officalAWS"), query("exclude"));
	}

	@Test
	public void rawSqlQueriesAndChangesTheTables() {
		Uri clouds = Uri.withAppendedPath(CLOUDS, "raw_sql/clouds");
		Uri relation = Uri.withAppendedPath(CLOUDS, "raw_sql/relation");
		// The clouds table is read directly; at first no cloud is forced.
		String forced = "select name from clouds where force_enabled = 1";
		assertEquals(Arrays.asList(), query("raw_sql/clouds", forced));

		ContentValues force = new ContentValues();
		force.put("force_enabled", 1);
		// update returns the number of rows changed, and one row has that name.
		assertEquals(1, resolver.update(clouds, force, "name = ?", new String[] { "aucloud" }));
		assertEquals(Arrays.asList("aucloud"), query("raw_sql/clouds", forced));

		ContentValues cloud = new ContentValues();
		// The new row's id is chosen by the test, and the relation row below refers to it by the
		// same value.
		cloud.put("id", 9);
		cloud.put("name", "box");
		cloud.put("account_type", "com.example.box");
		cloud.put("force_enabled", 0);
		resolver.insert(clouds, cloud);
		ContentValues ww = new ContentValues();
		ww.put("cloud_id", "9");
		ww.put("locale_id", "1");
		// The relation row ties the new cloud to a locale, after which it is listed as available
		// under the default SKU.
		resolver.insert(relation, ww);
		// Three relation rows match and are deleted.
		assertEquals(3, resolver.delete(relation, "cloud_id = ?", new String[] { "5" }));

		// The computed lists reflect all the edits. The forced cloud now shows as available, the
		// new cloud is added at the end, and a cloud that lost its relation rows moves to exclude.
		assertEquals(Arrays.asList("aucloud", "webstorage", "onedrive", "googledrive", "box"), query("available"));
		assertEquals(Arrays.asList("baidu", "dropbox"), query("exclude"));

		// Final locals, so the lambdas below can capture them.
		final Uri unknown = Uri.withAppendedPath(CLOUDS, "unknown");
		final Uri available = Uri.withAppendedPath(CLOUDS, "available");
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
		// Computed paths accept no writes: insert, update and delete all throw.
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(available, cloud));
		assertThrows(IllegalArgumentException.class, () -> resolver.update(available, force, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.delete(available, null, null));
	}
}
