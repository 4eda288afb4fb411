/*
 * Static, process-wide holder for the application Context, web URL and encryption providers, the
 * current catalog id, a crash handler and the database name and version. AppInitializeDB reads the
 * context, name and version from here when it first builds its helper. So init or setAppContext
 * must run before the database is first used.
 */
package com.bririfen.cartech.initialize;

import android.content.Context;

import com.bririfen.cartech.app.CrashHandler;
import com.bririfen.cartech.provider.AppEncryptProvider;
import com.bririfen.cartech.provider.AppWebUrlProvider;

public final class AppInitialize {
	
	// 当前Application Context
	private static Context appContext;
	// web url
	private static AppWebUrlProvider webUrlProvider;
	
	private static AppEncryptProvider appEncryptProvider;
	
	private static String catalogId;

	// 错误处理
	private static CrashHandler expHandler;

	public static String getDbName() {
		return dbName;
	}

	public static int getDbVersion() {
		return dbVersion;
	}
	// 数据库
	private static String dbName = "Cartech.sqlite";
	/**
	 * Passed to SQLiteOpenHelper as the schema version; an installed database with a lower number
	 * runs onUpgrade when next opened.
	 */
	private static int dbVersion = 3;
	
	public static String getCatalogId() {
		return catalogId;
	}

	public static void setCatalogId(String catalogId) {
		AppInitialize.catalogId = catalogId;
	}

	public static AppEncryptProvider getAppEncryptProvider() {
		return appEncryptProvider;
	}

	public static void setAppEncryptProvider(
			AppEncryptProvider appEncryptProvider) {
		AppInitialize.appEncryptProvider = appEncryptProvider;
	}

	/**
	 * Call setExpHandler first: the handler is installed only if it is already set when init runs.
	 */
	public static void init(Context ctx) {
		appContext = ctx;
		
		if (expHandler != null) {
			Thread.setDefaultUncaughtExceptionHandler(expHandler);
		}
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static AppWebUrlProvider getWebUrlProvider() {
		return webUrlProvider;
	}

	public static void setWebUrlProvider(AppWebUrlProvider webUrlProvider) {
		AppInitialize.webUrlProvider = webUrlProvider;
	}

	public static CrashHandler getExpHandler() {
		return expHandler;
	}

	public static void setExpHandler(CrashHandler expHandler) {
		AppInitialize.expHandler = expHandler;
	}
	
	/**
	 * Unlike init, this only stores the context and never installs the crash handler.
	 */
	public static void setAppContext(Context appContext) {
		AppInitialize.appContext = appContext;
	}
}
