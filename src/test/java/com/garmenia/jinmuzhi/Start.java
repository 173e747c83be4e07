/*
 * Running as a JUnit test lets Robolectric provide the Android runtime. The launch activity's
 * class is read from the package manager rather than named in code. The view tree is then walked
 * depth first from the window's decor view, indenting two spaces per level.
 */
package com.garmenia.jinmuzhi;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the stand-in servers, opens the launcher activity under
 * Robolectric, the host here, and prints the id, type and text of each view on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		StandIns.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// loadClass turns the class name in the launch intent into the Activity class that
		// buildActivity needs.
		android.app.Activity activity = Robolectric.buildActivity(loadClass(launch), launch).setup().get();
		// Runs the queued main-thread tasks so posted work finishes before the tree is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "");
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends android.app.Activity> loadClass(Intent launch) {
		try {
			// A launch activity missing from the classpath fails the run as an
			// IllegalStateException.
			return (Class<? extends android.app.Activity>) Class.forName(launch.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(View v, String indent) {
		// A view that is not VISIBLE is skipped together with all of its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = v.getId() == View.NO_ID ? "-" : idName(v);
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		// A view with neither an id nor text prints no line, but its children are still visited
		// one level deeper. A TextView with empty text still prints, because the quotes make text
		// non-empty.
		if (v.getId() != View.NO_ID || text.length() > 0) {
			System.out.println(indent + id + " " + v.getClass().getSimpleName() + text);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}

	private static String idName(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return String.valueOf(v.getId());
		}
	}
}
