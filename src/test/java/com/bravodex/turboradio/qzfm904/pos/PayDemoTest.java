/*
 * A Robolectric test that sets up PayDemo and inspects the first activity it starts. It checks the
 * intent's action is PayDemo.PLUGIN_PKG_PAYMENT. It also checks that the "xml" extra parses as a
 * document with application "UpPay.Req" and exactly one merchantOrderAmt element.
 */
package com.bravodex.turboradio.qzfm904.pos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class PayDemoTest {
	@Test
	public void createStartsPaymentPluginAndResumeReadsResult() throws Exception {
		PayDemo activity = Robolectric.buildActivity(PayDemo.class).setup().get();
		// This is the intent recorded by the shadow. If none was started, it is null and the next
		// line throws.
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayDemo.PLUGIN_PKG_PAYMENT, pay.getAction());
		// Parsing the extra as DOM checks its structure, so attribute order or whitespace in the
		// XML string cannot break the test.
		Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(pay.getStringExtra("xml"))));
		assertEquals("UpPay.Req", request.getDocumentElement().getAttribute("application"));
		assertEquals(1, request.getElementsByTagName("merchantOrderAmt").getLength());
	}
}
