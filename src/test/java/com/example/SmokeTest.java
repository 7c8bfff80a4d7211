package com.example;

import static org.junit.Assert.assertNotNull;

import com.example.activity.LoginActivity;
import com.example.laixuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void opens() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNotNull(a.findViewById(R.id.login_btn));
	}
}
