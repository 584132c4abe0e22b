/*
 * Keeps a local SQLite table of chat friends for each owning user and reads them back as
 * ChatFriend objects. Like CalendarDao, it is a lazily created singleton whose public calls open a
 * fresh DBHelper, work under BaseDao's _writeLock, and close the helper in finally. findMyFriend
 * and findMyFriends both go through selectFriends, which filters on self and optionally on friend.
 * saveFriend inserts one row, and the table's unique constraint on the self/friend pair turns a
 * repeated insert into a replacement.
 */
package com.beltanex.njmu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.njmu.chat.ChatFriend;

import java.util.ArrayList;
import java.util.List;

public class FriendDao extends BaseDao {
	private static final String TAG = FriendDao.class.getSimpleName();
	
	private static FriendDao instance;
	
	private Context context = null;
	
	private DBHelper dbHelper = null;
	
	
	private SQLiteDatabase sqlitedb = null;
	
	private FriendDao(Context context) {
		this.context = context;
	}
	
	/**
	 * Creates the instance only when none exists; the Context from the first call is kept until
	 * destroy() clears the instance.
	 */
	public static FriendDao getInstance(Context context){
		if(instance == null){
			instance = new FriendDao(context);
		}
		return instance;
	}
	
	public void destroy(){
		instance = null;
	}
	
	/**
	 * 打开数据库
	 */
	private void open(){
		// Every call builds a new helper and connection; getWritableDatabase creates or upgrades
		// the schema when it is first used.
		dbHelper = new DBHelper(context);
		sqlitedb = dbHelper.getWritableDatabase();
	}
	
	/**
	 * 关闭数据库
	 */
	private void close(){
		dbHelper.close();		
	}
	
	/**********************************************************************************************************************
	 *********************************************************************************************************************
	 ********************************************************************************************************************* 
	 * 
	 ******************************** Friend ***********************************************
	 */
	public ChatFriend findMyFriend(String self, String friend){
		// Returns the first match, or null when the pair is not stored; the unique self/friend
		// constraint means at most one row can match.
		ChatFriend chatFriend = null;
		List<ChatFriend> friends = selectFriends(self, friend);
		if(friends != null && friends.size() > 0){
			chatFriend = friends.get(0);
		}
		return chatFriend;
	}
	
	public List<ChatFriend> findMyFriends(String self){
		// Passes null as the friend filter; selectFriends appends the friend condition only when
		// StringUtil.notEmpty accepts the value, and otherwise returns all rows for self.
		return selectFriends(self, null);
	}
	
	
	private List<ChatFriend> selectFriends(String self, String friend){
		// The query and cursor run under the shared lock because open() and close() replace the
		// dbHelper and sqlitedb fields.
		synchronized (_writeLock) {
			
			List<ChatFriend> friends = new ArrayList<ChatFriend>();
			
			open();
			SQLiteDatabase db = sqlitedb;
			Cursor cursor = null;
			try {
				StringBuffer sb = new StringBuffer();
				sb.append("  select");
				sb.append("  self,");
				sb.append("  friend,");
				sb.append("\t name,");
				sb.append("  head,");
				sb.append("  online,");
				sb.append("  signature");
				sb.append("  from friend where self = ? ");
				// The argument array has to match the placeholders: two values when the friend
				// condition is appended, one otherwise.
				if(StringUtil.notEmpty(friend)){
					sb.append("  and friend = ? ");
					cursor = db.rawQuery(sb.toString(), new String[] {self, friend});
				}else{
					cursor = db.rawQuery(sb.toString(), new String[] {self});
				}
				while (cursor.moveToNext()) {
					ChatFriend chatFriend = new ChatFriend();
					chatFriend.setSelf(cursor.getString(0));
					chatFriend.setFriend(cursor.getString(1));
					chatFriend.setName(cursor.getString(2));
					chatFriend.setHead(cursor.getString(3));
					// online is stored as text; only "1" means online, and any other value,
					// including null, maps to offline.
					if("1".equals(cursor.getString(4))){
						chatFriend.setOnline(true);
					}else{
						chatFriend.setOnline(false);
					}
					chatFriend.setSignature(cursor.getString(5));
					
					friends.add(chatFriend);
				}
			} finally {
				if(cursor != null){
					cursor.close();
				}
				close();
			}
			
			// When self has no stored friends, an empty list is returned rather than null.
			return friends;
			
		}
	}
	
