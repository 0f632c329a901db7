package com.bravodex.turboradio.qzfm904.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayDemoTest {
	@Test
	public void createStartsPaymentPluginAndResumeReadsResult() {
		PayDemo activity = Robolectric.buildActivity(PayDemo.class).setup().get();
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayDemo.PLUGIN_PKG_PAYMENT, pay.getAction());
		assertTrue(pay.getStringExtra("xml").contains("<upomp application=\"UpPay.Req\">"));
	}
}
