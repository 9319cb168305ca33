package com.veldelin;

import android.widget.EditText;

import com.gongkaow.R;
import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.LoginActivity;
import com.veldelin.ui.util.URLs;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubserver.CourseServer;

/** Runs the main looper until a condition holds, while the app's worker threads talk to the stub server. */
public final class Wait {

	public static CourseServer server() {
		try {
			return CourseServer.ensureStarted();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs the app in on the stub server as the given account. */
	public static void login(AppContext app, String username, String password) throws Exception {
		app.login(URLs.LoginURL + "mobilelogin.do?username=" + username + "&password=" + password);
		app.setLogin(true);
	}

	/** Logs in through the login screen, as a user does, and waits until it has finished. */
	public static void loginThroughTheForm(String username, String password) {
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) form.findViewById(R.id.account_name)).setText(username);
		((EditText) form.findViewById(R.id.account_password)).setText(password);
		form.findViewById(R.id.account_submit).performClick();
		until(form::isFinishing);
	}

	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.shadowMainLooper().idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private Wait() {
	}
}
