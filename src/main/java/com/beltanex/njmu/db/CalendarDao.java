/*
 * Stores meeting schedules in a local SQLite calendar table and reads them back, either one by
 * meeting ID or all whose reminder time has not yet passed. A lazily created singleton holds the
 * Context. Each public method takes the shared _writeLock from BaseDao, calls open() to build a
 * fresh DBHelper and writable database, does its work, and calls close() in a finally block.
 * saveCalendar writes MeetingSchedule fields and formatted date strings into the table that the
 * nested DBHelper creates, and the two select methods parse those strings back into Date values.
 */
package com.beltanex.njmu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.njmu.domain.MeetingSchedule;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarDao extends BaseDao {
	private static final String TAG = CalendarDao.class.getSimpleName();
	
	/**
	 * Single shared instance, created on the first getInstance call and cleared by destroy.
	 */
	private static CalendarDao instance;
	
	private Context context = null;
	
	private DBHelper dbHelper = null;
	
	
	/**
	 * Set by open() and read by each method right after it; it is replaced on every open, so it is
	 * only meaningful between an open() and the following close().
	 */
	private SQLiteDatabase sqlitedb = null;
	
	private CalendarDao(Context context) {
		this.context = context;
	}
	
	/**
	 * Builds the instance only when none exists, so the Context passed on later calls is ignored
	 * until destroy() clears the instance.
	 */
	public static CalendarDao getInstance(Context context){
		if(instance == null){
			instance = new CalendarDao(context);
		}
		return instance;
	}
	
	/**
	 * Only drops the static reference; the next getInstance call creates a new instance with its
	 * caller's Context.
	 */
	public void destroy(){
		instance = null;
	}
	
	/**
	 * 打开数据库
	 */
	private void open(){
		// A new helper per call means every operation opens and closes its own connection;
		// getWritableDatabase also runs onCreate or onUpgrade when the database file is missing or
		// at an older version.
		dbHelper = new DBHelper(context);
		sqlitedb = dbHelper.getWritableDatabase();
	}
	
	/**
	 * 关闭数据库
	 */
	private void close(){
		dbHelper.close();		
	}
	
	/**
	 * 插入数据
	 * @param calendar
	 * @return
	 */
	public int saveCalendar(MeetingSchedule calendar) {
		// Save and both reads hold the same lock, so within this class the open/close pairs on the
		// shared dbHelper and sqlitedb fields do not interleave between threads.
		synchronized (_writeLock) {
			// Stays 0 unless every statement succeeds; callers get 1 for a committed save and 0
			// after any exception, which is logged rather than thrown.
			int flag = 0;
			open();
			SQLiteDatabase db = sqlitedb;
			try {
				db.beginTransaction();
				// Dates are stored as zero-padded text so that the string comparison in
				// selectCalendarAfterNow follows time order, e.g. "09:05:00" sorts before
				// "10:00:00".
				String remindTime = DateUtil.dateToString(calendar.getRemindTime(),"yyyy-MM-dd HH:mm:ss");
				String holdTime = DateUtil.dateToString(calendar.getHoldDate(),"yyyy-MM-dd HH:mm:ss");
				//重复保存的话就先删除之前的保存
				db.execSQL(" delete from calendar where calendar_id = ?"
						, new Object[] { calendar.getMeetingId()});
				// calendar_title and is_setting_clock are written as empty strings, and
				// create_time receives whatever getCreateTime returns.
				db.execSQL(" insert into calendar(calendar_id, tiny_user_id, calendar_title, calendar_content, calendar_address, calendar_time, is_setting_clock, clock_time, create_time) values (?, ?, ?, ?, ?, ?, ?, ?, ?) ", new Object[] {
					calendar.getMeetingId(),calendar.getUserId(),"",calendar.getMeetingContent(),calendar.getAddress(),holdTime,"",remindTime,calendar.getCreateTime()
						});
				// Marks the delete and insert for commit together; if the insert throws,
				// endTransaction in finally rolls back the delete as well, so the earlier row
				// stays in place.
				db.setTransactionSuccessful();
				flag = 1;
				MyLog.e(TAG, "Success inserting " + calendar.getMeetingId());
			} catch (Exception e) {
				MyLog.e(TAG, "Error inserting " + calendar.getMeetingId(),e);
			} finally {
				db.endTransaction();
				close();
			}
			return flag;
		}
	}
	
	/**
	 * Owns the RTX_CALENDAR.db schema; because calendar_id is the INTEGER PRIMARY KEY, at most one
	 * row exists per meeting.
	 */
	public class DBHelper extends SQLiteOpenHelper{

		private static final int VERSION = 1;
		
		private static final String DB_NAME = "RTX_CALENDAR.db";
		
		public DBHelper(Context context) {
			super(context, DB_NAME, null, VERSION);			
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuffer sb = new StringBuffer();
			sb.append("  CREATE TABLE if not exists calendar (");
			sb.append("	 calendar_id INTEGER PRIMARY KEY, ");
			sb.append("  tiny_user_id INTEGER, ");
			sb.append("  calendar_title TEXT, ");
			sb.append("	 calendar_content TEXT, ");
			sb.append("  calendar_address TEXT, ");
			sb.append("  calendar_time TEXT, ");
			sb.append("  is_setting_clock TEXT, ");
			sb.append("  clock_time TEXT, ");
			sb.append("  create_time TEXT) ");
			
			db.execSQL(sb.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Raising VERSION drops the table and every stored meeting before recreating the same
			// schema that onCreate builds.
			db.execSQL(" drop table calendar ");
			StringBuffer sb = new StringBuffer();
			sb.append("  CREATE TABLE if not exists calendar (");
			sb.append("	 calendar_id INTEGER PRIMARY KEY, ");
			sb.append("  tiny_user_id INTEGER, ");
			sb.append("  calendar_title TEXT, ");
			sb.append("	 calendar_content TEXT, ");
			sb.append("  calendar_address TEXT, ");
			sb.append("  calendar_time TEXT, ");
			sb.append("  is_setting_clock TEXT, ");
			sb.append("  clock_time TEXT, ");
			sb.append("  create_time TEXT) ");
			
			db.execSQL(sb.toString());
		}
		
	}
	
	/**
	 * 根据指定条件从本地数据中查找会议记录
	 * @param calendarId 会议ID
	 * @return
	 * @throws ParseException 
	 */
	public MeetingSchedule selectCalendar(String calendarId) throws ParseException{
		// The returned MeetingSchedule is never null: when no row matches, it comes back with none
		// of its fields set. A ParseException from malformed stored date text reaches the caller
		// after the cursor and database are closed.
		synchronized (_writeLock) {
			MeetingSchedule calendar = new MeetingSchedule();
			
			open();
			SQLiteDatabase db = sqlitedb;
			Cursor cursor = null;
			try {
				StringBuffer sb = new StringBuffer();
				sb.append("  select");
				sb.append("  calendar_id,");
				sb.append("  tiny_user_id,");
				sb.append("	 calendar_title,");
				sb.append("  calendar_content,");
				sb.append("  calendar_address,");
				sb.append("  calendar_time,");
				sb.append("  is_setting_clock,");
				sb.append("  clock_time,");
				sb.append("  create_time");
				sb.append("  from calendar where calendar_id = ? ");
				cursor = db.rawQuery(sb.toString(), new String[] {calendarId});
				// The loop runs at most once because calendar_id is unique; calendar_title,
				// is_setting_clock and create_time are selected but not copied into the result.
				while (cursor.moveToNext()) {
					calendar.setMeetingId(cursor.getInt(0));
					calendar.setUserId(cursor.getInt(1));
					calendar.setMeetingContent(cursor.getString(3));
					calendar.setAddress(cursor.getString(4));
					String holdDateStr = cursor.getString(5);
					// Empty or missing date text leaves the field unset instead of being parsed.
					if(StringUtil.notEmpty(holdDateStr)){
						Date holdDate = DateUtil.string2Date(holdDateStr,"yyyy-MM-dd HH:mm:ss");
						calendar.setHoldDate(holdDate);
					}
					
					String clockTime = cursor.getString(7);
					if(StringUtil.notEmpty(clockTime)){
						Date remindDate = DateUtil.string2Date(clockTime,"yyyy-MM-dd HH:mm:ss");
						calendar.setRemindTime(remindDate);
					}
				}
			} finally {
				if(cursor != null){
					cursor.close();
				}
				close();
			}
			
			return calendar;
			
		}
	}
	
	/**
	 * 从本地找出提醒时间不早于当前时间的会议
	 * @return
	 */
	public List<MeetingSchedule> selectCalendarAfterNow(){
		synchronized (_writeLock) {
			List<MeetingSchedule> calendarList = new ArrayList<MeetingSchedule>();
			
			open();
			SQLiteDatabase db = sqlitedb;
			Cursor cursor = null;
			try {
				// Formatted with the same pattern that saveCalendar uses, so the text comparison
				// in the query matches time order.
				String nowTime = DateUtil.dateToString(DateUtil.getDate(),"yyyy-MM-dd HH:mm:ss");
				//获得设置提醒的大于等于当前时间的会议
				StringBuffer sb = new StringBuffer();
				sb.append("  select");
				sb.append("  calendar_id,");
				sb.append("  tiny_user_id,");
				sb.append("	 calendar_title,");
				sb.append("  calendar_content,");
				sb.append("  calendar_address,");
				sb.append("  calendar_time,");
				sb.append("  is_setting_clock,");
				sb.append("  clock_time,");
				sb.append("  create_time");
				// Rows with a NULL clock_time never satisfy the comparison, and an empty string
				// sorts before any formatted time, so meetings without a reminder are excluded.
				sb.append("  from calendar where clock_time >= ?");
				cursor = db.rawQuery(sb.toString(), new String[] {nowTime});
				while (cursor.moveToNext()) {
					// A row whose date text cannot be parsed is skipped and the remaining rows are
					// still returned, unlike selectCalendar, which throws.
					try{
						MeetingSchedule calendar = new MeetingSchedule();
						calendar.setMeetingId(cursor.getInt(0));
						calendar.setUserId(cursor.getInt(1));
						calendar.setMeetingContent(cursor.getString(3));
						calendar.setAddress(cursor.getString(4));
						
						String holdDateStr = cursor.getString(5);
						if(StringUtil.notEmpty(holdDateStr)){
							Date holdDate = DateUtil.string2Date(holdDateStr,"yyyy-MM-dd HH:mm:ss");
							calendar.setHoldDate(holdDate);
						}
						
						String clockTime = cursor.getString(7);
						if(StringUtil.notEmpty(clockTime)){
							Date remindDate = DateUtil.string2Date(clockTime,"yyyy-MM-dd HH:mm:ss");
							calendar.setRemindTime(remindDate);
						}
						calendarList.add(calendar);
					}catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} finally {
				if(cursor != null){
					cursor.close();
				}
				close();
			}
			
			return calendarList;
			
		}
	}

}
