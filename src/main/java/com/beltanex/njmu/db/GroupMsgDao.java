/*
 * Keeps a local history of group chat messages in its own SQLite file, following the same pattern
 * as the group store: a shared instance, and for each call the inherited _writeLock, a fresh
 * DBHelper opened into the shared fields, one statement, and close() in finally. saveMsg appends
 * rows whose msg_id the database assigns, selectMessage pages through one conversation newest
 * first, and updateSendReaded rewrites the two status flags of a stored row found by that msg_id.
 * Boolean flags are stored as the text "1" or "0".
 */
package com.beltanex.njmu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltanex.android.framework.log.MyLog;
import com.beltanex.njmu.chat.ChatMsg;

import java.util.ArrayList;
import java.util.List;

public class GroupMsgDao extends BaseDao {
	private static final String TAG = GroupMsgDao.class.getSimpleName();
	
	/**
	 * Context for every DBHelper built by open(); only the one from the first getInstance call is
	 * kept.
	 */
	private Context context = null;
	/**
	 * Replaced on each open() and released by close(); only meaningful inside a _writeLock block.
	 */
	private DBHelper dbHelper = null;
	private SQLiteDatabase sqlitedb = null;
	private static GroupMsgDao instance;
	
	private GroupMsgDao(Context context) {
		this.context = context;
	}
	
	public static GroupMsgDao getInstance(Context context) {
        if(instance == null) {
             instance = new GroupMsgDao(context);
        }
        return instance;
    }

	public void destroy() {
	  this.instance = null;
	}
	/**
	 * Must run under _writeLock and be paired with close(); the first open on a device creates
	 * msg_history, and a raised VERSION rebuilds it.
	 */
	private void open()
	{
		dbHelper = new DBHelper(context);
		sqlitedb = dbHelper.getWritableDatabase();
	}
	
	private void close()
	{
		dbHelper.close();
	}

