package com.bririfen.cartech.provider;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.bririfen.cartech.log.CarTechLog;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DBProvider implements AppDBProvider{
	private SQLiteDatabase db = null;
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	private Map<String, String[]> tableColumns = new HashMap<String, String[]>();
	private Map<String, String> tableNullColumn = new HashMap<String, String>();
	
	public DBProvider(SQLiteDatabase db){
		this.db = db;
	}
	
	
	@Override
	public List<Map<String, Object>> getMapDataFromDb(String sql, String tableName) {
		Cursor cursor = db.rawQuery(sql, null);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Columns come from the table schema, not from the query, and every value is read as a
		// string; an empty result gives an empty list.
		String[] cols = getTableColsNames(tableName);

		if (cursor.moveToFirst()) {
			do {
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < cols.length; i++) {
					
					map.put(cols[i], cursor.getString(cursor
							.getColumnIndex(cols[i])));
				}
				list.add(map);
			} while (cursor.moveToNext());
			cursor.close();
			return list;
		}
		cursor.close();
		return list;
	}
	
	@Override
	public long insertWithOnConflict(String table, ContentValues insertValues,
			int conflictAlgorithm) {
		String nullColumnHack = getNullColumnName(table);
		// SQLiteDatabase uses nullColumnHack to insert a row when insertValues is empty; it is
		// null when the table has no nullable column.
		return db.insertWithOnConflict(table, nullColumnHack, insertValues, conflictAlgorithm);
	}


	private String getNullColumnName(String tableName) {
		String columns = null;
		if(tableNullColumn.containsKey(tableName)){
			columns = tableNullColumn.get(tableName);
		}else{
			// Filling the column cache also records the nullable column; if the table has none, no
			// key is added and this returns null.
			getTableColsNames(tableName);
			columns = tableNullColumn.get(tableName);
		}
		return columns;
	}

	/**
	 * 取得指定表的所有列名
	 * @param tableName
	 */
	private String[] getTableColsNames(String tableName){
		String[] colsArr = null;
		if(tableColumns.containsKey(tableName)){
			colsArr = tableColumns.get(tableName);
		}else{
			List<String> cols = new ArrayList<String>();
			Cursor cursor = null;

			try{
				cursor = db.rawQuery("PRAGMA table_info("+tableName+")", null);
				while(cursor.moveToNext()){
					cols.add(cursor.getString(1));
					if(!tableNullColumn.containsKey(tableName)){
						if("0".equals(cursor.getString(3))){
							tableNullColumn.put(tableName, cursor.getString(1));
						}
					}
				}
			}finally{
				if(cursor != null)
					cursor.close();
			}
			// An unknown table yields no rows, so an empty array is cached for it.
			colsArr = cols.toArray(new String[0]);
			tableColumns.put(tableName, colsArr);
		}
		return colsArr;
	}
	
	@Override
	public <T> List<T> rawQueryList(String sql, String[] selectionArgs, Class<T> clazz) {
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(sql, selectionArgs);
			return cursor2BeanList(cursor, clazz);
		}finally{
			// Closes the cursor even when conversion throws.
			if(cursor != null)
				cursor.close();
		}
	}
	private <T> List<T> cursor2BeanList(Cursor cursor, Class<T> clazz){
		List<T> beanList = new ArrayList<T>();
		if(cursor.moveToFirst()){
			do{
				T bean;
				try{
					// Needs an accessible no-argument constructor; failure logs and throws
					// RuntimeException naming the class, abandoning the whole list.
					bean = clazz.newInstance();
				}catch(Exception e){
					CarTechLog.e("\u5b9e\u4f8b\u521b\u5efa\u5931\u8d25("+clazz.getName()+")", e);
					throw new RuntimeException("\u5b9e\u4f8b\u521b\u5efa\u5931\u8d25("+clazz.getName()+")", e);
				}
				for(Field field : clazz.getDeclaredFields()){
					try{
						field.setAccessible(true);
						int colIndex = cursor.getColumnIndex(field.getName());
						// Fields match columns by exact name; a field with no matching column
						// keeps its constructor value.
						if(colIndex < 0){
							continue;
						}
						setFieldValue(bean, field, cursor, colIndex);
					}catch(Exception e){
						CarTechLog.e("\u8bfb\u53d6Cursor\u8f6c\u6362\u4e3a\u5b9e\u4f8b\u65f6\u5931\u8d25("+clazz.getName()+")", e);
						throw new RuntimeException("\u8bfb\u53d6Cursor\u8f6c\u6362\u4e3a\u5b9e\u4f8b\u65f6\u5931\u8d25("+clazz.getName()+")", e);
					}
				}
				beanList.add(bean);
			}while(cursor.moveToNext());
		}
		return beanList;
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private <T> void setFieldValue(T bean, Field field, Cursor cursor, int colIndex) throws IllegalAccessException, ParseException{
		Class<?> fieldType = field.getType();
		// isAssignableFrom on a primitive matches only that exact primitive, so boxed fields such
		// as Integer, and any type not listed, fall through every branch and stay unset.
		if(fieldType.isAssignableFrom(int.class)){
			field.set(bean, cursor.getInt(colIndex));
		}else if(fieldType.isAssignableFrom(long.class)){
			field.set(bean, cursor.getLong(colIndex));
		}else if(fieldType.isAssignableFrom(boolean.class)){
			// Integers become booleans by a non-zero test: 0 gives false, 1 or 2 gives true.
			field.set(bean, cursor.getInt(colIndex) != 0);
		}else if(fieldType.isAssignableFrom(float.class)){
			field.set(bean, cursor.getFloat(colIndex));
		}else if(fieldType.isAssignableFrom(double.class)){
			field.set(bean, cursor.getDouble(colIndex));
		}else if(fieldType.isAssignableFrom(Date.class)){
			String dateStr = cursor.getString(colIndex);
			// Dates must match DATE_FORMAT exactly, otherwise ParseException stops the conversion. NULL
			// stays null.
			field.set(bean, dateStr == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(dateStr));
		}else if(fieldType.isAssignableFrom(String.class)){
			field.set(bean, cursor.getString(colIndex));
		}
	}

	@Override
	public <T> int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}
}