	public int saveFriend(ChatFriend friend) {
		synchronized (_writeLock) {
			int flag = 0;
			open();
			SQLiteDatabase db = sqlitedb;
			try {
				// Mirrors the read side: true is written as "1" and false as "0".
				String online = "0";
				if(friend.isOnline()){
					online = "1";
				}
				db.beginTransaction();
				// Because the table declares UNIQUE(self, friend) ON CONFLICT REPLACE, saving the
				// same pair again replaces the earlier row instead of failing.
				db.execSQL(" insert into friend(self, friend, name, head, online, signature) values (?, ?, ?, ?, ?, ?) ", new Object[] {
					friend.getSelf(),friend.getFriend(),friend.getName(),friend.getHead(),online, friend.getSignature()
				});
				db.setTransactionSuccessful();
				// Returns 1 only after the insert succeeds; on any exception the error is logged,
				// endTransaction rolls back, and 0 is returned.
				flag = 1;
			} catch (Exception e) {
				MyLog.e(TAG, "Error inserting " + friend.getFriend() + ":" + friend.getName(),e);
			} finally {
				db.endTransaction();
				close();
			}
			return flag;
		}
	}
	
	
    /**********************************************************************************************************************
     *********************************************************************************************************************
     ********************************************************************************************************************* 
     * 
     ******************************** DBHelper ***********************************************
     */
	
	public class DBHelper extends SQLiteOpenHelper{

		/**
		 * Raising this value makes onUpgrade drop the friend table, which discards all stored
		 * friends.
		 */
		private static final int VERSION = 2;
		
		private static final String DB_NAME = "RTX_FRIEND.db";
		
		public DBHelper(Context context) {
			super(context, DB_NAME, null, VERSION);			
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuffer sb = new StringBuffer();
			sb.append("CREATE TABLE if not exists [friend] (");
			sb.append("  [self] TEXT NOT NULL,");
			sb.append("  [friend] TEXT NOT NULL,");
			sb.append("  [name] TEXT,");
			sb.append("  [head] TEXT,");
			sb.append("  [online] TEXT,");
			sb.append("  [signature] TEXT,");
			sb.append("CONSTRAINT [self_friend_key] UNIQUE([self], [friend]) ON CONFLICT REPLACE)");
			db.execSQL(sb.toString());
			// Indexes on self and on friend support the lookups in selectFriends, which always
			// filters on self.
			db.execSQL("CREATE INDEX [friend_self_index] ON [friend] ([self])");
			db.execSQL("CREATE INDEX [friend_friend_index] ON [friend] ([friend])");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Recreates the same table and indexes as onCreate after dropping the old table, so no
			// rows survive an upgrade.
			db.execSQL(" drop table friend ");
			StringBuffer sb = new StringBuffer();
			sb.append("CREATE TABLE if not exists [friend] (");
			sb.append("  [self] TEXT NOT NULL,");
			sb.append("  [friend] TEXT NOT NULL,");
			sb.append("  [name] TEXT,");
			sb.append("  [head] TEXT,");
			sb.append("  [online] TEXT,");
			sb.append("  [signature] TEXT,");
			sb.append("CONSTRAINT [self_friend_key] UNIQUE([self], [friend]) ON CONFLICT REPLACE)");
			db.execSQL(sb.toString());
			db.execSQL("CREATE INDEX [friend_self_index] ON [friend] ([self])");
			db.execSQL("CREATE INDEX [friend_friend_index] ON [friend] ([friend])");
		}
		
	}	
	
	
}
