/*
 * An SQLite helper for a database named scan_result at version 3. It keeps scan verdicts in
 * scan_info and whitelisted package names in white_list. onCreate builds both tables, and
 * onUpgrade drops and rebuilds them, so raising the version throws away all stored rows.
 * toContentValues and cursorToAppInfo map AppInfo fields to columns and back, and the insert and
 * query methods use them. Callers such as AVLNotificationManager create an instance, write, and
 * then call close.
 */
package com.cyroza.engine.security;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ScanResult extends SQLiteOpenHelper
{
	public ScanResult(Context context)
	{
		// Raising this version number makes onUpgrade run, and onUpgrade deletes both tables and
		// their contents.
		super(context, "scan_result", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// scan_path is the primary key, so two rows cannot share a path. A second insert with the
		// same path makes db.insert return -1 and add no row.
		String InfoDB = 
				"CREATE TABLE scan_info ( " +
				"_id INTEGER," +
				"scan_path TEXT primary key," +
				"level INTEGER ," +
				"issystem INTEGER ," +
				"v_name TEXT," +
				"v_description TEXT," +
				"pkg_name TEXT," +
				"app_name TEXT," +
				" app_vc INTEGER,"+
				"app_version TEXT," +
				"create_time FLOAT," +
				"app_describe TEXT," +
				"app_white INTEGER," +
				"LastUpdateTime FLOAT," +
				"app_icon BLOB " +
				");";
		String WhiteList = 
				"CREATE TABLE white_list ( " +
				"pkg_name TEXT primary key " +
				");";
		db.execSQL(InfoDB);
		db.execSQL(WhiteList);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if(newVersion>oldVersion)
		{
			String DelInfoDB=
					"DROP TABLE IF EXISTS scan_info";
			String DelWhiteList=
					"DROP TABLE IF EXISTS white_list";
			String InfoDB = 
					"CREATE TABLE scan_info ( " +
					"_id INTEGER," +
					"scan_path TEXT primary key," +
					"level INTEGER ," +
					"issystem INTEGER ," +
					"v_name TEXT," +
					"v_description TEXT," +
					"pkg_name TEXT," +
					"app_name TEXT," +
					" app_vc INTEGER,"+
					"app_version TEXT," +
					"create_time FLOAT," +
					"app_describe TEXT," +
					"app_white INTEGER," +
					"LastUpdateTime FLOAT," +
					"app_icon BLOB " +
					");";
			String WhiteList = 
					"CREATE TABLE white_list ( " +
					"pkg_name TEXT primary key " +
					");";
			// The drops come first so that the CREATE TABLE statements do not fail on tables that
			// already exist.
			db.execSQL(DelInfoDB);
			db.execSQL(DelWhiteList);
			db.execSQL(InfoDB);
			db.execSQL(WhiteList);
		}
		
	}

	/**
	 * Returns one AppInfo per scan_info row, in the order the query gives them; the list is empty
	 * when the table is empty.
	 */
	public List getAllAppInfos()
	{
		List<AppInfo> list = new ArrayList<AppInfo>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("scan_info", null, null, null, null, null, null);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				list.add(cursorToAppInfo(cursor));
			}
			cursor.close();
		}
		return list;
	}

	public List getWhiteList()
	{
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("white_list", null, null, null, null, null, null);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				String packageName = cursor.getString(cursor.getColumnIndex("pkg_name"));
				// Rows with a null pkg_name are skipped, so the list can be shorter than the
				// table.
				if (packageName != null)
				{
					list.add(packageName);
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Every element must be an AppInfo, or the cast throws and the transaction rolls back. A row
	 * that insert rejects, such as a duplicate scan_path, does not stop the loop, because insert
	 * returns -1 instead of throwing.
	 */
	public void insertAppInfos(List list)
	{

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try
		{
			for (Object o : list)
			{
				AppInfo info = (AppInfo) o;
				ContentValues v = toContentValues(info);
				db.insert("scan_info", null, v);
			}
			db.setTransactionSuccessful();
		} finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Replaces the whole table: it deletes every row and then inserts the list. The delete is not
	 * part of the insert transaction, so if the inserts roll back, the table is left empty.
	 */
	public void InsertFromEng(List list)
	{
		SQLiteDatabase db = getReadableDatabase();
		db.delete("scan_info", null, null);
		insertAppInfos(list);
	}
	
	public long Insert(AppInfo info)
	{
		SQLiteDatabase db = getWritableDatabase();
		// Deleting by package name first keeps one row per package. An updated app whose APK path
		// changed still replaces its old row. The method returns the new row id, or -1 if the
		// insert fails.
		db.delete("scan_info", "pkg_name=?", new String[] { String.valueOf(info.getPackageName()) });
		ContentValues v = toContentValues(info);
		return db.insert("scan_info", null, v);
	}

	public long InsertWhiteList(String packageName)
	{
		long rowId = 0;
		SQLiteDatabase db = getWritableDatabase();
		// Checks for the name first, so a name that is already listed returns 0. A new name
		// returns its row id, and a failed insert returns -1.
		Cursor cursor = db.query("white_list", null, "pkg_name=?", new String[] { String.valueOf(packageName) }, null, null, null);

		if (cursor == null || !cursor.moveToNext())
		{
			ContentValues v = new ContentValues();
			v.put("pkg_name", packageName);
			rowId = db.insert("white_list", null, v);
			if (cursor != null) cursor.close();
		} else
		{
			cursor.close();
		}

		return rowId;

	}

	public int removeFromWhiteList(String packageName)
	{
		SQLiteDatabase db = getReadableDatabase();
		// Returns the number of rows deleted, which is 0 when the package was not listed.
		return db.delete("white_list", "pkg_name=?", new String[] { String.valueOf(packageName) });
	}

	@Override
	public synchronized void close()
	{
		super.close();
	}

	public ContentValues toContentValues(AppInfo info)
	{
		// A null AppInfo gives null rather than an empty set of values.
		if (info == null)
		{
			return null;
		}
		ContentValues v = new ContentValues();
		v.put("v_name", info.getVirusName());
		v.put("v_description", info.getDescription());
		v.put("scan_path", info.getPath());
		v.put("issystem", info.getIsSystem());
		v.put("level", info.getDangerLevel());
		v.put("pkg_name", info.getPackageName());
		v.put("app_name", info.getAppName());
		v.put("app_version", info.getVersionName());
		v.put("app_vc", info.getVersionCode());
		v.put("create_time", info.getInstallTime());
		v.put("LastUpdateTime", info.getLastUpdateTime());
		// The size field has no column, and _id and app_describe are never written here.
		v.put("app_icon", info.getIcoByte());
		v.put("app_white",info.getIsWhite());
		return v;
	}

	public AppInfo cursorToAppInfo(Cursor cursor)
	{
		// The cursor must already be on a row. Columns are found by name, so their order in the
		// table does not matter.
		if (cursor == null)
			return null;

		AppInfo info = new AppInfo();
		info.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
		info.setPackageName(cursor.getString(cursor.getColumnIndex("pkg_name")));
		info.setVersionName(cursor.getString(cursor.getColumnIndex("app_version")));
		info.setVersionCode(cursor.getInt(cursor.getColumnIndex("app_vc")));
		// Millisecond times are read back with getLong from the FLOAT columns create_time and
		// LastUpdateTime.
		info.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("LastUpdateTime")));
		info.setInstallTime(cursor.getLong(cursor.getColumnIndex("create_time")));
		info.setIsSystem(cursor.getInt(cursor.getColumnIndex("issystem")));
		info.setIcoByte(cursor.getBlob(cursor.getColumnIndex("app_icon")));
		info.setPath(cursor.getString(cursor.getColumnIndex("scan_path")));
		info.setVirusName(cursor.getString(cursor.getColumnIndex("v_name")));
		info.setDescription(cursor.getString(cursor.getColumnIndex("v_description")));
		info.setDangerLevel(cursor.getInt(cursor.getColumnIndex("level")));
		info.setIsWhite(cursor.getInt(cursor.getColumnIndex("app_white")));
		return info;
	}


}
