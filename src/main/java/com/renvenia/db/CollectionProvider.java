/*
 * Stores records with user, target id, time, title, subtitle and JSON columns in one SQLite table
 * and serves them through a content provider. A static UriMatcher sorts each URI into either the
 * whole table or one row addressed by a numeric id, and delete, getType, insert, query and update
 * each branch on that result. All database access goes through the helper created in onCreate,
 * which builds the schema on first open and migrates it when the version changes. Delete, insert
 * and update notify observers of the affected URI, and query registers its cursor for those
 * notifications.
 */
package com.renvenia.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import net.pellato.android.duxue.common.util.LogUtil;

import java.util.ArrayList;

public class CollectionProvider extends ContentProvider {

	public static final String authority = "com.duxue123.android.child.xx.provider.Collections";
	public static final String tableName = "collections";

	private static final int matchCollections = 1;
	private static final int matchCollectionId = 2;

	private static final String tag = "CollectionProvider";

	public static final Uri CONTENT_URI = Uri.parse("content://" + authority + "/" + tableName);

	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Each URI matches one of two codes; anything else yields NO_MATCH, which every provider
		// method rejects with an exception.
		uriMatcher.addURI(authority, tableName, matchCollections);
		uriMatcher.addURI(authority, tableName + "/#", matchCollectionId);
	}

	private SQLiteOpenHelper dbHelper;

	public static final class CollectionsConstants implements BaseColumns {

		private CollectionsConstants() {
		};

		/**
		 * Ordering that query uses whenever the caller passes a null or empty sortOrder.
		 */
		public static final String defaultSortOrder = _ID + " ASC";

		public static final String currentUserId = "currentUserId";// 当前操作的用户
		public static final String favoriteId = "favoriteId";// 被收藏的id
		public static final String dateline = "dateline";// 收藏时间
		public static final String userName = "userName";// 收藏的用户
		public static final String title = "title";// 主题
		public static final String subTitle = "sub_title";// 子标题
		public static final String jsonContent = "jsonContent";// json源数据

		public static final String contentTypeDir = "vnd.android.cursor.dir/vnd.yaxim.collections";
		public static final String contentTypeItem = "vnd.android.cursor.item/vnd.yaxim.collections";

		/**
		 * Builds a new list on every call with the seven columns insert demands; _ID is left out
		 * because SQLite assigns it.
		 */
		public static ArrayList<String> requiredColumns() {

			ArrayList<String> tmpList = new ArrayList<String>();

			tmpList.add(currentUserId);
			tmpList.add(favoriteId);
			tmpList.add(dateline);
			tmpList.add(userName);
			tmpList.add(title);
			tmpList.add(subTitle);
			tmpList.add(jsonContent);

			return tmpList;

		}
	}

	private static class ChatDatabaseHelper extends SQLiteOpenHelper {
		private final static int databaseVersion = 1;
		private final static String databaseName = "Collections.db";

		public ChatDatabaseHelper(Context context) {
			super(context, databaseName, null, databaseVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			log("creating new chat table");

			createTables(db);
		}

		private void createTables(SQLiteDatabase db) {
			// Column names here must match the CollectionsConstants strings, since insert and
			// query address columns by those strings; currentUserId and favoriteId are written as
			// literals with the same values.
			String createCollections = "CREATE TABLE " + tableName + " (" + CollectionsConstants._ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT," + "currentUserId" + " INTEGER," + "favoriteId"
					+ " INTEGER," + CollectionsConstants.dateline + " TEXT," + CollectionsConstants.title
					+ " TEXT," + CollectionsConstants.userName + " TEXT," + CollectionsConstants.subTitle
					+ " TEXT," + CollectionsConstants.jsonContent + " TEXT" + ");";

			db.execSQL(createCollections);

			// A second table with the same columns is created next to the first; every provider
			// method in this class works only on tableName.
			String createSubscription = "CREATE TABLE Subscription (" + CollectionsConstants._ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT," + "currentUserId" + " INTEGER," + "favoriteId"
					+ " INTEGER," + CollectionsConstants.dateline + " TEXT," + CollectionsConstants.title
					+ " TEXT," + CollectionsConstants.userName + " TEXT," + CollectionsConstants.subTitle
					+ " TEXT," + CollectionsConstants.jsonContent + " TEXT" + ");";

			db.execSQL(createSubscription);

		}

		/**
		 * Keeps existing rows across a version change by renaming both tables, recreating them,
		 * copying the rows back with SELECT *, and only then dropping the temporary copies. SELECT
		 * * copies by column position, so the new schema must keep the old column count and order.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// 1. rename old table
			db.execSQL("ALTER TABLE " + tableName + " RENAME TO temp_collections");
			db.execSQL("ALTER TABLE Subscription RENAME TO temp_subscription");

			// 2. create new table
			createTables(db);

			// 3. copy data from old table to new table
			db.execSQL("INSERT INTO collections SELECT * FROM   temp_collections");
			db.execSQL("INSERT INTO Subscription SELECT * FROM   temp_subscription");

			// 4. delete old table
			db.execSQL("DROP TABLE temp_collections");
			db.execSQL("DROP TABLE temp_subscription");

		}
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(url)) {
		case matchCollections:
			count = db.delete(tableName, where, whereArgs);
			break;

		case matchCollectionId:
			// For an id URI, segment 0 is the table name and segment 1 is the row id.
			String segment = url.getPathSegments().get(1);
			// The id is ANDed with the caller's filter, which is wrapped in parentheses so an OR
			// inside it cannot reach other rows; for example, id 5 with where "title='a'" becomes
			// "_id=5 AND (title='a')".
			count = db.delete(tableName,
					TextUtils.isEmpty(where) ? CollectionsConstants._ID + "=" + segment : CollectionsConstants._ID
							+ "=" + segment + " AND (" + where + ")", whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + url);
		}

		// Observers are notified even when nothing matched and count is 0.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public String getType(Uri url) {
		String result;
		switch (uriMatcher.match(url)) {
		case matchCollections:
			result = CollectionsConstants.contentTypeDir;
			break;
		case matchCollectionId:
			result = CollectionsConstants.contentTypeItem;
			break;
		default:
			throw new IllegalArgumentException("Unknown URL");
		}

		return result;
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		// Rows can be inserted only through the table URI; an id URI is rejected because SQLite
		// picks the id.
		if (uriMatcher.match(url) != matchCollections) {
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}

		// Works on a copy, so the caller's ContentValues is neither changed nor required to be
		// non-null.
		ContentValues values = (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();

		// Every column in requiredColumns must be present as a key; a value may still be null.
		for (String columName : CollectionsConstants.requiredColumns()) {
			if (!values.containsKey(columName)) {
				throw new IllegalArgumentException("Missing column: " + columName);
			}
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		long rowId = db.insert(tableName, CollectionsConstants.dateline, values);
		// SQLiteDatabase.insert returns -1 on failure, which is turned into an exception rather
		// than returning a URI with a negative id.
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + url);
		}

		Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(noteUri, null);
		return noteUri;
	}

	@Override
	public boolean onCreate() {
		// Building the helper does not open the file; the database is created or upgraded on the
		// first getWritableDatabase or getReadableDatabase call.
		dbHelper = new ChatDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

		// DISTINCT drops duplicate result rows, which matters when the projection leaves out _ID.
		qBuilder.setDistinct(true);
		switch (uriMatcher.match(url)) {
		case matchCollections:
			qBuilder.setTables(tableName);
			break;

		case matchCollectionId:
			qBuilder.setTables(tableName);
			// Text passed to appendWhere is combined with the caller's selection by AND, so an id
			// URI returns at most that row.
			qBuilder.appendWhere(CollectionsConstants._ID + "=");
			qBuilder.appendWhere(url.getPathSegments().get(1));
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		String orderBy = TextUtils.isEmpty(sortOrder) ? CollectionsConstants.defaultSortOrder : sortOrder;

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = qBuilder.query(db, projection, selection, selectionArgs, null, null, orderBy);

		if (c == null) {
			log("ChatProvider.query: failed");
		} else {
			// Lets the cursor re-query when a notifyChange from delete, insert or update reaches
			// this URI.
			c.setNotificationUri(getContext().getContentResolver(), url);
		}

		return c;
	}

	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		int updated = 0;
		// Stays 0 for whole-table updates; it is only used in the log line below.
		long rowId = 0;
		int match = uriMatcher.match(url);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (match) {
		case matchCollections:
			updated = db.update(tableName, values, where, whereArgs);
			break;

		case matchCollectionId:
			// For an id URI, the caller's where and whereArgs are ignored, and only the row with
			// that id is updated.
			rowId = Long.parseLong(url.getPathSegments().get(1));
			updated = db.update(tableName, values, CollectionsConstants._ID + "=" + rowId, null);
			break;

		default:
			// Unlike the other methods, an unknown URI here raises UnsupportedOperationException.
			throw new UnsupportedOperationException("Cannot update URL: " + url);
		}

		log("*** notifyChange() rowId: " + rowId + " url " + url);

		getContext().getContentResolver().notifyChange(url, null);
		return updated;
	}

	private static void log(String message) {
		LogUtil.debug(tag, message);
	}

}
