/*
 * Reads and writes the locally stored friend records through DbAdapter, turning each cursor row
 * into a Friend from the columns friendid, friendname, marker, livetrackingenabled, image_url and
 * sort_order. Each method opens its own adapter and closes it, and any cursor, in a finally block,
 * so no connection is shared between calls. Each write runs inside a transaction that is marked
 * successful only when the adapter call reports success, so a false or failed result ends the
 * transaction unmarked. persistFriends ties the others together: it snapshots the stored rows with
 * getFriends, deletes them all, and inserts one row per remote user, carrying over follow mode and
 * sort order. Exceptions thrown inside the try blocks are logged and become empty, null or false
 * results.
 */
package com.zalralin.justmapme.common;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.zalralin.justmapme.DbAdapter;
import com.zalralin.justmapme.Friend;
import com.zalralin.justmapme.firestore.model.JustMapMeUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbLookup {	
	
	private static final String TAG = "DbLookup";	
	
	/**
	 * Returns every stored friend in a list sorted by Friend's own compareTo. The list is empty
	 * when the table has no rows or the adapter fails before the first row. If a later row fails,
	 * the rows already read are still returned.
	 */
	public static List<Friend> getFriendsList(final Context ctx){
		
		List<Friend> friends = new ArrayList<Friend>();
		
		DbAdapter dbAdapter = null;			
		Cursor cursor = null;
		try {
			dbAdapter = new DbAdapter(ctx);
			dbAdapter.open(DbAdapter.READING_MODE);
						
			cursor = dbAdapter.getAllFriends();
				
			// getColumnIndexOrThrow throws when a column is missing. The generic catch below
			// handles that, so a schema mismatch yields an empty result rather than a crash.
			final int friendIdColIndex = cursor.getColumnIndexOrThrow("friendid");
			final int friendNameColIndex = cursor.getColumnIndexOrThrow("friendname");
			final int markerTypeColIndex = cursor.getColumnIndexOrThrow("marker");
			final int allowFollowColIndex = cursor.getColumnIndexOrThrow("livetrackingenabled");
			final int imageUrlColIndex = cursor.getColumnIndexOrThrow("image_url");
			final int sortOrderColIndex = cursor.getColumnIndexOrThrow("sort_order");
			// moveToFirst returns false on an empty cursor, so the do-while body runs only when
			// there is at least one row. Each pass reads the current row before advancing.
			final boolean hasData = cursor.moveToFirst();
			if (hasData) {
				
				do {
					final String friendid = cursor.getString(friendIdColIndex);
					final String friendname = cursor.getString(friendNameColIndex);
					final int markerType = cursor.getInt(markerTypeColIndex);
					final int allowFollowMode = cursor.getInt(allowFollowColIndex);
					final String imageUrl = cursor.getString(imageUrlColIndex);
					final int sortOrder = cursor.getInt(sortOrderColIndex);
					
					Friend friend = new Friend();
					friend.setFriendId(friendid);
					friend.setFriendName(friendname);
					friend.setMarkerType(markerType);
					// The flag is stored as an integer. Only exactly 1 turns follow mode on; 0, 2
					// or any other value turns it off.
					if (allowFollowMode == 1) {
						friend.setAllowFollowMode(true);
					}
					else {
						friend.setAllowFollowMode(false);
					}
					friend.setImageURL(imageUrl);
					friend.setSortOrder(sortOrder);
					
					friends.add(friend);						
				} while (cursor.moveToNext());
			}
			
		} catch (SQLException e) {
			Log.e(TAG, "SQLException caught in getFriends");
		}catch (Exception e) {
			Log.e(TAG, "Exception caught in getFriends");
		} finally{
			// cursor and dbAdapter stay null when construction, open or the query threw, hence the
			// null checks before closing.
			if (cursor != null) {
				cursor.close();
			}
			if (dbAdapter != null) {
				dbAdapter.close();
			}
		}
		
		// Sorting happens after the finally block, so even a partial result from a failed read
		// comes back ordered.
		Collections.sort(friends);
		
		return friends;
		
	}
	
	/**
	 * Same row mapping as getFriendsList, but keyed by friendid for lookups. If two rows share an
	 * id, the later row replaces the earlier one. HashMap keeps no order, so sort_order is carried
	 * only as a field.
	 */
	public static Map<String, Friend> getFriends(final Context ctx){
		
		Map<String, Friend> friends = new HashMap<String, Friend>();
		
		DbAdapter dbAdapter = null;			
		Cursor cursor = null;
		try {
			dbAdapter = new DbAdapter(ctx);
			dbAdapter.open(DbAdapter.READING_MODE);
						
			cursor = dbAdapter.getAllFriends();
				
			final int friendIdColIndex = cursor.getColumnIndexOrThrow("friendid");
			final int friendNameColIndex = cursor.getColumnIndexOrThrow("friendname");
			final int markerTypeColIndex = cursor.getColumnIndexOrThrow("marker");
			final int allowFollowColIndex = cursor.getColumnIndexOrThrow("livetrackingenabled");
			final int imageUrlColIndex = cursor.getColumnIndexOrThrow("image_url");
			final int sortOrderColIndex = cursor.getColumnIndexOrThrow("sort_order");
			final boolean hasData = cursor.moveToFirst();
			if (hasData) {
				
				do {
					final String friendid = cursor.getString(friendIdColIndex);
					final String friendname = cursor.getString(friendNameColIndex);
					final int markerType = cursor.getInt(markerTypeColIndex);
					final int allowFollowMode = cursor.getInt(allowFollowColIndex);
					final String imageUrl = cursor.getString(imageUrlColIndex);
					final int sortOrder = cursor.getInt(sortOrderColIndex);
					
					Friend friend = new Friend();
					friend.setFriendId(friendid);
					friend.setFriendName(friendname);
					friend.setMarkerType(markerType);
					if (allowFollowMode == 1) {
						friend.setAllowFollowMode(true);
					}
					else {
						friend.setAllowFollowMode(false);
					}
					friend.setImageURL(imageUrl);
					friend.setSortOrder(sortOrder);

					friends.put(friendid, friend);
				} while (cursor.moveToNext());
			}
			
		} catch (SQLException e) {
			Log.e(TAG, "SQLException caught in getFriends");
		}catch (Exception e) {
			Log.e(TAG, "Exception caught in getFriends");
		} finally{
			if (cursor != null) {
				cursor.close();
			}
			if (dbAdapter != null) {
				dbAdapter.close();
			}
		}
		
		return friends;
		
	}
	
	/**
	 * Returns null without touching the database when the name is null or empty. It also returns
	 * null when no row matches or any exception occurs.
	 */
	public static Friend getFriendByName(final Context ctx, final String username){
		
		Friend friendFromDb = null;
		
		if (username != null && username.length() > 0) {
			DbAdapter dbAdapter = null;			
			Cursor cursor = null;
			try {
				dbAdapter = new DbAdapter(ctx);
				dbAdapter.open(DbAdapter.READING_MODE);
							
				cursor = dbAdapter.getFriendByName(username);
				// A zero count skips the loop, so friendFromDb stays null for a name with no
				// match.
				if (cursor != null && cursor.getCount() > 0) {
					
					final int friendIdColIndex = cursor.getColumnIndexOrThrow("friendid");
					final int friendNameColIndex = cursor.getColumnIndexOrThrow("friendname");
					final int markerTypeColIndex = cursor.getColumnIndexOrThrow("marker");
					final int allowFollowColIndex = cursor.getColumnIndexOrThrow("livetrackingenabled");
					final int imageUrlColIndex = cursor.getColumnIndexOrThrow("image_url");
					final int sortOrderColIndex = cursor.getColumnIndexOrThrow("sort_order");
						
					// Each row builds a fresh Friend and overwrites friendFromDb, so when several
					// rows match, the last one read is returned.
					do {
						final String friendid = cursor.getString(friendIdColIndex);
						final String friendname = cursor.getString(friendNameColIndex);
						final int markerType = cursor.getInt(markerTypeColIndex);
						final int allowFollowMode = cursor.getInt(allowFollowColIndex);
						final String imageUrl = cursor.getString(imageUrlColIndex);
						final int sortOrder = cursor.getInt(sortOrderColIndex);
						
						friendFromDb = new Friend();
						friendFromDb.setFriendId(friendid);
						friendFromDb.setFriendName(friendname);
						friendFromDb.setMarkerType(markerType);
						if (allowFollowMode == 1) {
							friendFromDb.setAllowFollowMode(true);
						}
						else {
							friendFromDb.setAllowFollowMode(false);
						}
						friendFromDb.setImageURL(imageUrl);
						friendFromDb.setSortOrder(sortOrder);

					} while (cursor.moveToNext());
				}
				
			} catch (SQLException e) {
				// Resetting to null discards any Friend built before the failure, so callers never
				// get a result from a read that threw.
				friendFromDb = null;
				Log.e(TAG, "SQLException caught in getFriend");
			}catch (Exception e) {
				friendFromDb = null;
				Log.e(TAG, "Exception caught in getFriend");
			} finally{
				if (cursor != null) {
					cursor.close();
				}
				if (dbAdapter != null) {
					dbAdapter.close();
				}
			}
		}
		return friendFromDb;
		
	}
	
	/**
	 * Same contract as getFriendByName, but matching on friendid. updateMarker relies on a null
	 * result here to choose between update and insert.
	 */
	public static Friend getFriendById(final Context ctx, final String friendid){
		
		Friend friendFromDb = null;
		
		if (friendid != null && friendid.length() > 0) {
			DbAdapter dbAdapter = null;			
			Cursor cursor = null;
			try {
				dbAdapter = new DbAdapter(ctx);
				dbAdapter.open(DbAdapter.READING_MODE);
							
				cursor = dbAdapter.getFriendById(friendid);
				if (cursor != null && cursor.getCount() > 0) {
					
					final int friendIdColIndex = cursor.getColumnIndexOrThrow("friendid");
					final int friendNameColIndex = cursor.getColumnIndexOrThrow("friendname");
					final int markerTypeColIndex = cursor.getColumnIndexOrThrow("marker");
					final int allowFollowColIndex = cursor.getColumnIndexOrThrow("livetrackingenabled");
					final int imageUrlColIndex = cursor.getColumnIndexOrThrow("image_url");
					final int sortOrderColIndex = cursor.getColumnIndexOrThrow("sort_order");
						
					do {
						final String rowFriendId = cursor.getString(friendIdColIndex);
						final String friendname = cursor.getString(friendNameColIndex);
						final int markerType = cursor.getInt(markerTypeColIndex);
						final int allowFollowMode = cursor.getInt(allowFollowColIndex);
						final String imageUrl = cursor.getString(imageUrlColIndex);
						final int sortOrder = cursor.getInt(sortOrderColIndex);
						
						friendFromDb = new Friend();
						friendFromDb.setFriendId(rowFriendId);
						friendFromDb.setFriendName(friendname);
						friendFromDb.setMarkerType(markerType);
						if (allowFollowMode == 1) {
							friendFromDb.setAllowFollowMode(true);
						}
						else {
							friendFromDb.setAllowFollowMode(false);
						}
						friendFromDb.setImageURL(imageUrl);
						friendFromDb.setSortOrder(sortOrder);

					} while (cursor.moveToNext());
				}
				
			} catch (SQLException e) {
				friendFromDb = null;
				Log.e(TAG, "SQLException caught in getFriend");
			}catch (Exception e) {
				friendFromDb = null;
				Log.e(TAG, "Exception caught in getFriend");
			} finally{
				if (cursor != null) {
					cursor.close();
				}
				if (dbAdapter != null) {
					dbAdapter.close();
				}
			}
		}
		return friendFromDb;
		
	}
	
	/**
	 * The adapter is opened and the transaction begun before the try. An exception from either
	 * reaches the caller instead of being logged. The return inside the try still runs the finally
	 * block, which ends the transaction and closes the adapter.
	 */
	public static boolean removeFriendById(final Context context, String friendid) {
		
		final DbAdapter dbAdapter = new DbAdapter(context);
		dbAdapter.open(DbAdapter.WRITING_MODE);					
		dbAdapter.beginTransaction();
		try {
			boolean isSuccess = dbAdapter
					.deleteFriendById(friendid);
			
			if (isSuccess){
				dbAdapter.setTransactionSuccessful();
			}
			return isSuccess;
		} catch (SQLException e) {
			Log.e(TAG, "SQLException caught in removeFriend");
		}catch (Exception e) {
			Log.e(TAG, "Exception caught in removeFriend");
		} finally {
			dbAdapter.endTransaction();
			dbAdapter.close();
		}
		return false;
		
	}
	
	/**
	 * Deletes every friend row in one transaction. It commits only if deleteAllFriends reports
	 * true; otherwise endTransaction leaves the rows as they were.
	 */
	public static boolean removeAllFriends(final Context context) {
		
		final DbAdapter dbAdapter = new DbAdapter(context);
		dbAdapter.open(DbAdapter.WRITING_MODE);					
		dbAdapter.beginTransaction();
		try {
			boolean isSuccess = dbAdapter
					.deleteAllFriends();
			
			if (isSuccess){
				dbAdapter.setTransactionSuccessful();
			}
			return isSuccess;
		} catch (SQLException e) {
			Log.e(TAG, "SQLException caught in removeFriend");
		}catch (Exception e) {
			Log.e(TAG, "Exception caught in removeFriend");
		} finally {
			dbAdapter.endTransaction();
			dbAdapter.close();
		}
		return false;
		
	}	

	/**
	 * Upsert of a friend's marker. An existing row gets only its marker updated. A missing row is
	 * inserted using username, with follow mode on, no image and sort order 0. username is used
	 * only on the insert path.
	 */
	public static boolean updateMarker(final Context context, final String username, final String friendid,
			final int markerType) {
		
		// check if the user already exists in local database
		Friend friend = getFriendById(context, friendid);
		
		if (friend != null) { // the friend already exists in the local database
			
			final DbAdapter dbAdapter = new DbAdapter(context);
			try {
				dbAdapter.open(DbAdapter.WRITING_MODE);					
				dbAdapter.beginTransaction();
				
				boolean isSuccess = false;
				
				// On the update path, a null or empty id or a negative marker type writes nothing
				// and returns false. The insert path below applies no such check.
				if (friendid != null && markerType >= 0 && friendid.length() > 0) {

					isSuccess = dbAdapter
							.updateFriendDBById(friendid, markerType);
				}
				
				if (isSuccess){
					dbAdapter.setTransactionSuccessful();
				}
				return isSuccess;
			} catch (SQLException e) {
				Log.e(TAG, "SQLException caught in updateMarker");
			}catch (Exception e) {
				Log.e(TAG, "Exception caught in updateMarker");
			} finally {
				dbAdapter.endTransaction();
				dbAdapter.close();
			}
			return false;
		}
		else { // insert into local database
			
			friend = new Friend();
			friend.setFriendId(friendid);
			friend.setFriendName(username);
			friend.setMarkerType(markerType);
			friend.setAllowFollowMode(true);
			friend.setImageURL(null);
			friend.setSortOrder(0);
			
			// Delegates to insertFriend, so the result is true only when a row id above -1 was
			// returned and committed.
			return insertFriend(context, friend);
		}
	}
	
	/**
	 * Inserts one Friend in its own transaction and returns true only when the adapter gives back
	 * a row id greater than -1. friend must be non-null, since its getters run inside the try, and
	 * a null friend ends up logged and returns false.
	 */
	public static boolean insertFriend(final Context context, final Friend friend) {

		final DbAdapter dbAdapter = new DbAdapter(context);
		
		try {
			dbAdapter.open(DbAdapter.WRITING_MODE);
			dbAdapter.beginTransaction();
			
			final long newRowId = dbAdapter.insertFriend(
					friend.getFriendId(), 
					friend.getFriendName(), 
					friend.getMarkerType(), 
					friend.isAllowFollowMode(), 
					friend.getImageURL(),
					friend.getSortOrder());

					if (newRowId > -1) {
						dbAdapter.setTransactionSuccessful();
					} else {
						// This early return still passes through finally, which ends the unmarked
						// transaction and closes the adapter.
						return false;
					}
		} catch (SQLException e) {
			Log.e(TAG, "SQLException caught in insertFriend");
			return false;
		}catch (Exception e) {
			Log.e(TAG, "Exception caught in insertFriend");
			return false;
		} finally {
			dbAdapter.endTransaction();
			dbAdapter.close();
		}

		return true;

	}

	/**
	 * self must be non-null, since getMarkerTypes is called on it before any check. Each marker
	 * entry is a friend id with a two-character type appended. For example, "abc12" maps id "abc"
	 * to 12, and "u07" maps "u" to 7.
	 */
	public static void persistFriends(final Context ctx, final List<JustMapMeUser> users, final JustMapMeUser self){
		
		final Map<String, Integer> markerTypeMap = new HashMap<String, Integer>();
		if (self.getMarkerTypes() != null && !self.getMarkerTypes().isEmpty()) {

			String friendId = null;
			String markerTypeStr = null;
			Integer markType = 0;
			// each entry is the friend id followed by a two-character marker type
			for (String markerTypeStrFriendIdPair : self.getMarkerTypes()) {
				
				// Entries of two characters or fewer cannot hold both an id and a type, so they
				// are skipped.
				if (markerTypeStrFriendIdPair == null || markerTypeStrFriendIdPair.length() <= 2){
					continue;
				}
				friendId = markerTypeStrFriendIdPair.substring(0, 
						markerTypeStrFriendIdPair.length() - 2);
				markerTypeStr = markerTypeStrFriendIdPair.substring(
						markerTypeStrFriendIdPair.length() - 2);

				// Reset for each entry so a suffix that fails to parse, such as "abcxy", maps to 0
				// rather than to the previous entry's value. A repeated friend id keeps the last
				// entry's type.
				markType = 0;
				try {
					markType = Integer.valueOf(markerTypeStr);
				} catch (NumberFormatException e) {
				}
				markerTypeMap.put(friendId, markType);								
			}
		}
		
		// get existing users from local db
		final Map<String, Friend> existingFriends = DbLookup.getFriends(ctx);
		
		// remove all friends from local database
		DbLookup.removeAllFriends(ctx);
		
		// existingFriends was read before the delete, which is why follow mode and sort order
		// survive the rebuild. With a null or empty users list, the table is simply left empty.
		// The delete and each insert run in separate transactions, and insert results are not
		// checked.
		if (users != null && !users.isEmpty()) {
			
			for (JustMapMeUser user : users) {
							
				Friend frd = new Friend();
				final String fid = user.getUid();
				frd.setFriendId(fid);
				frd.setFriendName(user.getUsername());

				frd.setMarkerType(0);
				// Users with no entry in markerTypeMap keep marker type 0.
				if (markerTypeMap.containsKey(user.getUid())) {
					final Integer markType = markerTypeMap.get(user.getUid());
					if (markType != null) {
						frd.setMarkerType(markType.intValue());
					}
				}
			
				// Known friends keep their stored follow mode and sort order. New ones start with
				// follow mode on and sort order 0, matching updateMarker's insert defaults.
				final Friend existingFriend = existingFriends.get(fid);
				if (existingFriend != null) {						
					frd.setAllowFollowMode(existingFriend.isAllowFollowMode());
					frd.setSortOrder(existingFriend.getSortOrder());
				}
				else {
					frd.setAllowFollowMode(true);
					frd.setSortOrder(0);
				}
				// The image URL always comes from the remote user, replacing whatever was stored
				// locally.
				frd.setImageURL(user.getImageUrl());
				
				// insert the friend into local database
				DbLookup.insertFriend(ctx, frd);
			}
		}
	}
	
	/**
	 * Sets only the follow-mode flag, using the boolean overload of updateFriendDBById
	 * (updateMarker uses the int overload). A null or empty id leaves isSuccess false, so nothing
	 * is committed.
	 */
	public static boolean updateFollowMode(final Context context, final String friendid, 
			final boolean allowFollowMode) {
		
		final DbAdapter dbAdapter = new DbAdapter(context);
		
		boolean isSuccess = false;
		try {
			dbAdapter.open(DbAdapter.WRITING_MODE);					
			dbAdapter.beginTransaction();
			
			isSuccess = false;
			if (friendid != null && friendid.length() > 0) {

				isSuccess = dbAdapter
						.updateFriendDBById(friendid, allowFollowMode);
			}
			
			if (isSuccess){
				dbAdapter.setTransactionSuccessful();
			}
			
		} catch (SQLException e) {
			Log.e(TAG, "SQLException caught in updateFollowMode");
			isSuccess = false;
		}catch (Exception e) {
			Log.e(TAG, "Exception caught in updateFollowMode");
			isSuccess = false;
		} finally {
			dbAdapter.endTransaction();
			dbAdapter.close();
		}
		return isSuccess;
	}
	
	/**
	 * How the new sort value is computed is left entirely to DbAdapter.updateSortOrderPlus1. This
	 * method only checks the id, commits when the adapter reports true, and returns false on any
	 * exception.
	 */
	public static boolean updateSortOrderMaxPlus1(final Context context, final String friendId) {

		final DbAdapter dbAdapter = new DbAdapter(context);
		boolean isSuccess = false;
		try {
			dbAdapter.open(DbAdapter.WRITING_MODE);
			dbAdapter.beginTransaction();

			if (friendId != null && friendId.length() > 0) {

				isSuccess = dbAdapter.updateSortOrderPlus1(friendId);
			}

			if (isSuccess) {
				dbAdapter.setTransactionSuccessful();
			}

		} catch (SQLException e) {
			Log.e(TAG, "SQLException caught in updateSortOrderMaxPlus1");
			isSuccess = false;
		} catch (Exception e) {
			Log.e(TAG, "Exception caught in updateSortOrderMaxPlus1");
			isSuccess = false;
		} finally {
			dbAdapter.endTransaction();
			dbAdapter.close();
		}
		return isSuccess;
	}
	
	/**
	 * Writes sortOrder exactly as given, with no range check here. A null or empty id returns
	 * false without calling the adapter.
	 */
	public static boolean updateSortOrder(final Context context, final String friendId, final int sortOrder) {
		
		final DbAdapter dbAdapter = new DbAdapter(context);
		boolean isSuccess = false;
		try {
			dbAdapter.open(DbAdapter.WRITING_MODE);					
			dbAdapter.beginTransaction();
			
			if (friendId != null && friendId.length() > 0) {
				isSuccess = dbAdapter.updateSortOrder(friendId, sortOrder);
			}
			
			if (isSuccess){
				dbAdapter.setTransactionSuccessful();
			}
			
		} catch (SQLException e) {
			Log.e(TAG, "SQLException caught in updateSortOrder");
			isSuccess = false;
		}catch (Exception e) {
			Log.e(TAG, "Exception caught in updateSortOrder");
			isSuccess = false;
		} finally {
			dbAdapter.endTransaction();
			dbAdapter.close();
		}
		return isSuccess;
	}
}
