package com.beltanex.njmu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltanex.android.framework.log.MyLog;
import com.beltanex.njmu.chat.ChatMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 完成对数据库的操作接口
 * 
 */
public class MsgDao extends BaseDao {

    private static final String TAG = MsgDao.class.getSimpleName();

    private Context context = null;

    private DBHelper dbHelper = null;

    private SQLiteDatabase sqlitedb = null;

    private static MsgDao instance;

    public static MsgDao getInstance(Context context) {
        if (instance == null) {
            instance = new MsgDao(context);
        }
        return instance;
    }

    private MsgDao(Context context) {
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
        private static final String DB_NAME = "RTX_MSG.db";
        private static final int VERSION = 4;

        public DBHelper(Context context) {
            super(context, DB_NAME, null, VERSION);
        }

        public void onCreate(SQLiteDatabase db) {
            StringBuffer sb = new StringBuffer();
            sb.append("CREATE TABLE if not exists msg_history (");
            sb.append("  msg_id INTEGER PRIMARY KEY autoincrement, ");
            sb.append("  self TEXT NOT NULL, ");
            sb.append("  self_name TEXT, ");
            sb.append("  target TEXT NOT NULL, ");
            sb.append("  target_name TEXT, ");
            sb.append("  msg_type TEXT, ");
            sb.append("  body_type TEXT, ");
            sb.append("  msg TEXT, ");
            sb.append("  du TEXT, ");
            sb.append("  in_time TEXT, ");
            sb.append("  sended TEXT NOT NULL, ");
            sb.append("  readed TEXT NOT NULL, ");
            sb.append("  me TEXT NOT NULL) ");
            db.execSQL(sb.toString());
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(" drop table msg_history ");
            StringBuffer sb = new StringBuffer();
            sb.append("CREATE TABLE if not exists msg_history (");
            sb.append("  msg_id INTEGER PRIMARY KEY autoincrement, ");
            sb.append("  self TEXT NOT NULL, ");
            sb.append("  self_name TEXT, ");
            sb.append("  target TEXT NOT NULL, ");
            sb.append("  target_name TEXT, ");
            sb.append("  msg_type TEXT, ");
            sb.append("  body_type TEXT, ");
            sb.append("  msg TEXT, ");
            sb.append("  du TEXT, ");
            sb.append("  in_time TEXT, ");
            sb.append("  sended TEXT NOT NULL, ");
            sb.append("  readed TEXT NOT NULL, ");
            sb.append("  me TEXT NOT NULL) ");
            db.execSQL(sb.toString());
        }
    }

    /**
     * 保存消息记录
     * 
     * @param msg
     *            聊天信息
     * @return 保存是否成功
     */
    public int saveMsg(ChatMsg msg) {
        synchronized (_writeLock) {
            open();
            int flag = 0;
            SQLiteDatabase db = sqlitedb;
            try {
                String sended = "0";
                if (msg.isSended()) {
                    sended = "1";
                }
                String readed = "0";
                if (msg.isReaded()) {
                    readed = "1";
                }
                String me = "0";
                if (msg.isMe()) {
                    me = "1";
                }
                db.beginTransaction();
                db.execSQL(" insert into msg_history(self, self_name, target, target_name, msg_type, "
                        + "body_type, msg, in_time, sended, readed, me, du) "
                        + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?) ",
                        new Object[] { msg.getSelf(), msg.getSelfName(), msg.getTarget(), msg.getTargetName(), msg.getMsgType(),
                            msg.getBodyType(), msg.getMsg(), msg.getInTime(), sended, readed, me, msg.getDu() });
                db.setTransactionSuccessful();
                flag = 1;
            } catch (Exception e) {
                MyLog.e(TAG, "Error inserting " + msg.getSelf(), e);
            } finally {
                db.endTransaction();
                close();
            }
            return flag;
        }
    }

    /**
     * 读取消息记录
     * 
     * @param self
     *            自己的ID
     * @param target
     *            目标对象的ID
     * @param msgType
     *            消息类型
     * @param pageSize
     *            每页的条数
     * @param offset
     *            已显示的条数
     * @return 消息记录
     */
    public List<ChatMsg> selectMessage(String self, String target, String msgType, int pageSize, int offset) {
        synchronized (_writeLock) {
            List<ChatMsg> msgList = new ArrayList<ChatMsg>();
            open();
            SQLiteDatabase db = sqlitedb;
            Cursor c = null;
            try {
                StringBuffer sb = new StringBuffer();
                sb.append(" select msg_id,");
                sb.append(" self,");
                sb.append(" self_name,");
                sb.append(" target,");
                sb.append(" target_name,");
                sb.append(" msg_type,");
                sb.append(" body_type,");
                sb.append(" msg,");
                sb.append(" in_time,");
                sb.append(" sended,");
                sb.append(" readed,");
                sb.append(" me,");
                sb.append(" du");
                sb.append(" from msg_history");
                sb.append(" where self = ? and target = ? and msg_type = ?");
                sb.append(" order by msg_id desc limit ");
                sb.append(pageSize);
                sb.append(" offset ");
                sb.append(offset);
                c = db.rawQuery(sb.toString(), new String[] { self, target, msgType });
                while (c.moveToNext()) {
                    ChatMsg chatMsg = new ChatMsg();
                    chatMsg.setMsgId(c.getInt(0));
                    chatMsg.setSelf(c.getString(1));
                    chatMsg.setSelfName(c.getString(2));
                    chatMsg.setTarget(c.getString(3));
                    chatMsg.setTargetName(c.getString(4));
                    chatMsg.setMsgType(c.getString(5));
                    chatMsg.setBodyType(c.getString(6));
                    chatMsg.setMsg(c.getString(7));
                    chatMsg.setInTime(c.getString(8));
                    if ("1".equals(c.getString(9))) {
                        chatMsg.setSended(true);
                    } else {
                        chatMsg.setSended(false);
                    }
                    if ("1".equals(c.getString(10))) {
                        chatMsg.setReaded(true);
                    } else {
                        chatMsg.setReaded(false);
                    }
                    if ("1".equals(c.getString(11))) {
                        chatMsg.setMe(true);
                    } else {
                        chatMsg.setMe(false);
                    }
                    chatMsg.setDu(c.getString(12));
                    msgList.add(chatMsg);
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
     * 消息是否已发送接收
     * 
     * @param self
     *            自己
     * @param msgId
     *            消息ID
     * @param sended
     *            是否已发送
     * @param readed
     *            是否已读取
     * @return 更新是否成功
     */
    public int updateSendReaded(String self, Integer msgId, boolean sended, boolean readed) {
        synchronized (_writeLock) {
            int num = 0;
            open();
            SQLiteDatabase db = sqlitedb;
            try {
                String sendStatus = "0";
                if (sended) {
                    sendStatus = "1";
                }
                String readedStatus = "0";
                if (readed) {
                    readedStatus = "1";
                }
                db.beginTransaction();
                db.execSQL(" update msg_history set sended = ?,  readed = ? where self = ? and msg_id = ?", new Object[] {
                    sendStatus, readedStatus, self, msgId });
                db.setTransactionSuccessful();
                num++;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                close();
            }
            return num;
        }
    }
}
