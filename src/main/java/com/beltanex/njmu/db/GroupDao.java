/*
 * Stores chat groups and their members for each local account in a SQLite file, reached through a
 * single shared instance from getInstance. Every public method takes the inherited _writeLock,
 * calls open() to build a fresh DBHelper and writable database into the shared fields, runs its
 * statement, and calls close() in a finally block, so dbHelper and sqlitedb are only meaningful
 * inside that locked window. Writes report 1 when the statement runs and 0 when it throws; reads
 * build lists or a string from cursors. Both tables replace a row on a duplicate unique key, so
 * saving twice behaves as an upsert.
 */
package com.beltanex.njmu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.njmu.chat.ChatGroup;
import com.beltanex.njmu.chat.ChatGroupMember;

import java.util.ArrayList;
import java.util.List;

public class GroupDao extends BaseDao {
   private static final String TAG = GroupDao.class.getSimpleName();

   /**
    * Context handed to every new DBHelper; only the one from the first getInstance call is kept
    * while the instance exists.
    */
   private Context context = null;
   /**
    * Rebuilt by each open() and released by close(); these handles are only touched inside a
    * _writeLock block, since concurrent calls would overwrite each other's helper.
    */
   private DBHelper dbHelper = null;
   private SQLiteDatabase sqlitedb = null;
   private static GroupDao instance;

   private GroupDao(Context context) {
     this.context = context;
   }

   /**
    * Creates the instance lazily on first use; a context passed on later calls is ignored until
    * destroy() clears the instance.
    */
   public static GroupDao getInstance(Context context) {
        if(instance == null) {
             instance = new GroupDao(context);
        }
        return instance;
    }

    /**
     * Clears the shared instance so the next getInstance builds a new one with the context it is
     * given; references already handed out keep working.
     */
    public void destroy() {
      this.instance = null;
    }
   /**
    * Must run while holding _writeLock and be paired with close(); getWritableDatabase runs
    * DBHelper.onCreate when the file is missing, or onUpgrade when its stored version is below
    * VERSION.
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
    * Inserts one group row for g.getSelf(); because of UNIQUE(group_id, self) ON CONFLICT REPLACE,
    * saving the same group id again for the same account replaces the old row instead of failing.
    * The group status is written to the join_status column.
    */
   public int saveGroup(ChatGroup g){
      int flag = 0;
      synchronized (_writeLock) {
         open();
         SQLiteDatabase db = sqlitedb;
         try{
            db.beginTransaction();
            db.execSQL(" insert into groups (self, group_id, group_name, creater, group_type, join_status, group_head) values (?, ?, ?, ?, ?, ?, ?) ",
                       new Object[] { g.getSelf(), g.getGroupId(), g.getGroupName(), g.getCreater(), g.getGroupType(), g.getGroupStatus(), g.getGroupHead()});
            db.setTransactionSuccessful();
            flag  = 1;
         }catch (Exception e) {
            MyLog.e(TAG, "Error inserting " + g.getGroupId() + ":" + g.getGroupName(), e);
         }finally{
            // endTransaction commits only if setTransactionSuccessful ran; close() must follow so
            // the next open() starts from a fresh helper.
            db.endTransaction();
            close();
         }
         return flag;
      }
   }