	/**
	 * msg_id is not bound, so SQLite's autoincrement gives each saved message a new, larger id.
	 * msg.getFrom() goes to the NOT NULL from_acc column, so a message without a sender fails the
	 * insert, is logged, and returns 0.
	 */
	public int saveMsg(ChatMsg msg){
		int flag = 0;
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			try{
				// The three booleans become the text "1" or "0", the same encoding selectMessage
				// decodes.
				String isSended = "0";
				if(msg.isSended()){
					isSended = "1";
				}
				String isReaded = "0";
				if(msg.isReaded()){
					isReaded = "1";
				}
				String me = "0";
				if(msg.isMe()){
					me = "1";
				}
				db.beginTransaction();
				db.execSQL(" insert into msg_history(self, self_name, target, target_name, msg_type, body_type, msg, in_time, sended, readed, me, from_acc, du, from_name) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ",
						    new Object[] { msg.getSelf(), msg.getSelfName(), msg.getTarget(), msg.getTargetName(), msg.getMsgType(),
								           msg.getBodyType(), msg.getMsg(), msg.getInTime(), isSended,isReaded, me,msg.getFrom(),msg.getDu(),msg.getFromName()});
				db.setTransactionSuccessful();
				flag  = 1;
			}catch (Exception e) {
				MyLog.e(TAG, "Error inserting " + msg.getSelf(), e);
			}finally{
				db.endTransaction();
				close();
			}
			return flag;
		}
	}
	/**
	 * Returns one page of one conversation, newest first. Example: limit 20 and offset 40 skip the
	 * 40 newest matching rows and return the next 20 in descending msg_id order; an offset past
	 * the end yields an empty list.
	 */
	public List<ChatMsg> selectMessage(String self,String target,String msgType,int limit,int offset){
		synchronized (_writeLock) {
			List<ChatMsg> msgList = new ArrayList<ChatMsg>();
			open();
			SQLiteDatabase db = sqlitedb;
			Cursor c = null;
			try {
				StringBuffer sql = new StringBuffer();
				sql.append(" select msg_id,");
				sql.append(" self,");
				sql.append(" self_name,");
				sql.append(" target,");
				sql.append(" target_name,");
				sql.append(" msg_type,");
				sql.append(" body_type,");
				sql.append(" msg,");
				sql.append(" in_time,");
				sql.append(" sended,");
				sql.append(" readed,");
				sql.append(" me,");
				sql.append(" from_acc,");
				sql.append(" du,");
				sql.append(" from_name");
				sql.append(" from msg_history");
				sql.append(" where self = ? and target = ? and msg_type = ?");
				// limit and offset are appended as numbers into the SQL text; only the three
				// filter values are bound as arguments.
				sql.append(" order by msg_id desc limit ");
				sql.append(limit);
				sql.append(" offset ");
				sql.append(offset);

				c = db.rawQuery(sql.toString(), new String[] { self , target ,msgType});
				while(c.moveToNext()){
					ChatMsg msg = new ChatMsg();
					// Indexes follow the select list: 0 is msg_id, 9 to 11 are the sended, readed
					// and me flags, 12 from_acc, 13 du, 14 from_name.
					msg.setMsgId(c.getInt(0));
					msg.setSelf(c.getString(1));
					msg.setSelfName(c.getString(2));
					msg.setTarget(c.getString(3));
					msg.setTargetName(c.getString(4));
					msg.setMsgType(c.getString(5));
					msg.setBodyType(c.getString(6));
					msg.setMsg(c.getString(7));
					msg.setInTime(c.getString(8));
					// Only "1" counts as true; any other text, including "0", becomes false.
					if("1".equals(c.getString(9))){
						msg.setSended(true);
					}else{
						msg.setSended(false);
					}
					if("1".equals(c.getString(10))){
						msg.setReaded(true);
					}else{
						msg.setReaded(false);
					}
					if("1".equals(c.getString(11))){
						msg.setMe(true);
					}else{
						msg.setMe(false);
					}
					msg.setFrom(c.getString(12));
					msg.setDu(c.getString(13));
					msg.setFromName(c.getString(14));
					msgList.add(msg);
				}
			} finally {
				if (c != null) {
					c.close();
				}
				close();
			}
			return msgList;
		}
	}
	/**
	 * 更新发送与已读状态
	 * */
	public int updateSendReaded(String self,Integer msgId,boolean sended,boolean readed){
		synchronized (_writeLock) {
			// num is 1 when the update runs without an exception, even if no row had that self and
			// msgId; failures are printed and return 0.
			int num = 0;
			open();
			SQLiteDatabase db = sqlitedb;
			try{
				String isSended = "0";
				if(sended){
					isSended = "1";
				}
				String isReaded = "0";
				if(readed){
					isReaded = "1";
				}
				db.beginTransaction();
				// Both flags are overwritten together, so a caller changing one must pass the
				// current value of the other.
				db.execSQL(" update msg_history set sended = ?,  readed = ? where self = ? and msg_id = ?",
						    new Object[] { isSended, isReaded, self, msgId });
				db.setTransactionSuccessful();
				num += 1;
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				db.endTransaction();
				close();
			}
			return num;
		}
	}
	
	/**
	 * 群聊数据库
	*/
	public class DBHelper extends SQLiteOpenHelper {
		private static final String DB_NAME = "RTX_GROUP_MSG.db";
		/**
		 * Raising VERSION runs onUpgrade on existing installs, which drops all stored messages.
		 */
		private static final int VERSION = 3;
		public DBHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
		}
		
		/**
		 * Runs only when the file is new. Column order here does not affect the DAO, because every
		 * statement names its columns.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuffer sql1 = new StringBuffer();
			sql1.append("CREATE TABLE if not exists msg_history (");
			sql1.append("  msg_id INTEGER PRIMARY KEY autoincrement, ");
			sql1.append("  self TEXT NOT NULL, ");
			sql1.append("  self_name TEXT, ");
			sql1.append("  target TEXT NOT NULL, ");
			sql1.append("  target_name TEXT, ");
			sql1.append("  from_acc TEXT NOT NULL, ");
			sql1.append("  from_name TEXT, ");
			sql1.append("  msg_type TEXT, ");
			sql1.append("  body_type TEXT, ");
			sql1.append("  msg TEXT, ");
			sql1.append("  du TEXT, ");
			sql1.append("  in_time TEXT, ");
			sql1.append("  sended TEXT NOT NULL, ");
			sql1.append("  readed TEXT NOT NULL, ");
			sql1.append("  me TEXT NOT NULL) ");
			
			db.execSQL(sql1.toString());
		}

		/**
		 * Ignores the old and new version numbers: every upgrade drops msg_history and recreates
		 * it with the same schema as onCreate, so stored history is lost.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
			db.execSQL(" drop table msg_history ");
			StringBuffer sql1 = new StringBuffer();
			sql1.append("CREATE TABLE if not exists msg_history (");
			sql1.append("  msg_id INTEGER PRIMARY KEY autoincrement, ");
			sql1.append("  self TEXT NOT NULL, ");
			sql1.append("  self_name TEXT, ");
			sql1.append("  target TEXT NOT NULL, ");
			sql1.append("  target_name TEXT, ");
			sql1.append("  from_acc TEXT NOT NULL, ");
			sql1.append("  from_name TEXT, ");
			sql1.append("  msg_type TEXT, ");
			sql1.append("  body_type TEXT, ");
			sql1.append("  msg TEXT, ");
			sql1.append("  du TEXT, ");
			sql1.append("  in_time TEXT, ");
			sql1.append("  sended TEXT NOT NULL, ");
			sql1.append("  readed TEXT NOT NULL, ");
			sql1.append("  me TEXT NOT NULL) ");
			
			db.execSQL(sql1.toString());
		}
	}
	
}
