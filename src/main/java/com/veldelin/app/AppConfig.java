/*
 * Stores the app's key/value settings as a Properties file named config inside the private app
 * folder config, reading the whole file and rewriting it on every change. getAppConfig hands out
 * one shared instance and points it at the application context each time it is called. get, set
 * and remove are synchronized on that instance, so each read-modify-write finishes before the next
 * one starts. Read and write failures are printed and swallowed, so a missing or unreadable file
 * reads as empty settings.
 */
package com.veldelin.app;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * The app's own settings, kept as a properties file in the app's private "config" folder.
 */
public class AppConfig {

	private static final String APP_CONFIG = "config";

	private static AppConfig appConfig;

	private Context mContext;

	public static synchronized AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
		}
		// Prefers the application context, so the shared instance does not hold an Activity; the
		// context is replaced on every call.
		appConfig.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		return appConfig;
	}

	private File configFile() {
		return new File(mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE), APP_CONFIG);
	}

	public synchronized Properties get() {
		Properties props = new Properties();
		File file = configFile();
		if (file.exists()) {
			try (FileInputStream fis = new FileInputStream(file)) {
				props.load(fis);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return props;
	}

	public String get(String key) {
		return get().getProperty(key);
	}

	private void setProps(Properties props) {
		try (FileOutputStream fos = new FileOutputStream(configFile())) {
			props.store(fos, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Merges ps into the stored settings and keeps the keys it does not mention.
	 */
	public synchronized void set(Properties ps) {
		Properties props = get();
		props.putAll(ps);
		setProps(props);
	}

	public synchronized void set(String key, String value) {
		Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}

	/**
	 * Removing a key that is absent is harmless; the file is rewritten even when nothing changed.
	 */
	public synchronized void remove(String... key) {
		Properties props = get();
		for (String k : key) {
			props.remove(k);
		}
		setProps(props);
	}
}
