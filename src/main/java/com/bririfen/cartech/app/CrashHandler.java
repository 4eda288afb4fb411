/*
 * Process-wide handler for uncaught exceptions that logs the crashing thread's id, name and
 * current stack plus the exception's trace, then passes the same thread and exception on to the
 * handler that was the default when this single instance was built.
 */
package com.bririfen.cartech.app;

import com.bririfen.cartech.log.CarTechLog;

/**
 * 异常捕获处理类
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler crashHandler;

	/** 系统默认的异常处理（结束进程） */
	private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	/**
	 * 保证只有一个CrashHandler实例
	 */
	private CrashHandler() {
	}

	/**
	 * 获取CrashHandler实例 ,单例模式
	 */
	public static synchronized CrashHandler getInstance() {
		if (crashHandler == null) {
			crashHandler = new CrashHandler();
		}
		return crashHandler;
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		CarTechLog.e("！！程序崩溃！！");
		CarTechLog.e("线程ID:" + t.getId());
		CarTechLog.e("线程名称:" + t.getName());
		CarTechLog.e("调用栈信息:");
		CarTechLog.e("\t" + getStack(t.getStackTrace()));
		CarTechLog.e("异常信息:");
		CarTechLog.e("\t" + CarTechLog.getStackTraceString(e));
		// defaultHandler is read once when the singleton is created; if there was no default then,
		// the crash is only logged and this method returns.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(t, e);
		}
	}

	/**
	 * Joins each frame's text with a trailing newline; an empty array gives an empty string.
	 */
	private static String getStack(StackTraceElement[] stacks) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < stacks.length; i++) {
			StackTraceElement element = stacks[i];
			sb.append(element.toString() + "\n");
		}
		return sb.toString();
	}

}
