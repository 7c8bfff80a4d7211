package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

/** Runs each test under Robolectric against one backend stand-in started for the whole run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static {
		if (System.getProperty("laixuan.server") == null) {
			try {
				int port = Backend.start(new File("stubs"), 0).getAddress().getPort();
				System.setProperty("laixuan.server", "http://127.0.0.1:" + port);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the main looper until the condition holds: replies arrive on other threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Lays the screen out at 480x800, as a device does before it draws, so lists make their rows. */
	protected static void layout(Activity a) {
		View screen = a.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
	}

	/** The data rows of a list, its header and footer left out. */
	protected static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of data row i, the header left out. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The added fragment of that type, once the main looper has run its transactions. */
	protected static <T extends Fragment> T fragment(Activity a, Class<T> type) throws Exception {
		waitFor(() -> true);
		for (Fragment f : a.getFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	protected static String message(AlertDialog dialog) {
		return ((ShadowAlertDialog) Shadow.extract(dialog)).getMessage().toString();
	}

	/** Stores a logged-in user as LoginActivity does. */
	protected static void login(String userId) {
		RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE).edit()
				.putString("userid", userId).commit();
	}
}
