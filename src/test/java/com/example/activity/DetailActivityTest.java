package com.example.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.AppTest;
import com.example.laixuan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class DetailActivityTest extends AppTest {

	static DetailActivity detail(String showId) {
		return Robolectric.buildActivity(DetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("showids", showId))
				.setup().get();
	}

	static void swipe(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 50, 0));
	}

	/** Once the gallery has stopped asking, runs the held loads in the order they were asked for (each
	 * selection asks for the selected picture first, its neighbour last) and checks that the big
	 * picture is the selected one. */
	static void showsTheSelectedPicture(DetailActivity a, List<Runnable> held) throws Exception {
		int asked;
		do {
			asked = held.size();
			// the gallery reports a selection on the main looper and asks a second later
			waitFor(() -> true);
			Thread.sleep(2000);
			waitFor(() -> true);
		} while (asked != held.size());
		// a load refreshes the gallery, which asks again: those asks wait for the next check
		List<Runnable> loads = new ArrayList<Runnable>(held);
		held.clear();
		for (Runnable load : loads) {
			Thread t = new Thread(load);
			t.start();
			t.join();
			waitFor(() -> true);
		}
		int selected = ((Gallery) a.findViewById(R.id.gallery)).getSelectedItemPosition();
		// Robolectric's ViewAnimator shadow keeps the shown child apart from the view's own count, so
		// the switcher always fills its second view
		ImageView big = (ImageView) ((ImageSwitcher) a.findViewById(R.id.image_pic)).getChildAt(1);
		assertSame(DetailActivity.imagesCache.get(a.urls.get(selected)), ((BitmapDrawable) big.getDrawable()).getBitmap());
	}

	@Test
	public void showsThePostItsCommentsPicturesAndThePostersOtherShows() throws Exception {
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		login("2");
		final DetailActivity a = detail("1");
		waitFor(() -> text(a, R.id.detail_text).equals("观前街的松鼠桂鱼"));
		assertEquals("88", text(a, R.id.money));
		assertEquals("松鼠桂鱼", text(a, R.id.detail_view2));
		assertEquals("1", text(a, R.id.love_num));
		ListView comments = (ListView) a.findViewById(R.id.listview_id1);
		assertEquals(1, comments.getAdapter().getCount());
		assertEquals("看起来很好吃", ((TextView) comments.getAdapter().getView(0, null, comments)
				.findViewById(R.id.commentlist_textview)).getText().toString());
		ListView others = (ListView) a.findViewById(R.id.listview_id2);
		assertEquals(1, others.getAdapter().getCount());
		assertEquals("早餐的生煎包", ((TextView) others.getAdapter().getView(0, null, others)
				.findViewById(R.id.sharefinish_text2)).getText().toString());

		final Gallery gallery = (Gallery) a.findViewById(R.id.gallery);
		assertEquals(2, gallery.getCount());
		layout(a);
		final ImageSwitcher switcher = (ImageSwitcher) a.findViewById(R.id.image_pic);
		swipe(switcher, 300, 100);
		assertEquals(1, gallery.getSelectedItemPosition());
		showsTheSelectedPicture(a, held);
		swipe(switcher, 300, 100);
		assertEquals(0, gallery.getSelectedItemPosition());
		showsTheSelectedPicture(a, held);
	}

	@Test
	public void followsAndUnfollowsThePoster() throws Exception {
		login("2");
		final DetailActivity a = detail("4");
		final View follow = a.findViewById(R.id.look_text);
		waitFor(() -> text(a, R.id.look_text).equals("不关注"));
		// on the same screen, each tap does the opposite of the one before
		for (final String label : new String[] {"关注", "不关注"}) {
			final View.OnClickListener tapped = shadowOf(follow).getOnClickListener();
			follow.performClick();
			waitFor(() -> text(a, R.id.look_text).equals(label) && shadowOf(follow).getOnClickListener() != tapped);
		}
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
	}
}
