package com.zalralin.justmapme;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * JustMapMe is location sharing and location tracking system <br>
 * Class implements all database journaling. <br>
 */

public class DbAdapter 
{
	public static final String KEY_FRIEND_ID = "friendid";
	public static final String KEY_FRIEND_NAME = "friendname";
	public static final String KEY_FRIEND_MARKER = "marker";
	public static final String KEY_FRIEND_ALLOW_LIVE_TRACKING = "livetrackingenabled";
	public static final String KEY_IMAGE_URL = "image_url";
	public static final String KEY_SORT_ORDER = "sort_order";
	public static final int WRITING_MODE = 0;
	public static final int READING_MODE = 1;

	private static final String DATABASE_NAME = "AntikidnappDB";
	private static final String DATABASE_TABLE_FRIENDS = "friends";
	private static final int DATABASE_VERSION = 4;

	private DatabaseHelper _db_helper;
	private SQLiteDatabase _db;
	private final Context _context;

	/**
	 * constructor
	 * 
	 * @param context
	 */
	public DbAdapter(Context context) {
		_context = context;
	}

	/**
	 * open the database and return an instance of this object
	 * 
	 * @param mode READING_MODE opens the database readable, any other value opens it writable
	 * @return the DbAdapter
	 * @throws SQLException
	 */
	public DbAdapter open(int mode) throws SQLException {
		// A new helper is created on every call, so each open should be paired with close.
		_db_helper = new DatabaseHelper(_context);
		// Any value other than WRITING_MODE or READING_MODE falls back to a writable database.
		switch( mode ) {
			case WRITING_MODE:
				_db = _db_helper.getWritableDatabase();
				break;
			case READING_MODE:
				_db = _db_helper.getReadableDatabase();
				break;
				default: _db = _db_helper.getWritableDatabase();
		}
		return this;
	}

	/**
	 * close database, any open cursor should be closed
	 */
	public void close() {
		// Closing the helper closes the database. Cursors from this adapter become unusable, so
		// close them first.
		_db_helper.close();
	}

	/**
	 * Create a new Friend and insert into the database
	 * 
	 * @param friendID unique id of the Friend
	 * @param friendname Name of the Friend
	 * @param markerInt the color marker assigned to this Friend
	 * @param allowFollowingMode allow the friend to follow my GeoCoordinates. This means the Friend gets live coordinates every seconds from my device update.
	 * @return db id of the inserted row or -1 if the insert fails
	 * @throws SQLException
	 */
	public long insertFriend(String friendID, String friendname, int markerInt, boolean allowFollowingMode, String imageURL, int sortOrder)
			throws SQLException {
		// Initialize ContentValues in order to fill
		ContentValues initialValues = new ContentValues();

		// A null name returns -1 without touching the database, because the name column is not
		// null.
		if (friendname != null) {
			initialValues.put(KEY_FRIEND_ID, friendID);
			initialValues.put(KEY_FRIEND_NAME, friendname);
			initialValues.put(KEY_FRIEND_MARKER, markerInt);
			// The boolean is stored as 1 or 0 in an integer column.
			if( allowFollowingMode )
				initialValues.put(KEY_FRIEND_ALLOW_LIVE_TRACKING, 1);
			else
				initialValues.put(KEY_FRIEND_ALLOW_LIVE_TRACKING, 0);
			initialValues.put(KEY_IMAGE_URL, imageURL);
			initialValues.put(KEY_SORT_ORDER, sortOrder );

			// insertOrThrow throws SQLException instead of returning -1, for example when friendid
			// already exists as the primary key.
			return _db.insertOrThrow(DATABASE_TABLE_FRIENDS, null,
					initialValues);
		} else {
			return -1;
		}
	}

	/**
	 * delete a Friend by the unique friendId
	 * 
	 * @param friendId unique id of the Friend
	 * @return true if row was deleted, false if no rows were deleted
	 */
	public boolean deleteFriendById(String friendId) {

		// String.valueOf turns a null id into the text "null", which then matches only a row with
		// that literal id.
		return _db.delete(DATABASE_TABLE_FRIENDS, KEY_FRIEND_ID + "=?",
				new String[]{ String.valueOf(friendId) }) > 0;

	}

	/**
	 * delete all Friends
	 *
	 * @return true if rows were deleted, false if no rows were deleted
	 */
	public boolean deleteAllFriends() {

		// A null where clause deletes every row. The result is false when the table is already
		// empty.
		return _db.delete(DATABASE_TABLE_FRIENDS, null, null) > 0;

	}

	/**
	 * Update the column KEY_FRIEND_MARKER , assigning a new color to the Friend
	 * 
	 * @param rowId unique id of the Friend
	 * 
	 * @param marker value of the new color
	 */
	public boolean updateFriendDBById(String rowId, int marker) {
		ContentValues args = new ContentValues();
		args.put(KEY_FRIEND_MARKER, marker);
		return _db.update(DATABASE_TABLE_FRIENDS, args, KEY_FRIEND_ID + "=?",
				new String[]{ String.valueOf(rowId) }) > 0;

	}

	/**
	 * Update the column KEY_FRIEND_ALLOW_LIVE_TRACKING , enabling/disabling the following mode for a Friend
	 *
	 * @param rowId unique id of the Friend
	 *
	 * @param isChecked value of the followingMode
	 */
	public boolean updateFriendDBById(String rowId, boolean isChecked) {
		ContentValues args = new ContentValues();
		if( isChecked )
			args.put(KEY_FRIEND_ALLOW_LIVE_TRACKING, 1);
		else
			args.put(KEY_FRIEND_ALLOW_LIVE_TRACKING, 0);

		return _db.update(DATABASE_TABLE_FRIENDS, args, KEY_FRIEND_ID + "=?",
				new String[]{ String.valueOf(rowId) }) > 0;

	}

