package com.bririfen.cartech.provider;

import android.content.ContentValues;

import java.util.List;
import java.util.Map;

/**
 * Database access used by the app, returning rows as beans or as maps.
 */
public interface AppDBProvider {
	<T> List<T> rawQueryList(String sql, String[] selectionArgs, Class<T> clazz);
	<T> int delete(String table, String whereClause, String[] whereArgs);

	/**
	 * 列举表中的数据
	 *
	 * @param sql  查询语句
	 * @param tableName  表名
	 */
	List<Map<String, Object>> getMapDataFromDb(String sql, String tableName);

	/**
	 * 向数据库中插入数据
	 *
	 * @param table 表名
	 * @param insertValues 插入的数据
	 * @return 插入的id
	 */
	long insertWithOnConflict(String table, ContentValues insertValues, int conflictAlgorithm);
}
