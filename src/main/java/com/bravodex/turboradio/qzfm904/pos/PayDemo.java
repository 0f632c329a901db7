/*
 * Launches the payment plugin as soon as the activity is created. It registers this package with
 * the plugin SDK, sends a request XML to the plugin in an Intent, and asks the SDK for the pay
 * result each time the activity resumes.
 */
package com.bravodex.turboradio.qzfm904.pos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.upomp.bypay.util.UPOMP;
import com.unionpay.upomp.bypay.util.Utils;

public class PayDemo extends Activity {

	public static final String MY_PKG = "com.bravodex.turboradio.qzfm904.pos";
	// 支付插件包名
    public static final String PLUGIN_PKG_PAYMENT = "com.upomp.payplugin.paymain.test_898000000000001_2012";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Payment starts on every creation, including when the activity is recreated.
        this.doPay();
    }
	
	private void doPay()
	{
		// 设置包名并初始化UPOMP插件SDK
		Utils.setPackageName(MY_PKG);
		// Initialises the SDK after the package name is set, so init runs with this package.
		UPOMP.init();
		
		String startDefData = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<upomp application=\"UpPay.Req\">"
				+ "<merchantId></merchantId><merchantOrderAmt></merchantOrderAmt>" + "<merchantOrderDesc></merchantOrderDesc>"
				+ "<transTimeout></transTimeout></upomp>";
		Intent intent = new Intent(PLUGIN_PKG_PAYMENT);
		Bundle mBundle = new Bundle();
		mBundle.putString("xml", startDefData);						
		intent.putExtras(mBundle);
		this.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, including the first one right after onCreate; the returned value
		// is not used here.
		UPOMP.getPayResult();
		}

		
}