   /**
    * Returns every group saved for self, optionally narrowed to one group_type; no match gives an
    * empty list. Query errors are not caught here and reach the caller, though the cursor and
    * helper are still closed.
    */
   public List<ChatGroup> selectGroups(String self,String groupType){
      synchronized (_writeLock) {
         List<ChatGroup> groups = new ArrayList<ChatGroup>();
         open();
         SQLiteDatabase db = sqlitedb;
         Cursor cursor = null;
         try {
             StringBuffer sql = new StringBuffer();
             sql.append("  select");
             sql.append("  self,");
             sql.append("  group_id,");
             sql.append("\t group_name,");
             sql.append("  creater,");
             sql.append("  group_type,");
             sql.append("  join_status,");
             sql.append("  group_head");
             sql.append("  from groups where self = ?");
            // The bind array has to match the placeholders: two arguments when the type filter is
            // appended, one otherwise.
            if(StringUtil.notEmpty(groupType)){
               sql.append(" and group_type = ?");
               cursor = db.rawQuery(sql.toString(), new String[] { self , groupType});
            }else {
               cursor = db.rawQuery(sql.toString(), new String[] { self });
            }

            while (cursor.moveToNext()) {
               ChatGroup g = new ChatGroup();
               // Column indexes follow the select list, not the table definition: 0 is self, 1
               // group_id, and so on through 6 group_head.
               g.setSelf(cursor.getString(0));
               g.setGroupId(cursor.getString(1));
               g.setGroupName(cursor.getString(2));
               g.setCreater(cursor.getString(3));
               g.setGroupType(cursor.getString(4));
               g.setGroupStatus(cursor.getString(5));
               g.setGroupHead(cursor.getString(6));

               groups.add(g);
            }

         } finally {
            if (cursor != null) {
               cursor.close();
            }
            close();
         }
         return groups;
      }
   }
   /**
    * 删除该账号的所有群组
    * @param self
    */
   public void delGroup(String self){
       // An empty account returns without opening the database. Only groups rows are deleted;
       // member rows for that account are left in place.
       if (StringUtil.isEmpty(self)) {
           return;
       }
       synchronized (_writeLock) {

           open();
           SQLiteDatabase db = sqlitedb;
           try {
               db.beginTransaction();
               db.execSQL(" delete from groups where self = ? ",
                          new Object[] { self });

               db.setTransactionSuccessful();

           } catch (Exception e) {
               MyLog.e(TAG, "Error on delete groups", e);
           } finally {
               db.endTransaction();
               close();
           }
       }
   }
   /**
    * 删除一个群组
    * @param self
    * @param groupId
    */
   public void dissolveGroup(String self,String groupId){
        // Only groupId is checked for emptiness; self is bound as given. Matching member rows are
        // not removed here, so delGroupAllMember is needed to clear them.
        if (StringUtil.isEmpty(groupId)) {
            return;
        }
        synchronized (_writeLock) {

            open();
            SQLiteDatabase db = sqlitedb;
            try {
                db.beginTransaction();
                db.execSQL(" delete from groups where self = ? and group_id = ?" , new String[] { self ,groupId});
                db.setTransactionSuccessful();

            } catch (Exception e) {
                MyLog.e(TAG, "Error on delete groups", e);
            } finally {
                db.endTransaction();
                close();
            }
        }
    }
   /**
    * 保存群组成员
    * */
   public int saveGroupMember(ChatGroupMember m){
      int flag = 0;
      synchronized (_writeLock) {
        open();
        SQLiteDatabase db = sqlitedb;
        try{
           // online is stored as the text "1" or "0"; if isOnline() throws, the value stays "0"
           // and the insert still runs.
           String isOnline = "0";
           try {
              if(m.isOnline()){
                 isOnline = "1";
              }
           } catch (Exception e) {
              e.printStackTrace();
           }
           db.beginTransaction();
           // UNIQUE(self, member, group_id) ON CONFLICT REPLACE makes a repeat save of the same
           // member in the same group overwrite its name, head and online values.
           db.execSQL(" insert into member (group_id, self, member, name, head, online) values (?, ?, ?, ?, ?, ?)",
                     new Object[] { m.getGroupId(), m.getSelf(), m.getFriend(), m.getName(), m.getHead(),isOnline });
           db.setTransactionSuccessful();
           flag  = 1;
        }catch (Exception e) {
           MyLog.e(TAG, "Error inserting " + m.getFriend() + ":" + m.getName(), e);
        }finally{
           db.endTransaction();
           close();
        }
        return flag;
      }
   }
   /**
    * 获取群成员
    * @param self
    * @param groupId
    * */
   public List<ChatGroupMember> selectGroupMemebers(String self,String groupId){
      synchronized (_writeLock) {
         List<ChatGroupMember> groupMembers = new ArrayList<ChatGroupMember>();
         open();
         SQLiteDatabase db = sqlitedb;
         Cursor cursor = null;
         try {
             StringBuffer sql = new StringBuffer();
             sql.append("  select");
             sql.append("  self,");
             sql.append("  member,");
             sql.append("\t name,");
             sql.append("  head,");
             sql.append("  online,");
             sql.append("  group_id");
             sql.append("  from member where self = ? and group_id = ?");
            
             cursor = db.rawQuery(sql.toString(), new String[] { self , groupId});
            while (cursor.moveToNext()) {
               ChatGroupMember member = new ChatGroupMember();
                member.setSelf(cursor.getString(0));
                member.setFriend(cursor.getString(1));
                member.setName(cursor.getString(2));
                member.setHead(cursor.getString(3));
               
               // Only the exact text "1" maps to online; "0", null or any other value reads as
               // offline, matching how saveGroupMember writes the flag.
               if("1".equals(cursor.getString(4))){
                     member.setOnline(true);
                }else{
                     member.setOnline(false);
                }
               member.setGroupId(cursor.getString(5));

               groupMembers.add(member);
            }

         } finally {
            if (cursor != null) {
               cursor.close();
            }
            close();
         }
         return groupMembers;
      }
   }
   /**
    * 删除群成员
    * @param self
    * @param member
    */
   public int delGroupMember(String self,String member,String groupId){
      // flag becomes 1 whenever the delete runs without an exception, even when no row matched all
      // three keys.
      int flag  = 0;
       synchronized (_writeLock) {

           open();
           SQLiteDatabase db = sqlitedb;
           try {
               db.beginTransaction();
               db.execSQL(" delete from member where self = ? and member = ? and group_id = ?",
                          new Object[] { self ,member, groupId});
               db.setTransactionSuccessful();
               flag = 1;
           } catch (Exception e) {
               MyLog.e(TAG, "Error delete " + self,e);
           } finally {
               db.endTransaction();
               close();
           }
           return flag;
       }
   }
   /**
    * 删除所有群成员
    * @param self
    */
   public int delGroupAllMember(String self,String groupId){
       // Clears every member of one group for one account; as with delGroupMember, 1 means the
       // statement ran, not that rows were removed.
       int flag  = 0;
       synchronized (_writeLock) {
           open();
           SQLiteDatabase db = sqlitedb;
           try {
               db.beginTransaction();
               db.execSQL(" delete from member where self = ? and group_id = ?",
                          new Object[] { self , groupId});
               db.setTransactionSuccessful();
               flag = 1;
           } catch (Exception e) {
               MyLog.e(TAG, "Error delete " + self,e);
           } finally {
               db.endTransaction();
               close();
           }
           return flag;
       }
   }
   /**
    * 获取群创建者id
    * @param groupId
    */
   public String selectGroupsCreateId(String groupId){
       // Looks up the creator by group_id alone, across all accounts. The loop keeps the last row
       // read, so if two accounts saved the same group the result is whichever row the cursor
       // returns last; with no row it stays the empty string.
       synchronized (_writeLock) {
           String createId = "";
           open();
           SQLiteDatabase db = sqlitedb;
           Cursor cursor = null;
           try {
               StringBuffer sql = new StringBuffer();
               sql.append("  select creater from groups where group_id = ?");
              
               cursor = db.rawQuery(sql.toString(), new String[] { groupId });
              while (cursor.moveToNext()) {
                  createId= cursor.getString(0);
              }

           } finally {
              if (cursor != null) {
                 cursor.close();
              }
              close();
           }
           return createId;
        }
   }
   /**
    * 群组数据库
    */
   public class DBHelper extends SQLiteOpenHelper {
      private static final String DB_NAME = "RTX_GROUP.db";
      /**
       * Raising VERSION makes onUpgrade run on existing installs, which empties both tables.
       */
      private static final int VERSION = 5;
      public DBHelper(Context context) {
          super(context, DB_NAME, null, VERSION);
      }

