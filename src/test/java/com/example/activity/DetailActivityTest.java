package com.example.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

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

	@Test
	public void showsThePostItsCommentsPicturesAndThePostersOtherShows() throws Exception {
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
		waitFor(() -> ((ImageView) switcher.getCurrentView()).getDrawable() != null);
		swipe(switcher, 300, 100);
		assertEquals(0, gallery.getSelectedItemPosition());
	}

	@Test
	public void followsAndUnfollowsThePoster() throws Exception {
		login("2");
		final DetailActivity a = detail("4");
		waitFor(() -> text(a, R.id.look_text).equals("不关注"));
		a.findViewById(R.id.look_text).performClick();
		waitFor(() -> text(a, R.id.look_text).equals("关注"));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());

		final DetailActivity again = detail("4");
		waitFor(() -> text(again, R.id.look_text).equals("关注") && again.findViewById(R.id.look_text).hasOnClickListeners());
		again.findViewById(R.id.look_text).performClick();
		waitFor(() -> text(again, R.id.look_text).equals("不关注"));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
	}
}
