package com.beltanex.njmu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.njmu.chat.ChatMsg;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 完成对数据库的操作接口
 * 
 */
public class RecentDao extends BaseDao {

    private static final String TAG = RecentDao.class.getSimpleName();

    private Context context = null;

    private DBHelper dbHelper = null;

    private SQLiteDatabase sqlitedb = null;

    private static RecentDao instance;

    public static RecentDao getInstance(Context context) {
        if (instance == null) {
            instance = new RecentDao(context);
        }
        return instance;
    }

    private RecentDao(Context context) {
        this.context = context;
    }

    public void destroy() {
        instance = null;
    }

    private void open() {
        dbHelper = new DBHelper(context);
        // 打开数据库
        sqlitedb = dbHelper.getWritableDatabase();
    }

    private void close() {
        dbHelper.close();
    }

    /**
     * DB Helper controlling creation and upgrading
     */
    public class DBHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "RTX_RECENT.db";
        private static final int VERSION = 4;

        public DBHelper(Context context) {
            super(context, DB_NAME, null, VERSION);
        }

        public void onCreate(SQLiteDatabase db) {
            StringBuffer sb = new StringBuffer();
            sb.append("CREATE TABLE if not exists recent (");
            sb.append("\t recent_id INTEGER PRIMARY KEY autoincrement, ");
            sb.append("  target TEXT NOT NULL, ");
            sb.append("  target_name TEXT, ");
            sb.append("\t self TEXT NOT NULL, ");
            sb.append("  msg_type TEXT, ");
            sb.append("  msg TEXT, ");
            sb.append("  du TEXT, ");
            sb.append("  msg_num INTEGER, ");
            sb.append("  body_type TEXT, ");
            sb.append("  in_time TEXT, "); // 当有新消息时，更新"最近"对象的时间，用于排序
            sb.append("  CONSTRAINT acc_type UNIQUE(self, target, msg_type) ON CONFLICT REPLACE) ");
            db.execSQL(sb.toString());
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(" drop table recent ");
            StringBuffer sb = new StringBuffer();
            sb.append("CREATE TABLE if not exists recent (");
            sb.append("\t recent_id INTEGER PRIMARY KEY autoincrement, ");
            sb.append("  target TEXT NOT NULL, ");
            sb.append("  target_name TEXT, ");
            sb.append("\t self TEXT NOT NULL, ");
            sb.append("  msg_type TEXT, ");
            sb.append("  msg TEXT, ");
            sb.append("  du TEXT, ");
            sb.append("  msg_num INTEGER, ");
            sb.append("  body_type TEXT, ");
            sb.append("  in_time TEXT, "); // 当有新消息时，更新"最近"对象的时间，用于排序
            sb.append("  CONSTRAINT acc_type UNIQUE(self, target, msg_type) ON CONFLICT REPLACE) ");
            db.execSQL(sb.toString());
        }
    }

    /**
     * 保存最近接收的消息
     * 
     * @param recent
     *            最近消息
     * @return 保存是否成功
     */
    public int saveRecent(ChatMsg recent) {
        synchronized (_writeLock) {
            open();
            int flag = 0;
            SQLiteDatabase db = sqlitedb;
            Cursor cursor = null;
            try {
                if (recent.getInTime() == null) {
                    String inTime = DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                    recent.setInTime(inTime);
                }
                db.beginTransaction();
                if ("3".equals(recent.getMsgType())) {
                    cursor = db.rawQuery(" select msg_num from recent where msg_type = ? and self = ? ", new String[] {
                        recent.getMsgType(), recent.getSelf() });
                    if (!cursor.moveToFirst()) {
                        db.execSQL(" insert into recent(self, target, target_name, msg_type, msg, body_type, msg_num, in_time, du) "
                                + "values (?, ?, ?, ?, ?, ?, ?, ? ,?) ", new Object[] { recent.getSelf(), recent.getTarget(),
                            recent.getTargetName(), recent.getMsgType(), recent.getMsg(), recent.getBodyType(), recent.getMsgNum(),
                            recent.getInTime(), recent.getDu() });
                    } else {
                        int msgNum = cursor.getInt(0);
                        Integer tempNum = recent.getMsgNum();
                        if (tempNum != null) {
                            msgNum += tempNum;
                        }
                        recent.setMsgNum(msgNum);
                        db.execSQL(" update recent set target = ?,  target_name = ?,  msg_type = ? , "
                                + "msg = ? , body_type = ?, msg_num = ? , in_time = ?, du = ? where self = ? and msg_type = ? ",
                                new Object[] { recent.getTarget(), recent.getTargetName(), recent.getMsgType(), recent.getMsg(),
                                    recent.getBodyType(), recent.getMsgNum(), recent.getInTime(), recent.getDu(), recent.getSelf(),
                                    recent.getMsgType() });
                    }
                } else {
                    cursor = db.rawQuery(" select msg_num from recent where target = ? and msg_type = ? and self = ? ", new String[] {
                        recent.getTarget(), recent.getMsgType(), recent.getSelf() });
                    if (!cursor.moveToFirst()) {
                        db.execSQL(" insert into recent(self, target, target_name, msg_type, msg, body_type, msg_num, in_time, du) "
                                + "values (?, ?, ?, ?, ?, ?, ?, ? ,?) ", new Object[] { recent.getSelf(), recent.getTarget(),
                            recent.getTargetName(), recent.getMsgType(), recent.getMsg(), recent.getBodyType(), recent.getMsgNum(),
                            recent.getInTime(), recent.getDu() });
                    } else {
                        int msgNum = cursor.getInt(0);
                        Integer tempNum = recent.getMsgNum();
                        if (tempNum != null) {
                            msgNum += tempNum;
                        }
                        recent.setMsgNum(msgNum);
                        db.execSQL(" update recent set target = ?,  target_name = ?,  msg_type = ? , "
                                + "msg = ? , body_type = ?, msg_num = ? , in_time = ?, du = ? where self = ? and target = ? and msg_type = ?",
                                new Object[] { recent.getTarget(), recent.getTargetName(), recent.getMsgType(), recent.getMsg(),
                                    recent.getBodyType(), recent.getMsgNum(), recent.getInTime(), recent.getDu(), recent.getSelf(),
                                    recent.getTarget(), recent.getMsgType() });
                    }
                }
                db.setTransactionSuccessful();
                flag = 1;
            } catch (Exception e) {
                MyLog.e(TAG, "Error inserting " + recent.getSelf(), e);
            } finally {
                db.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return flag;
        }
    }

    /**
     * 加载最近的消息列表
     * 
     * @param selfId
     *            自己的ID
     * @return 最近的消息列表
     */
    public List<ChatMsg> selectRecent(String selfId) {
        synchronized (_writeLock) {
            List<ChatMsg> recents = new ArrayList<ChatMsg>();
            open();
            SQLiteDatabase db = sqlitedb;
            Cursor cursor = null;
            try {
                StringBuffer sb = new StringBuffer();
                sb.append("  select");
                sb.append("  target,");
                sb.append("  target_name,");
                sb.append("\t self,");
                sb.append("  msg_type,");
                sb.append("  msg,");
                sb.append("  msg_num,");
                sb.append("  body_type,");
                sb.append("  in_time,");
                sb.append("  recent_id");
                sb.append("  from recent where self = ? order by in_time desc");
                cursor = db.rawQuery(sb.toString(), new String[] { selfId });
                while (cursor.moveToNext()) {
                    ChatMsg recent = new ChatMsg();
                    recent.setTarget(cursor.getString(0));
                    recent.setTargetName(cursor.getString(1));
                    recent.setSelf(cursor.getString(2));
                    recent.setMsgType(cursor.getString(3));
                    recent.setMsg(cursor.getString(4));
                    recent.setMsgNum(cursor.getInt(5));
                    recent.setBodyType(cursor.getString(6));
                    recent.setInTime(cursor.getString(7));
                    recent.setMsgId(cursor.getInt(8));
                    recents.add(recent);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return recents;
        }
    }

    /**
     * 阅读最近列表
     * 
     * @param self
     *            自己的ID
     * @param recentId
     *            最近消息记录ID
     * @return 更新是否成功
     */
    public int readedRecent(String self, Integer recentId) {
        int flag = 0;
        if (StringUtil.isEmpty(self) || recentId == null) {
            return flag;
        }

        synchronized (_writeLock) {
            open();
            SQLiteDatabase db = sqlitedb;
            try {
                db.beginTransaction();
                db.execSQL(" update recent set msg_num = 0 where self = ? and recent_id = ?", new Object[] { self, recentId });
                db.setTransactionSuccessful();
                flag = 1;
            } catch (Exception e) {
                MyLog.e(TAG, "Error delete " + self, e);
            } finally {
                db.endTransaction();
                close();
            }
            return flag;
        }
    }

    /**
     * 删除单条最近消息记录
     * 
     * @param self
     *            自己的ID
     * @param recentId
     *            最近消息记录ID
     * @return 更新是否成功
     */
    public int delSigleRecent(String self, Integer recentId) {
        int flag = 0;
        synchronized (_writeLock) {
            open();
            SQLiteDatabase db = sqlitedb;
            try {
                db.beginTransaction();
                db.execSQL(" delete from recent where self = ? and recent_id = ?", new Object[] { self, recentId });
                db.setTransactionSuccessful();
                flag = 1;
            } catch (Exception e) {
                MyLog.e(TAG, "Error delete " + self, e);
            } finally {
                db.endTransaction();
                close();
            }
            return flag;
        }
    }

    /**
     * 判断最近消息列表中是否有未读的消息
     * 
     * @param selfId
     *            自己的ID
     */
    public int hasNewMsgs(String selfId) {
        synchronized (_writeLock) {
            int msgNum = 0;
            open();
            SQLiteDatabase db = sqlitedb;
            Cursor cursor = null;
            try {
                StringBuffer sb = new StringBuffer();
                sb.append("  select sum(msg_num) msg_num from recent where self = ?");
                cursor = db.rawQuery(sb.toString(), new String[] { selfId });
                while (cursor.moveToNext()) {
                    msgNum = cursor.getInt(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return msgNum;
        }
    }

    /**
     * 删除所有最近消息记录
     * 
     * @param self
     *            自己的ID
     * @return 更新是否成功
     */
    public int delAllRecent(String self) {
        synchronized (_writeLock) {
            int flag = 0;
            open();
            SQLiteDatabase db = sqlitedb;
            try {
                db.beginTransaction();
                db.execSQL("delete from recent where self = ?", new Object[] { self });
                db.setTransactionSuccessful();
                flag = 1;
            } catch (Exception e) {
                MyLog.e(TAG, "Error delete " + self, e);
            } finally {
                db.endTransaction();
                close();
            }
            return flag;
        }
    }

    /**
     * 删除某一个最近消息记录
     * 
     * @param self
     *            自己的ID
     * @param target
     *            目标对象的ID
     * @param msgType
     *            消息类型
     * @return 更新是否成功
     */
    public int delRecentForTarget(String self, String target, String msgType) {
        synchronized (_writeLock) {
            int flag = 0;
            open();
            SQLiteDatabase db = sqlitedb;
            try {
                db.beginTransaction();
                db.execSQL("delete from recent where self = ? and target = ? and msg_type = ?", new Object[] { self, target, msgType });
                db.setTransactionSuccessful();
                flag = 1;
            } catch (Exception e) {
                MyLog.e(TAG, "Error delete " + self, e);
            } finally {
                db.endTransaction();
                close();
            }
            return flag;
        }
    }
}
