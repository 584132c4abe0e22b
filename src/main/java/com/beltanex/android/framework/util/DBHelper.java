/*
 * Creates and upgrades the SQLite database "campus.db" from a static list of DDL statements and
 * wraps common database calls. onCreate executes ddlSql in list order, and onUpgrade simply reruns
 * it, so on upgrade every table is dropped and recreated and stored rows are lost. The helper
 * methods share the sqliteDb field. getSqliteDb and execSQL store the handle they open, closeDb
 * closes whatever is stored, and query leaves the database open for the returned Cursor.
 */
package com.beltanex.android.framework.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.beltanex.android.framework.log.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作辅助类
 */
public class DBHelper extends SQLiteOpenHelper {
 	private static final String TAG = "DBHelper"; 
 	private static final String DATABASE_NAME = "campus.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which recreates
	 * all tables empty.
	 */
	private static final int DATABASE_VERSION = 2; 
	/**
	 * Order matters here: each DROP TABLE comes before its CREATE TABLE, and the index on
	 * my_calendar is created only after that table.
	 */
	private static List<String> ddlSql = new ArrayList<String>();
	
	static{
		//应用缓存更新信息表
		ddlSql.add("DROP TABLE IF EXISTS app_cache_sync");
		ddlSql.add("CREATE TABLE app_cache_sync (id long, update_time long, status varchar(2), module_code varchar(50))");
	 
		/*
		 * 个人事务的日程表
		 */
		ddlSql.add("DROP TABLE IF EXISTS my_calendar");
		StringBuffer sb1 = new StringBuffer("");
		sb1.append(" CREATE TABLE my_calendar (");
		sb1.append("     id            INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb1.append("     activity_name VARCHAR,");
		sb1.append("     address       VARCHAR,");
		sb1.append("     content       VARCHAR,");
		sb1.append("     curr_date     VARCHAR,");
		sb1.append("     hour_interval VARCHAR,");
		sb1.append("     start_time    VARCHAR,");
		sb1.append("     end_time      VARCHAR,");
		sb1.append("     week_sequence INTEGER,");
		sb1.append("     teach_week    VARCHAR,");
		sb1.append("     courseId      INTEGER,"); 
		sb1.append("     subject_id    INTEGER,"); 
		sb1.append("     classroom_id  INTEGER,"); 
		sb1.append("     school_no     VARCHAR,"); 
		sb1.append("     teacher_name  VARCHAR,"); 
		sb1.append("     class_name    VARCHAR,"); 
		sb1.append("     course_sequence VARCHAR,"); 
		sb1.append("     find_flag     VARCHAR,"); //查询标志
		sb1.append("     insert_flag   VARCHAR,");   //插入标志
		sb1.append("     calendar_type  VARCHAR,");     //日程类型
		sb1.append("     meeting_theme  VARCHAR");
		sb1.append(" )");
		ddlSql.add(sb1.toString());
 	
		//提醒功能的表
		ddlSql.add("DROP TABLE IF EXISTS alarm");
		StringBuffer sb2 = new StringBuffer("");
		sb2.append(" CREATE TABLE alarm (");
		sb2.append("     id            INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb2.append("     calenar_id    INTEGER,");
		sb2.append("     create_time   INTEGER,");
		sb2.append("     start_time    INTEGER,");
		sb2.append("     pre_time      INTEGER,");
		sb2.append("     next_time     INTEGER,");
		sb2.append("     interval_time INTEGER,");
		sb2.append("     repeat_num    INTEGER,");
		sb2.append("     execute_state VARCHAR");
		sb2.append(" )");
		ddlSql.add(sb2.toString());
		
		//按curr_date建立索引，加快my_calendar的查询
		ddlSql.add("CREATE INDEX idx_my_calendar_curr_date ON my_calendar (  curr_date DESC  )");
		
		
		//临时消息表：推送消息，留言消息，系统通知等消息
		ddlSql.add("DROP TABLE IF EXISTS temp_message");
		StringBuffer sb3 = new StringBuffer("");
		sb3.append(" CREATE TABLE temp_message (");
		sb3.append("     id            INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb3.append("     message_id    VARCHAR NOT NULL,");          //消息编号
		sb3.append("     message_type  VARCHAR NOT NULL,");          //消息类型
		sb3.append("     message_state VARCHAR,");                   //消息状态
		sb3.append("     message_name  VARCHAR,");                   //消息名称
		sb3.append("     message_title VARCHAR,");                  //消息标题
		sb3.append("     create_time   VARCHAR");                   //创建时间
		sb3.append(" )");
		ddlSql.add(sb3.toString());
	}

 
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "开始执行建表语句.....");
		// The statements run one by one without a transaction, so if one throws, the statements
		// before it have already been applied.
		for(String sql : ddlSql){
			db.execSQL(sql);
 			MyLog.d(TAG, sql);
		} 
		Log.i(TAG, "建表语句执行结束.....");
 	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 //直接重新执行建表语句
		this.onCreate(db);
	}
	
	private SQLiteDatabase sqliteDb = null;
	/**
	 * 获取可操作数据库
	 * @return
	 */
	public SQLiteDatabase getSqliteDb() {
		// The handle is kept in sqliteDb so that a later closeDb call closes it.
		sqliteDb = this.getWritableDatabase();
		return sqliteDb;
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeDb(){
		if(sqliteDb!=null&&sqliteDb.isOpen()){
			sqliteDb.close();
		}
	}
	
	/**
	 * 执行SQL语句
	 * @param sql
	 * @return
	 */
	public boolean execSQL(String sql){
		boolean flag = false;
		try {
			// The database is closed in finally whether or not the statement succeeds. A
			// SQLException yields false, while other exceptions propagate.
			sqliteDb = this.getWritableDatabase();
			sqliteDb.execSQL(sql);
			flag = true;
		} catch (SQLException e) {
			e.printStackTrace();
			flag = false;
		} finally{
			closeDb();
		}
		return flag;
	}
	
	/**
	 * 查询数据库
	 * @param sql
	 * @param params
	 * @return
	 */
	public Cursor query(String sql,String []params){
		Cursor cursor = null;
		try {
			// The database is not closed here because the Cursor reads from it, so the caller is
			// responsible for closing the cursor. Any exception yields null instead of a cursor.
			sqliteDb = this.getReadableDatabase();
			cursor = sqliteDb.rawQuery(sql, params);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	/**
	 * 数据库插入数据
	 * @param table
	 * @param values
	 * @return
	 */
	public long insert(String table, ContentValues values){
		sqliteDb = this.getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 on error, and the helper's own close
		// then closes its open database.
		long index = sqliteDb.insert(table, null, values);
		this.close();
		return index;
	}
	
}
