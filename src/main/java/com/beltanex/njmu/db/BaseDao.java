/*
 * Holds the shared lock object that the DAO subclasses synchronize their database access on.
 */
package com.beltanex.njmu.db;

public class BaseDao {
	
	/** 
	 * 数据库写锁，任何对数据库的操作都应同步它
	 */
	public static final byte[] _writeLock = new byte[0];
	
}
