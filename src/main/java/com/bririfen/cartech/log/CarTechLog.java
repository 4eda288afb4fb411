/*
 * Static logging facade that picks SLF4J or Android Logcat on every call, using a boolean read
 * from app preferences. With the switch on, each message gets a caller-location prefix from
 * wrapMsg and passes the SLF4J logger's level check. With it off, the message goes to Logcat under
 * a tag naming the caller frame and thread ID, gated by getLogCatLevel. Both paths find the caller
 * by scanning the current stack for the first frame after this class. dump reuses the debug path
 * to print an object's fields.
 */
package com.bririfen.cartech.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bririfen.cartech.initialize.AppInitialize;
import com.bririfen.cartech.utils.StringUtils;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarTechLog{
	/**
	 * Shared SLF4J logger used only when the switch is on; output is attributed to this class, so
	 * the real caller shows only through the wrapMsg prefix.
	 */
	private static Logger logger = LoggerFactory.getLogger(CarTechLog.class);
	
	/**
	 * Threshold returned by getLogCatLevel; at DEBUG every d, i, w and e call passes its Logcat
	 * level check.
	 */
	private static final int DEFAULT_LEVEL = Log.DEBUG;
	private static final String CONFIG_FILE_NAME = "cartech_log_config";
	private static final String SETTING_KEY_LOG_SWITCH = "log_switch";
	
	// 私有构造函数
	private CarTechLog() {}
	/**取得Android Logcat 系统日志级别：VERBOSE、DEBUG、INFO、WARN、ERROR
	 */
	public static int getLogCatLevel(){
		return DEFAULT_LEVEL;
	}
	
	public static boolean isLogSwitchOn(){
		// Read from the preference file on every log call; it defaults to false, so every message
		// goes to Logcat until true is stored under this key.
		SharedPreferences pref = AppInitialize.getAppContext().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(SETTING_KEY_LOG_SWITCH, false);
	}
	
	public static void d(String msg){
		if(isLogSwitchOn()){
			if(logger.isDebugEnabled()){
				logger.debug(wrapMsg(msg));
			}
		}else{
			if(getLogCatLevel() <= Log.DEBUG)
				Log.d(getTag(), StringUtils.nvl(msg));
		}
	}
	public static void d(Throwable tr){
		if(isLogSwitchOn()){
			if(logger.isDebugEnabled()){
				logger.debug(wrapMsg(""), tr);
			}
		}else{
			if(getLogCatLevel() <= Log.DEBUG)
				Log.d(getTag(), Log.getStackTraceString(tr));
		}
	}
	public static void d(String msg, Throwable tr){
		if(isLogSwitchOn()){
			if(logger.isDebugEnabled()){
				logger.debug(wrapMsg(msg), tr);
			}
		}else{
			if(getLogCatLevel() <= Log.DEBUG)
				Log.d(getTag(), StringUtils.nvl(msg), tr);
		}
	}
	public static void i(String msg){
		if(isLogSwitchOn()){
			if(logger.isInfoEnabled()){
				logger.info(wrapMsg(msg));
			}
		}else{
			if(getLogCatLevel() <= Log.INFO)
				Log.i(getTag(), StringUtils.nvl(msg));
		}
	}
	public static void i(Throwable tr){
		if(isLogSwitchOn()){
			if(logger.isInfoEnabled()){
				logger.info(wrapMsg(""), tr);
			}
		}else{
			if(getLogCatLevel() <= Log.INFO)
				Log.i(getTag(), Log.getStackTraceString(tr));
		}
	}
	public static void i(String msg, Throwable tr){
		if(isLogSwitchOn()){
			if(logger.isInfoEnabled()){
				logger.info(wrapMsg(msg), tr);
			}
		}else{
			if(getLogCatLevel() <= Log.INFO)
				Log.i(getTag(), StringUtils.nvl(msg), tr);
		}
	}
	public static void w(String msg){
		if(isLogSwitchOn()){
			if(logger.isWarnEnabled()){
				logger.warn(wrapMsg(msg));
			}
		}else{
			if(getLogCatLevel() <= Log.WARN)
				Log.w(getTag(), StringUtils.nvl(msg));
		}
	}
	public static void w(Throwable tr){
		if(isLogSwitchOn()){
			if(logger.isWarnEnabled()){
				logger.warn(wrapMsg(""), tr);
			}
		}else{
			// Unlike the other Throwable-only overloads, hands the throwable straight to Log.w
			// instead of formatting it with getStackTraceString.
			if(getLogCatLevel() <= Log.WARN)
				Log.w(getTag(), tr);
		}
	}
	public static void w(String msg, Throwable tr){
		if(isLogSwitchOn()){
		
			if(logger.isWarnEnabled()){
				logger.warn(wrapMsg(msg), tr);
			}
		}else{
			if(getLogCatLevel() <= Log.WARN)
				Log.w(getTag(), StringUtils.nvl(msg), tr);
		}
	}
	public static void e(String msg){
		if(isLogSwitchOn()){
			if(logger.isErrorEnabled()){
				logger.error(wrapMsg(msg));
			}
		}else{
			if(getLogCatLevel() <= Log.ERROR)
				Log.e(getTag(), StringUtils.nvl(msg));
		}
	}
	public static void e(Throwable tr){
		if(isLogSwitchOn()){
			if(logger.isErrorEnabled()){
				logger.error(wrapMsg(""), tr);
			}
		}else{
			if(getLogCatLevel() <= Log.ERROR)
				Log.e(getTag(), Log.getStackTraceString(tr));
		}
	}
	public static void e(String msg, Throwable tr){
		if(isLogSwitchOn()){
			if(logger.isErrorEnabled()){
				logger.error(wrapMsg(msg), tr);
			}
		}else{
			if(getLogCatLevel() <= Log.ERROR)
				Log.e(getTag(), StringUtils.nvl(msg), tr);
		}
	}
	public static String getStackTraceString(Throwable tr) {
		return Log.getStackTraceString(tr);
	}
	public static void dump(final String msg, final Object obj){
		CarTechLog.d(msg);
		CarTechLog.d("\t-----------Object dump start----------");
		Class<?> clazz = obj.getClass();
		CarTechLog.d("\tclass="+clazz.getName());
		// getDeclaredFields lists only fields declared by the runtime class itself, not inherited
		// ones; a field that cannot be read is logged as a throwable and the loop moves on.
		for(Field f : clazz.getDeclaredFields()){
			// 设置可访问性，private字段也能读取
			f.setAccessible(true); 
			try {
				CarTechLog.d(f.getName() + "->" + String.valueOf(f.get(obj)));
			} catch (Exception e) {
				CarTechLog.d(e);
			}
		}
		CarTechLog.d("\t-----------Object dump end------------");
	}
	private static String getTag(){
		StringBuilder tag = new StringBuilder();
		boolean flg = false;
		for(StackTraceElement e : Thread.currentThread().getStackTrace()){
			if(flg && !CarTechLog.class.getName().equals(e.getClassName())){
				tag.append("Thread ID:");
				tag.append(Thread.currentThread().getId());
				tag.append(" (");
				tag.append(e.getClassName());
				tag.append("-");
				tag.append(e.getMethodName());
				tag.append(":");
				tag.append(e.getLineNumber());
				tag.append(")");
				return tag.toString();
			}
			if(CarTechLog.class.getName().equals(e.getClassName())){
				flg = true;
			}
		}
		return null;
	}
	
	private static String getCaller(){
		StringBuilder tag = new StringBuilder();
		boolean flg = false;
		// Same stack walk as getTag but without the thread ID and padded with spaces, e.g. "
		// (com.x.Foo-bar:42) ".
		for(StackTraceElement e : Thread.currentThread().getStackTrace()){
			if(flg && !CarTechLog.class.getName().equals(e.getClassName())){
				tag.append(" (");
				tag.append(e.getClassName());
				tag.append("-");
				tag.append(e.getMethodName());
				tag.append(":");
				tag.append(e.getLineNumber());
				tag.append(") ");
				return tag.toString();
			}
			if(CarTechLog.class.getName().equals(e.getClassName())){
				flg = true;
			}
		}
		return null;
	}
	private static String wrapMsg(String msg){
		// With that caller, msg "ready" becomes " (com.x.Foo-bar:42) - ready"; the Throwable-only
		// overloads pass an empty msg, leaving just the location.
		return getCaller()+"- "+msg;
	}
}