	/**
	 * Returns a Cursor over all Friends in the database
	 * 
	 * @return Cursor over all Friends
	 */
	public Cursor getAllFriends() throws SQLException {

		Cursor mCursor = _db.rawQuery(" SELECT "+KEY_FRIEND_ID+", "+KEY_FRIEND_NAME+", "+KEY_FRIEND_MARKER+", "+KEY_FRIEND_ALLOW_LIVE_TRACKING
		+", "+KEY_IMAGE_URL+", "+KEY_SORT_ORDER
				+" FROM "+	DATABASE_TABLE_FRIENDS,null);

		// moveToFirst returns false on an empty result, so callers must check the cursor before
		// reading columns. There is no ORDER BY, so row order is not defined; sort_order is
		// returned for callers to sort by.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Return a Cursor positioned at the Friend identified by name in the
	 * friends table
	 * 
	 * @param name the name of the Friend to find
	 * @return Cursor over the matching Friends
	 * @throws SQLException
	 */
	public Cursor getFriendByName(String name) throws SQLException {

		// Names are not unique, so this may yield several rows. distinct only merges rows that are
		// identical in every column.
		Cursor mCursor = _db.query(true, DATABASE_TABLE_FRIENDS, 
				null,
				KEY_FRIEND_NAME + "=?", 
				new String[]{ String.valueOf(name) },null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Return a Cursor positioned at the Friend identified by rowId in the
	 * friends table
	 * 
	 * @param rowId unique id of the Friend
	 * @return Cursor over the matching Friends
	 * @throws SQLException
	 */
	public Cursor getFriendById(String rowId) throws SQLException {

		Cursor mCursor = _db.query(true, DATABASE_TABLE_FRIENDS,
				null,// select column values
				KEY_FRIEND_ID + "=?", new String[]{ String.valueOf(rowId) }, 
				null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Sets the sort_order of one friend.
	 * That friend will be sorted below all other friends
	 */
	public boolean updateSortOrderPlus1( String friendId) throws SQLException {

		// MAX runs over the whole table, this friend's own row included. Example: sort orders 0, 3
		// and 5 give this friend 6.
		String sql = " UPDATE "+DATABASE_TABLE_FRIENDS+" SET "+ KEY_SORT_ORDER + " = (SELECT MAX( "+KEY_SORT_ORDER+") + 1 FROM "+DATABASE_TABLE_FRIENDS+")" +
		" WHERE "+ KEY_FRIEND_ID +" = ?"  ;

		Log.d("DbAdapter", 	sql );


		_db.execSQL(sql,new String[]{ friendId } );

		// Always true, even when no row has this id.
		return true;
	}

	/**
	 * Updates the sort_order of a friend.
	 */
	public boolean updateSortOrder( String friendId, int sort_order ){
		ContentValues args = new ContentValues();
		args.put(KEY_SORT_ORDER, sort_order);


		return _db.update(DATABASE_TABLE_FRIENDS, args, KEY_FRIEND_ID +"=?",  new String[]{ friendId }) > 0;
	}

	/**
	 * Starts DB transaction. Use only Within a transaction, tell the SQLiteDatabase object
	 * when you have a successful transaction by calling setTransactionSuccessful().  When this
	 * is done, the transaction is committed.
	 */
	public void beginTransaction(){
		// Calls must run in the order beginTransaction, setTransactionSuccessful, endTransaction.
		// Ending without setTransactionSuccessful rolls the writes back.
		_db.beginTransaction();
	}

	/**
	 * Commits a database transaction.
	 */
	public void setTransactionSuccessful(){
		_db.setTransactionSuccessful();
	}

	/**
	 * Ends the database transaction.
	 */
	public void endTransaction(){
		_db.endTransaction();
	}


	/**
	 * This private class exists to create and upgrade the database
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * constructor
		 * 
		 * @param context
		 */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) throws SQLException {
			try {
				// Errors are only printed, so if the create fails there is no table and later
				// queries throw.
				db.execSQL("create table "
						+ DATABASE_TABLE_FRIENDS
						+ "( "
						+ KEY_FRIEND_ID
						+ " text primary key not null, "
						+ KEY_FRIEND_NAME
						+ " text not null, "
						+ KEY_FRIEND_MARKER
						+ " integer not null, "
						+ KEY_FRIEND_ALLOW_LIVE_TRACKING
						+ " integer not null, "
						+ KEY_IMAGE_URL
						+ " text, "
						+ KEY_SORT_ORDER
						+ " integer default '0' not null );");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// All steps run in one try. If one ALTER fails, the later ones are skipped and the
			// failure is only logged.
			if (oldVersion != newVersion) {
				try {
					// migrate datatable to new version of database

					if( oldVersion==2 ) {
						// Rows that existed before this column get live tracking enabled through
						// the default of 1.
						db.execSQL("alter table "
							+ DATABASE_TABLE_FRIENDS
							+ " add column " + KEY_FRIEND_ALLOW_LIVE_TRACKING
							+ " integer default '1' not null;");
					}
					db.execSQL("alter table "
							+ DATABASE_TABLE_FRIENDS
							+ " add column " + KEY_IMAGE_URL
							+ " text;");
					db.execSQL("alter table "
							+ DATABASE_TABLE_FRIENDS
							+ " add column " + KEY_SORT_ORDER
							+ " integer default '0' not null;");

				} catch (Exception e) {
					Log.d("DbAdapter", e.getMessage());
				}
			}
		}
	}
}
