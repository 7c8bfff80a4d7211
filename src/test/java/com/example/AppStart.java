/*
 * Starts the app from the launcher under Robolectric, against the backend AppTest starts. It
 * builds MainTabActivity, takes the content intent of its current tab, and builds that AActivity
 * on its own. It then waits for data rows and lays the screen out at 480x800. Finally it prints
 * the visible text and renders the decor view into a PNG.
 */
package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.activity.AActivity;
import com.example.activity.MainTabActivity;
import com.example.laixuan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (left out of the test run): opens the launcher, lets the newest tab load
 * its rows, prints the texts on screen and writes target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		System.setProperty("amap.location", "苏州,31.2990,120.5853");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// After setup the current tab is the first one; its content intent builds AActivity
		// directly below.
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		final Activity newest = Robolectric.buildActivity(AActivity.class, tab).setup().get();
		final ListView list = (ListView) newest.findViewById(R.id.list);
		// Header and footer are counted in the adapter, so this waits for at least one data row;
		// waitFor fails after 10 seconds.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Without a layout pass the decor view has zero size, so no rows would be created and
		// createBitmap would get zero dimensions.
		layout(newest);
		View screen = newest.getWindow().getDecorView();
		// The fixed pause gives the background image loads time; the waitFor that follows idles
		// the main looper once so the posted bitmaps get applied.
		Thread.sleep(1000); // the row pictures
		waitFor(() -> true);
		print(screen);
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/screenshot.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/screenshot.png");
	}

	/**
	 * Walks the tree depth first and prints every shown TextView with text, including subclasses
	 * such as buttons and edit fields.
	 */
	private static void print(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