      /**
       * Runs only when the database file does not exist yet; its schema must stay identical to the
       * one rebuilt in onUpgrade.
       */
      @Override
      public void onCreate(SQLiteDatabase db) {
        StringBuffer sql1 = new StringBuffer();
        sql1.append("CREATE TABLE if not exists [groups] (");
        sql1.append("  [group_id] TEXT NOT NULL,");
        sql1.append("  [group_name] TEXT,");
        sql1.append("  [creater] TEXT NOT NULL,");
        sql1.append("  [self] TEXT NOT NULL,");
        sql1.append("  [group_type] TEXT,");
        sql1.append("  [join_status] TEXT,");
        sql1.append("  [group_head] TEXT,");
        // Group rows are keyed by (group_id, self), so each local account keeps its own copy of a
        // shared group.
        sql1.append("  UNIQUE([group_id], [self]) ON CONFLICT REPLACE)");
       
       StringBuffer sql2 = new StringBuffer();
       sql2.append("CREATE TABLE if not exists [member] (");
       sql2.append("  [self] TEXT NOT NULL,");
       sql2.append("  [member] TEXT NOT NULL,");
       sql2.append("  [name] TEXT,");
       sql2.append("  [head] TEXT,");
       sql2.append("  [group_id] TEXT,");
       sql2.append("  [online] TEXT,");
       // group_id is nullable, and SQLite treats NULLs as distinct in a UNIQUE constraint, so
       // members saved with a null group_id never replace one another.
       sql2.append("CONSTRAINT [self_group_members_key] UNIQUE([self], [member], [group_id]) ON CONFLICT REPLACE)");
         
          db.execSQL(sql1.toString());
          db.execSQL(sql2.toString());

      }

      /**
       * Ignores both version numbers and drops both tables, so every upgrade discards stored
       * groups and members before recreating the same schema as onCreate.
       */
      @Override
      public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
          db.execSQL(" drop table groups ");
         db.execSQL(" drop table member ");
         StringBuffer sql1 = new StringBuffer();
         sql1.append("CREATE TABLE if not exists [groups] (");
         sql1.append("  [group_id] TEXT NOT NULL,");
         sql1.append("  [group_name] TEXT,");
         sql1.append("  [creater] TEXT NOT NULL,");
         sql1.append("  [self] TEXT NOT NULL,");
         sql1.append("  [group_type] TEXT,");
         sql1.append("  [join_status] TEXT,");
         sql1.append("  [group_head] TEXT,");
         sql1.append("  UNIQUE([group_id], [self]) ON CONFLICT REPLACE)");
        
        StringBuffer sql2 = new StringBuffer();
        sql2.append("CREATE TABLE if not exists [member] (");
        sql2.append("  [self] TEXT NOT NULL,");
        sql2.append("  [member] TEXT NOT NULL,");
        sql2.append("  [name] TEXT,");
        sql2.append("  [head] TEXT,");
        sql2.append("  [group_id] TEXT,");
        sql2.append("  [online] TEXT,");
        sql2.append("CONSTRAINT [self_group_members_key] UNIQUE([self], [member], [group_id]) ON CONFLICT REPLACE)");

         db.execSQL(sql1.toString());
         db.execSQL(sql2.toString());
      }
   }

}
