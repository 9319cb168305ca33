package com.veldelin.ui.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 全局线程池 */
public class ThreadPoolUtil {

	private static ThreadPoolUtil instance;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);

	public static synchronized ThreadPoolUtil getInstance() {
		if (instance == null) {
			instance = new ThreadPoolUtil();
		}
		return instance;
	}

	public void execute(Runnable task) {
		pool.execute(task);
	}
}
