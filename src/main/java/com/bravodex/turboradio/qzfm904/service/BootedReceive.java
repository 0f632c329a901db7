/*
 * Starts the reminder service whenever this receiver gets a broadcast; startService creates
 * AlarmService if it is not running.
 */
package com.bravodex.turboradio.qzfm904.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootedReceive extends BroadcastReceiver {
	public BootedReceive() {
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		//启动节目提醒服务
		Intent alarmIntent = new Intent().setClass(context, AlarmService.class);
		context.startService(alarmIntent);
	}
}
