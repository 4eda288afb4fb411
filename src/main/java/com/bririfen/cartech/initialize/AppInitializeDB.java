/*
 * Local SQLite cache for courses, schools, wrong answers, viewing history, ads, banners and
 * recommended courses, built from seven CREATE TABLE statements held in static strings. One shared
 * helper is created lazily and pairs the writable database with a DBProvider, through which most
 * writes, deletes and some reads run. Other reads query the database directly and copy cursor
 * columns into beans or maps. Wrong-answer and history rows are scoped to the phone number that
 * SharedPreferencesUtil has saved, so reads and deletes see only the current user's rows.
 * AppInitialize must already hold a Context before the first getInstance call.
 */
package com.bririfen.cartech.initialize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bririfen.cartech.bean.Courses;
import com.bririfen.cartech.bean.Questions;
import com.bririfen.cartech.bean.SysAdInfo;
import com.bririfen.cartech.log.CarTechLog;
import com.bririfen.cartech.provider.AppDBProvider;
import com.bririfen.cartech.provider.DBProvider;
import com.bririfen.cartech.utils.DateUtil;
import com.bririfen.cartech.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppInitializeDB extends SQLiteOpenHelper {

	// 课程信息表
	private static String DDL_COURSES;

	static {
		StringBuilder queryBuilder = new StringBuilder();
		// IF NOT EXISTS lets the same statement run again, as onUpgrade does for two tables,
		// without failing on an existing table.
		queryBuilder.append("CREATE TABLE IF NOT EXISTS courses(");
		queryBuilder.append(" \tcourseId TEXT,");
		queryBuilder.append(" \torderId TEXT,");
		queryBuilder.append(" \tcatalogId TEXT,");
		queryBuilder.append(" \tcourseName TEXT,");
		queryBuilder.append(" \tpicPath TEXT,");
		queryBuilder.append(" \tpicLocalPath TEXT,");
		queryBuilder.append("    reserve1 TEXT,");
		queryBuilder.append("    reserve2 TEXT,");
		queryBuilder.append("    reserve3 TEXT,");
		queryBuilder.append("    reserve4 TEXT,");
		queryBuilder.append("    reserve5 TEXT,");
		// courseId is the key, so a CONFLICT_REPLACE save of an existing courseId overwrites that
		// course's row instead of adding one.
		queryBuilder.append(" \tPRIMARY KEY (courseId)");
		queryBuilder.append(");");
		DDL_COURSES = queryBuilder.toString();
	}

	// 学校信息表
	private static String DDL_SCHOOLS;

	static {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("CREATE TABLE IF NOT EXISTS schools(");
		queryBuilder.append(" \tschoolId TEXT,");
		queryBuilder.append(" \tschoolName TEXT,");
		queryBuilder.append("    reserve1 TEXT,");
		queryBuilder.append("    reserve2 TEXT,");
		queryBuilder.append("    reserve3 TEXT,");
		queryBuilder.append("    reserve4 TEXT,");
		queryBuilder.append("    reserve5 TEXT,");
		// schoolId is the key, so saving the same school twice leaves one row holding the last
		// name written.
		queryBuilder.append(" \tPRIMARY KEY (schoolId)");
		queryBuilder.append(");");
		DDL_SCHOOLS = queryBuilder.toString();
	}

	// 错题表
	private static String DDL_WRONG_QUESTION;

	static {
		StringBuilder queryBuilder = new StringBuilder();
		// This table has no primary key or unique column, so CONFLICT_REPLACE never conflicts and
		// saving the same question twice stores two rows.
		queryBuilder.append("CREATE TABLE IF NOT EXISTS wrongQuestion(");
		queryBuilder.append(" \tuserId TEXT,");
		queryBuilder.append(" \tcourseId TEXT,");
		queryBuilder.append(" \ttitle TEXT,");
		queryBuilder.append(" \titems TEXT,");
		queryBuilder.append(" \torderId TEXT,");
		queryBuilder.append(" \tanswer TEXT,");
		queryBuilder.append(" \tselected TEXT,");
		queryBuilder.append("    reserve1 TEXT,");
		queryBuilder.append("    reserve2 TEXT,");
		queryBuilder.append("    reserve3 TEXT,");
		queryBuilder.append("    reserve4 TEXT,");
		queryBuilder.append("    reserve5 TEXT");
		queryBuilder.append(");");
		DDL_WRONG_QUESTION = queryBuilder.toString();
	}

	// 历史课程信息表
	private static String DDL_HISTORY_COURSES;

	static {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("CREATE TABLE IF NOT EXISTS historyCourses(");
		queryBuilder.append(" \tcourseId TEXT,");
		queryBuilder.append(" \tcourseName TEXT,");
		queryBuilder.append(" \tpartType TEXT,");
		queryBuilder.append(" \tpartModel TEXT,");
		queryBuilder.append(" \tcatalogId TEXT,");
		queryBuilder.append(" \tvideoPath TEXT,");
		queryBuilder.append(" \tplayTimes INTEGER,");
		queryBuilder.append(" \tagreeTimes INTEGER,");
		queryBuilder.append(" \tcourseDesc TEXT,");
		queryBuilder.append("    mobile TEXT,");
		queryBuilder.append("    reserve1 TEXT,");
		queryBuilder.append("    reserve2 TEXT,");
		queryBuilder.append("    reserve3 TEXT,");
		queryBuilder.append("    reserve4 TEXT,");
		queryBuilder.append("    reserve5 TEXT,");
		// One row per course and phone number, so saving a course again replaces only that
		// user's row.
		queryBuilder.append(" \tPRIMARY KEY (courseId, mobile)");
		queryBuilder.append(");");
		DDL_HISTORY_COURSES = queryBuilder.toString();
	}

	// 广告信息表
	private static String DDL_AD_DATA;

	static {
		StringBuilder queryBuilder = new StringBuilder();
		// No key here either, so each saveAdDataMap call appends a row.
		queryBuilder.append("CREATE TABLE IF NOT EXISTS adData(");
		queryBuilder.append(" \ttitle TEXT,");
		// Stored as a number so ORDER BY subTime in getAdDataList sorts by time rather than by
		// text.
		queryBuilder.append(" \tsubTime INTEGER,");
		queryBuilder.append(" \tdesc TEXT,");
		queryBuilder.append(" \tpicPath TEXT,");
		queryBuilder.append(" \ttype TEXT,");
		queryBuilder.append(" \thref TEXT,");
		queryBuilder.append(" \tcourseId TEXT");
		queryBuilder.append(");");
		DDL_AD_DATA = queryBuilder.toString();
	}
	
	// 广告(banner)信息表
	private static String DDL_BANNER_INFO;

	static {
		StringBuilder queryBuilder = new StringBuilder();
		// bannerInfo has no key, so saves append; deleteAllBannerInfo is the way to empty it.
		queryBuilder.append("CREATE TABLE IF NOT EXISTS bannerInfo(");
		queryBuilder.append("\tpicPath TEXT,");
		queryBuilder.append("\tadvertHref TEXT,");
		queryBuilder.append("\torderBy TEXT");
		queryBuilder.append(");");
		DDL_BANNER_INFO = queryBuilder.toString();
	}
	
	// 推荐课程信息表
	private static String DDL_RCMINFO;

	static {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("CREATE TABLE IF NOT EXISTS rcmInfo(");
		queryBuilder.append("\tcourseId TEXT,");
		queryBuilder.append("\tcourseName TEXT,");
		queryBuilder.append("\tpicPath TEXT,");
		queryBuilder.append("\torderBy TEXT");
		queryBuilder.append(");");
		DDL_RCMINFO = queryBuilder.toString();
	}

	/**
	 * Only the singleton's field is set, once, in getInstance; getProvider always reads it from
	 * instance.
	 */
	private AppDBProvider provider;

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built helper to
	 * other threads.
	 */
	private static volatile AppInitializeDB instance;

	/**
	 * The application context keeps the helper from holding an Activity; a null cursor factory
	 * gives default cursors.
	 */
	private AppInitializeDB(Context context) {
		super(context.getApplicationContext(), AppInitialize.getDbName(), null,
				AppInitialize.getDbVersion());
	}

	public static AppInitializeDB getInstance() {
		if (instance == null) {
			synchronized (AppInitializeDB.class) {
				if (instance == null) {
					// The context comes from AppInitialize; if none was set, getApplicationContext
					// in the constructor throws NullPointerException.
					AppInitializeDB helper = new AppInitializeDB(AppInitialize.getAppContext());
					// Opening the writable database here runs onCreate or onUpgrade before any
					// caller gets the helper, and the provider is attached before publication.
					helper.provider = new DBProvider(helper.getWritableDatabase());
					// Assigned last, so no thread sees a non-null instance whose provider is still
					// null.
					instance = helper;
				}
			}
		}

		return instance;
	}

	private AppDBProvider getProvider() {
		return instance.provider;
	}

	/**
	 * Runs only when the database file does not yet exist, and creates all seven tables in one
	 * pass.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		CarTechLog.i("数据库创建开始");
		db.execSQL(DDL_COURSES);
		db.execSQL(DDL_SCHOOLS);
		db.execSQL(DDL_WRONG_QUESTION);
		db.execSQL(DDL_HISTORY_COURSES);
		db.execSQL(DDL_AD_DATA);
		db.execSQL(DDL_BANNER_INFO);
		db.execSQL(DDL_RCMINFO);
		CarTechLog.i("数据库创建结束");
	}

	/**
	 * Only bannerInfo and rcmInfo are created here; other tables are untouched, and IF NOT EXISTS
	 * keeps any existing rows. Example: a version 2 file opened with version 3 gains those two
	 * tables if missing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			CarTechLog.i("数据库升级");
			db.execSQL(DDL_BANNER_INFO);
			db.execSQL(DDL_RCMINFO);
		}
	}

	public List<Map<String, Object>> getCourseList() {
		String sql = "select * from courses";
		// The table name is passed along with the SQL so the provider can build maps for that
		// table.
		return getProvider().getMapDataFromDb(sql,"courses");
	}

	public List<Map<String, Object>> getSchoolList() {
		String sql = "select * from schools";
		return getProvider().getMapDataFromDb(sql,"schools");
	}

	/*
	 * 获取分页的广告数据
	 */
	public List<SysAdInfo> getAdDataList(int limit, int offset) {
		// 分页的参数化查询
		String sql = "select * from adData ORDER BY subTime desc limit ? offset ?";
		// limit is the page size and offset the rows skipped, so limit 10 with offset 20 returns
		// the 21st to 30th ads, newest first.
		String[] selectionArgs = new String[] { String.valueOf(limit),
				String.valueOf(offset) };
		// 获取查询结果
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		// 返回所有结果
		List<SysAdInfo> resultList = new ArrayList<>();
		while (cursor.moveToNext()) {
			SysAdInfo adInfo = new SysAdInfo();
			adInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			// The stored long is turned back into a display string by msgDateDisplayed, so the
			// text returned need not match the text saveAdDataMap was given.
			adInfo.setSubTime(DateUtil.msgDateDisplayed(cursor.getLong(cursor
					.getColumnIndex("subTime"))));
			adInfo.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
			adInfo.setPicPath(cursor.getString(cursor.getColumnIndex("picPath")));
			adInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
			adInfo.setHref(cursor.getString(cursor.getColumnIndex("href")));
			adInfo.setCourseId(cursor.getString(cursor.getColumnIndex("courseId")));
			resultList.add(adInfo);
		}

		// Closed once every row has been copied; the returned list keeps no reference to the
		// cursor.
		cursor.close();

		return resultList;
	}

	/*
	 * 保存广告表
	 */
	public void saveAdDataMap(SysAdInfo adInfo) {

		ContentValues values = new ContentValues();
		values.put("title", adInfo.getTitle());
		// The incoming subTime text is parsed to a long here so that ordering by subTime is
		// numeric.
		values.put("subTime", DateUtil.yyyyMMddHHmmss2Long(adInfo.getSubTime()));
		values.put("desc", adInfo.getDesc());
		values.put("picPath", adInfo.getPicPath());
		values.put("type", adInfo.getType());
		values.put("href", adInfo.getHref());
		values.put("courseId", adInfo.getCourseId());

		// With no key on adData the replace never triggers, so each call inserts a new row.
		getProvider().insertWithOnConflict("adData", values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/*
	 * 保存课程表
	 */
	public void saveCoursesMap(Map<String, Object> tempMap) {

		ContentValues values = new ContentValues();
		// Each value is cast to String: a missing key stores null, and a non-String value throws
		// ClassCastException.
		values.put("courseId", (String) tempMap.get("courseId"));
		// The input key is "order" but the column is orderId, and getCourseMap returns it under
		// "orderId"; a map read back loses the order value if it is passed straight to this
		// method.
		values.put("orderId", (String) tempMap.get("order"));
		values.put("catalogId", (String) tempMap.get("catalogId"));
		values.put("courseName", (String) tempMap.get("courseName"));
		values.put("picPath", (String) tempMap.get("picPath"));
		values.put("picLocalPath", (String) tempMap.get("picLocalPath"));

		getProvider().insertWithOnConflict("courses", values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/*
	 * 保存学校信息表
	 */
	public void saveSchoolsMap(Map<String, Object> tempMap) {

		ContentValues values = new ContentValues();
		values.put("schoolId", (String) tempMap.get("schoolId"));
		values.put("schoolName", (String) tempMap.get("schoolName"));

		getProvider().insertWithOnConflict("schools", values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/*
	 * 保存错题
	 */
	public void saveWrongQuestion(Questions questions) {

		ContentValues values = new ContentValues();
		// userId is the saved phone number, the same value getAllWrongQuestion and
		// deleteWrongQuestion filter on.
		values.put("userId", SharedPreferencesUtil.getSavedPhone());
		values.put("courseId", questions.getCourseId());
		values.put("answer", questions.getAnswer());
		values.put("title", questions.getTitle());
		values.put("selected", questions.getSelected());
		values.put("orderId", questions.getOrder());
		values.put("items", questions.getItems());

		// No key on wrongQuestion, so repeated saves of one question add duplicate rows.
		getProvider().insertWithOnConflict("wrongQuestion", values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/*
	 * 保存历史课程
	 */
	public void saveHistoryCourses(Courses courses) {

		ContentValues values = new ContentValues();
		values.put("courseId", courses.getCourseId());
		values.put("catalogId", courses.getCatalogId());
		values.put("courseDesc", courses.getCourseDesc());
		values.put("courseName", courses.getCourseName());
		values.put("partModel", courses.getPartModel());
		values.put("partType", courses.getPartType());
		values.put("videoPath", courses.getVideoPath());
		values.put("agreeTimes", courses.getAgreeTimes());
		values.put("playTimes", courses.getPlayTimes());
		// The current phone number completes the (courseId, mobile) key.
		values.put("mobile", SharedPreferencesUtil.getSavedPhone());
		values.put("reserve1", courses.getReserve1());
		// The reserve2 column carries getPlayTime().
		values.put("reserve2", courses.getPlayTime());

		// A replace deletes the old row and inserts the new one, so columns not set here (reserve3
		// to reserve5) are null afterwards.
		getProvider().insertWithOnConflict("historyCourses", values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/*
	 * 查询某一课程的错题
	 */
	public List<Questions> getAllWrongQuestion(String courseId) {
		// 参数化查询
		String sql = "select * from wrongQuestion where courseId = ? and userId = ?";
		// Android rejects a null bind value, so a phone number must be saved before this query
		// runs.
		String[] selectionArgs = new String[] { courseId, SharedPreferencesUtil.getSavedPhone() };
		// 获取查询结果
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		// 返回所有结果
		List<Questions> resultList = new ArrayList<>();
		while (cursor.moveToNext()) {
			Questions question = new Questions();
			question.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
			question.setCourseId(cursor.getString(cursor
					.getColumnIndex("courseId")));
			question.setItems(cursor.getString(cursor.getColumnIndex("items")));
			question.setOrder(cursor.getString(cursor.getColumnIndex("orderId")));
			question.setSelected(cursor.getString(cursor.getColumnIndex("selected")));
			question.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			resultList.add(question);
		}

		cursor.close();

		return resultList;
	}

	/*
	 * 查询当前用户的全部错题
	 */
	public List<Questions> getAllWrongQuestion() {
		// 参数化查询
		String sql = "select * from wrongQuestion where userId = ?";
		// Same rule: with no saved phone number the null bind argument makes rawQuery throw.
		String[] selectionArgs = new String[] { SharedPreferencesUtil.getSavedPhone() };
		// 获取查询结果
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		// 返回所有结果
		List<Questions> resultList = new ArrayList<>();
		while (cursor.moveToNext()) {
			Questions question = new Questions();
			question.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
			question.setCourseId(cursor.getString(cursor
					.getColumnIndex("courseId")));
			question.setItems(cursor.getString(cursor.getColumnIndex("items")));
			question.setOrder(cursor.getString(cursor.getColumnIndex("orderId")));
			question.setSelected(cursor.getString(cursor.getColumnIndex("selected")));
			question.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			resultList.add(question);
		}

		cursor.close();

		return resultList;
	}

	/*
	 * 查询当前用户的历史课程
	 */
	public List<Courses> getAllHistoryCourses() {
		// 参数化查询
		String sql = "select * from historyCourses where mobile = ?";
		String[] selectionArgs = new String[] { SharedPreferencesUtil.getSavedPhone() };
		
		// The provider maps rows of this current-user query into Courses objects.
		return getProvider().rawQueryList(sql, selectionArgs, Courses.class);
	}

	/*
	 * 保存课程表，有catalogId
	 */
	public void saveCoursesMap(Map<String, Object> tempMap, String catalogId) {

		ContentValues values = new ContentValues();
		values.put("courseId", (String) tempMap.get("courseId"));
		values.put("orderId", (String) tempMap.get("order"));
		// The argument overrides any catalogId in the map, so the course is filed under the
		// caller's catalog.
		values.put("catalogId", catalogId);
		values.put("courseName", (String) tempMap.get("courseName"));
		values.put("picPath", (String) tempMap.get("picPath"));
		values.put("picLocalPath", (String) tempMap.get("picLocalPath"));

		getProvider().insertWithOnConflict("courses", values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/*
	 * 获取课程表，有catalogId
	 */
	public List<Map<String, Object>> getCourseMap(String catalogId) {
		
		// Only courses saved under this catalogId are returned; a null catalogId cannot be bound.
		String sql = "select * from courses where catalogId = ?";
		String[] selectionArgs = new String[] { catalogId };
		// 获取查询结果
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		
		List<Map<String, Object>> resultList = new ArrayList<>();
		while (cursor.moveToNext()) {
			Map<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("courseId", cursor.getString(cursor.getColumnIndex("courseId")));
			// Returned under "orderId", not the "order" key that saveCoursesMap reads.
			tempMap.put("orderId", cursor.getString(cursor.getColumnIndex("orderId")));
			tempMap.put("catalogId", cursor.getString(cursor.getColumnIndex("catalogId")));
			tempMap.put("courseName", cursor.getString(cursor.getColumnIndex("courseName")));
			tempMap.put("picPath", cursor.getString(cursor.getColumnIndex("picPath")));
			tempMap.put("picLocalPath", cursor.getString(cursor.getColumnIndex("picLocalPath")));
			
			resultList.add(tempMap);
		}

		cursor.close();
		
		return resultList;
	}

	/*
	 * 删除某一课程的错题
	 */
	public int deleteWrongQuestion(String courseId) {
		// Removes only the current user's wrong answers for this course; the value returned comes
		// from the provider's delete.
		return getProvider().delete("wrongQuestion", "courseId =? and userId =? ",
				new String[] { courseId, SharedPreferencesUtil.getSavedPhone() });
	}

	/*
	 * 删除历史记录
	 */
	public int deleteHistoryCourses() {
		// Clears the whole history of the current phone number and leaves other users' rows.
		return getProvider().delete("historyCourses", "mobile =? ",
				new String[] { SharedPreferencesUtil.getSavedPhone() });
	}

	/*
	 * 删除历史记录
	 */
	public int deleteHistoryCourses(String courseId) {
		// Removes a single course from the current user's history, matching both parts of the
		// table key.
		return getProvider().delete("historyCourses", "courseId =? and mobile =? ",
				new String[] { courseId, SharedPreferencesUtil.getSavedPhone() });
	}
	
	/*
	 * 返回所有BannerInfo
	 */
	public List<Map<String, String>> getAllBannerInfo() {
		// There is no ORDER BY, so rows come back in whatever order SQLite returns; orderBy is
		// passed back as a value for the caller to use.
		String sql = "select * from bannerInfo";
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		
		List<Map<String, String>> resultList = new ArrayList<>();
		while (cursor.moveToNext()) {
			Map<String, String> tempMap = new HashMap<String, String>();
			tempMap.put("picPath", cursor.getString(cursor.getColumnIndex("picPath")));
			tempMap.put("advertHref", cursor.getString(cursor.getColumnIndex("advertHref")));
			tempMap.put("orderBy", cursor.getString(cursor.getColumnIndex("orderBy")));
			
			resultList.add(tempMap);
		}

		cursor.close();
		
		return resultList;
	}
	
	/*
	 * 保存广告(Banner)信息表
	 */
	public void saveBannerInfo(Map<String, String> tempMap) {
		ContentValues values = new ContentValues();
		values.put("picPath", tempMap.get("picPath"));
		values.put("advertHref", tempMap.get("advertHref"));
		values.put("orderBy", tempMap.get("orderBy"));
		
		// bannerInfo has no key, so this always inserts; calling it again for the same banner adds
		// a second row.
		getProvider().insertWithOnConflict("bannerInfo", values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/*
	 * 删除全部Banner信息
	 */
	public int deleteAllBannerInfo() {
		// A null where clause with null arguments deletes every row in the table.
		return getProvider().delete("bannerInfo", null, null);
	}
	
	/*
	 * 返回所有RcmInfo
	 */
	public List<Map<String, String>> getAllRcmInfo() {
		// Like getAllBannerInfo, this query has no ordering and returns orderBy as plain text.
		String sql = "select * from rcmInfo";
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		
		List<Map<String, String>> resultList = new ArrayList<>();
		while (cursor.moveToNext()) {
			Map<String, String> tempMap = new HashMap<String, String>();
			tempMap.put("courseId", cursor.getString(cursor.getColumnIndex("courseId")));
			tempMap.put("courseName", cursor.getString(cursor.getColumnIndex("courseName")));
			tempMap.put("picPath", cursor.getString(cursor.getColumnIndex("picPath")));
			tempMap.put("orderBy", cursor.getString(cursor.getColumnIndex("orderBy")));
			
			resultList.add(tempMap);
		}

		cursor.close();
		
		return resultList;
	}
	
	/*
	 * 保存RcmInfo信息表
	 */
	public void saveRcmInfo(Map<String, String> tempMap) {
		ContentValues values = new ContentValues();
		values.put("courseId", tempMap.get("courseId"));
		values.put("courseName", tempMap.get("courseName"));
		values.put("picPath", tempMap.get("picPath"));
		values.put("orderBy", tempMap.get("orderBy"));
		
		// rcmInfo has no key, so each save inserts a new row even for the same courseId.
		getProvider().insertWithOnConflict("rcmInfo", values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/*
	 * 删除全部RcmInfo信息
	 */
	public int deleteAllRcmInfo() {
		// Deletes every recommended course, whoever the current user is.
		return getProvider().delete("rcmInfo", null, null);
	}
}
