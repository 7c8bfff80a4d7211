package com.example.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.example.AppTest;
import com.example.laixuan.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AddressActivityTest extends AppTest {

	@Test
	public void listsProvincesWithTheirCitiesAndStoresTheCityTapped() throws Exception {
		final AddressActivity a = Robolectric.buildActivity(AddressActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 6);
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(null, a.getSharedPreferences("ADDR", 0).getString("addr", null));
		list.getAdapter().getView(2, null, list).performClick();
		assertEquals("南京", ((TextView) a.findViewById(R.id.address_addr)).getText().toString());
		assertEquals("南京", a.getSharedPreferences("ADDR", 0).getString("addr", null));

		((SearchView) a.findViewById(R.id.search_view_city)).setQuery("杭", false);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("杭州", a.getSharedPreferences("ADDR", 0).getString("addr", null));
	}
}
