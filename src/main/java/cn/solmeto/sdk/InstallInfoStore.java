/*
 * SQLite-backed singleton holding one row per package in install_info. insert writes a record,
 * updateState and markInstallReported each change one column of a package's row, and the queries
 * rebuild InstallInfo objects newest first. Every call goes through one SQLiteOpenHelper on the
 * application context and runs on the calling thread.
 */
package cn.solmeto.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The download records, one per package: used for duplicate checks, the download state and the
 * install report.
 */
public class InstallInfoStore {
	private static final String TABLE = "install_info";
	/**
	 * Created lazily by getInstance on the application context, so it outlives any single
	 * activity.
	 */
	static InstallInfoStore instance = null;
	final SQLiteOpenHelper helper;

	private InstallInfoStore(Context context) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "lmmob_install.db", null, 1) {
			public void onCreate(SQLiteDatabase db) {
				// package_name is UNIQUE, so a second row for the same package is refused;
				// reported starts at 0.
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT UNIQUE,"
						+ " url TEXT, display_name TEXT, save_path TEXT, file_name TEXT, report_url TEXT, ad_unit_id TEXT,"
						+ " request_action TEXT, state INTEGER, reported INTEGER DEFAULT 0)");
			}

			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized InstallInfoStore getInstance(Context context) {
		if (instance == null) {
			instance = new InstallInfoStore(context);
		}
		return instance;
	}

	public void insert(InstallInfo info) {
		ContentValues values = new ContentValues();
		values.put("package_name", info.getPackageName());
		values.put("url", info.getUrl());
		values.put("display_name", info.getDisplayName());
		values.put("save_path", info.getSavePath());
		values.put("file_name", info.getFileName());
		values.put("report_url", info.getReportUrl());
		values.put("ad_unit_id", info.getAdUnitId());
		values.put("request_action", info.getRequestAction());
		values.put("state", info.getState());
		// SQLiteDatabase.insert returns -1 instead of throwing when the package already exists, so
		// a duplicate leaves the earlier row as it was.
		helper.getWritableDatabase().insert(TABLE, null, values);
	}

	/** The record of the package, or null. */
	public InstallInfo queryByPackageName(String packageName) {
		List list = query("package_name=?", new String[] { packageName }, null);
		// The unique package name means at most one row, so get(0) is that row.
		return list.isEmpty() ? null : (InstallInfo) list.get(0);
	}

	/** The newest records, at most count. */
	public List queryRecent(int count) {
		// The limit is passed as text, for example 5 becomes "5"; ordering by _id DESC makes these
		// the newest rows.
		return query(null, null, String.valueOf(count));
	}

	/** Sets the state of the package's record (4 download failed, 5 installed). */
	public void updateState(String packageName, int state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		// A package with no row updates nothing, and no error is raised.
		helper.getWritableDatabase().update(TABLE, values, "package_name=?", new String[] { packageName });
	}

	/**
	 * Sets reported to 1; query does not read that column back, so InstallInfo does not carry it.
	 */
	public void markInstallReported(String packageName) {
		ContentValues values = new ContentValues();
		values.put("reported", 1);
		helper.getWritableDatabase().update(TABLE, values, "package_name=?", new String[] { packageName });
	}

	/**
	 * A null selection returns all rows and a null limit means no limit. The reads below use the
	 * projection's column order, so both must change together.
	 */
	private List query(String selection, String[] args, String limit) {
		List list = new ArrayList();
		Cursor c = helper.getReadableDatabase().query(TABLE, new String[] { "package_name", "url", "display_name",
				"save_path", "file_name", "report_url", "ad_unit_id", "request_action", "state" }, selection, args,
				null, null, "_id DESC", limit);
		try {
			while (c.moveToNext()) {
				InstallInfo info = new InstallInfo();
				info.setPackageName(c.getString(0));
				info.setUrl(c.getString(1));
				info.setDisplayName(c.getString(2));
				info.setSavePath(c.getString(3));
				info.setFileName(c.getString(4));
				info.setReportUrl(c.getString(5));
				info.setAdUnitId(c.getString(6));
				info.setRequestAction(c.getString(7));
				info.setState(c.getInt(8));
				list.add(info);
			}
		} finally {
			// Closes the cursor even if a read throws.
			c.close();
		}
		return list;
	}
}
