/*
 * Listens to the system notification stream for the app. Every posted and removed notification is
 * reported by package in an internal broadcast. Posted notifications that pass the filter get a
 * sender and text pulled from the ticker or from the title and text extras. Unless they repeat the
 * last one within 20 s, they are forwarded in a second broadcast. It also starts SampleBleService
 * when created, starts it again when one of the app's own notifications is removed, and starts
 * itself again when destroyed.
 */
package com.lanratra.ibraceletplus.keepfit.service;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.lanratra.ibraceletplus.keepfit.CommonAttributes;

/**
 * NLS处理程序
 */
public class NLService extends NotificationListenerService {

	private String TAG=getClass().getSimpleName();

	/**
	 * Last forwarded sender, text and time in seconds; a notification replaces them only when it
	 * is forwarded.
	 */
	String lastUserName="";
	String lastContent="";
	long lastTimestamp =0;
	int lastSbnId = 0;
	protected Intent gattServiceIntent = null;

    @Override
    public void onCreate() {
        super.onCreate();
        logSave("onCreate");

		/* start SampleBleService */
		gattServiceIntent = new Intent(this, SampleBleService.class);

		Bundle bundle = new Bundle();
		bundle.putString("cmd", "test");
		gattServiceIntent.putExtras(bundle);

		gattServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(gattServiceIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.w(TAG, "onStartCommand");
		// A null intent means the system restarted the service after killing it; START_STICKY asks
		// for another restart in that case.
		if (intent == null){
			return START_STICKY;
		}else {
			return super.onStartCommand(intent, flags, startId);
		}
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		logSave("onNotificationPosted ： "+sbn.getId()+"\t"+sbn.getNotification().tickerText+"\t" + sbn.getPackageName() + "\t" + sbn.isClearable());
		Intent intent = new Intent("keepfitACTION_NOTIFY_PACKAGE_ON_BAR");
		intent.putExtra("package_name", sbn.getPackageName());
		intent.putExtra("isClearable", sbn.isClearable());
		intent.putExtra("isPosted", true);
		sendBroadcastWithPackage(intent);

		// Non-clearable notifications are dropped unless they come from one of the four messaging
		// packages named in CommonAttributes. Every clearable one continues, and the presence
		// broadcast above has already gone out in both cases.
		if(!sbn.isClearable() &&
				!sbn.getPackageName().equalsIgnoreCase(CommonAttributes.NOTIFICATION_PACKAGE_WECHAT) &&
				!sbn.getPackageName().equalsIgnoreCase(CommonAttributes.NOTIFICATION_PACKAGE_MOBILEQQ) &&
				!sbn.getPackageName().equalsIgnoreCase(CommonAttributes.NOTIFICATION_PACKAGE_LINE) &&
				!sbn.getPackageName().equalsIgnoreCase(CommonAttributes.NOTIFICATION_PACKAGE_WHATSAPP)) {
			return;
		}

		String username1 = "";
		String userContent1 = "";

		String username2 = "";
		String userContent2 = "";

		// Ticker text is split at the first ASCII colon, or else at the full-width colon: "Team:
		// see you" gives sender "Team" and content "see you". With no colon the whole ticker stays
		// as content and the sender stays empty.
		if ((sbn.getNotification().tickerText != null) && (sbn.getNotification().tickerText
				.length() > 0)) {
			userContent1 = sbn.getNotification().tickerText.toString();
			int i = userContent1.indexOf(":");
			if (i != -1) {
				username1 = userContent1.substring(0, i).trim();
				userContent1 = userContent1.substring(i + 1, userContent1.length()).trim();
			} else {
				i = userContent1.indexOf("：");
				if (i != -1) {
					username1 = userContent1.substring(0, i).trim();
					userContent1 = userContent1.substring(i + 1, userContent1.length()).trim();
				}
			}
		}

		logSave("username1 " + username1 + ", " + "content1 " + userContent1);

		Notification notification = sbn.getNotification();
		Bundle extras = notification.extras;
		CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE); // <<-- 标题
		CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT); // <<-- 内容

		// A colon prefix in the text is removed only when it equals the title: title "Team" with
		// text "Team: ok" gives "ok", while text "Other: ok" is kept whole, with the title as
		// sender.
		if ((title != null) && (title.length() > 0)) {
			username2 = title.toString();
			if ((text != null) && (text.length() > 0)) {
				userContent2 = text.toString();
				int i = userContent2.indexOf(":");
				if (i != -1) {
					String tempName = userContent2.substring(0, i).trim();
					userContent2 = userContent2.substring(i + 1, userContent2.length()).trim();
					if (title.toString().equals(tempName)) {
						username2 = tempName;
					} else {
						username2 = title.toString();
						userContent2 = text.toString();
					}
				} else {
					i = userContent2.indexOf("：");
					if (i != -1) {
						String tempName = userContent2.substring(0, i).trim();
						userContent2 = userContent2.substring(i + 1, userContent2.length()).trim();
						if (title.toString().equals(tempName)) {
							username2 = tempName;
						} else {
							username2 = title.toString();
							userContent2 = text.toString();
						}
					}
				}
			}
		}

		logSave("username2 " + username2 + ", " + "content2 " + userContent2);

		String username = "";
		String content = "";
		// Each field prefers the ticker result on its own, so sender and content may come from
		// different sources.
		if(!username1.isEmpty()) {
			username = username1;
		} else {
			username = username2;
		}

		if(!userContent1.isEmpty()) {
			content = userContent1;
		} else {
			content = userContent2;
		}

		logSave("username " + username + ", " + "content " + content);

		long timestamp = System.currentTimeMillis() / 1000;
		// A repeat of the last forwarded sender and content, compared ignoring case, that arrives
		// less than 20 s later is dropped.
		if(lastUserName.equalsIgnoreCase(username) && lastContent.equalsIgnoreCase(content) &&
				timestamp - lastTimestamp < 20) {
			logSave("ignore the same notification in 20s.");
			return;
		}

		// Only notifications with both a sender and content are forwarded and remembered.
		if(!username.isEmpty() && !content.isEmpty()) {
			lastUserName = username;
			lastContent = content;
			lastTimestamp = timestamp;
			lastSbnId = sbn.getId();

			/* 发送广播 */
			Intent it = new Intent("keepfitACTION_NOTIFY_NLS");
			it.putExtra("notification_user", username);
			it.putExtra("notification_text", content);
			it.putExtra("notification_package", sbn.getPackageName());
			it.putExtra("currentTimeMillis", System.currentTimeMillis());
			sendBroadcastWithPackage(it);
		}

	}

	protected void sendBroadcastWithPackage(Intent it)
	{
		it.setPackage("com.lanratra.ibraceletplus.keepfit");
		sendBroadcast(it);
	}

	private void logSave(String message){
		Log.i(TAG,message);
	}


	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		// Removal of one of the app's own notifications starts SampleBleService again with the
		// intent built in onCreate.
		if (sbn.getPackageName().equalsIgnoreCase("com.lanratra.ibraceletplus.keepfit")) {
			startService(gattServiceIntent);
		}

		logSave("onNotificationRemoved ： "+sbn.getId()+"\t"+sbn.getNotification().tickerText+"\t" + sbn.getPackageName() + "\t" + sbn.isClearable());
		if (sbn != null) {
			String notificationMsg = "";
			if ((sbn.getNotification() != null) && (sbn.getNotification().tickerText != null)) {
				notificationMsg = String.valueOf(sbn.getNotification().tickerText);
			} else {
				notificationMsg = "unknown";
			}

			logSave("ID :" + sbn.getId() + "\t" + notificationMsg + "\t" + sbn.getPackageName());
			// isClearable is always false here; isPosted false marks a removal for the same
			// receivers that get the posted report.
			Intent intent = new Intent("keepfitACTION_NOTIFY_PACKAGE_ON_BAR");
			intent.putExtra("package_name", sbn.getPackageName());
			intent.putExtra("isClearable", false);
			intent.putExtra("isPosted", false);
			sendBroadcastWithPackage(intent);
		}
	}

	@Override
	public void onDestroy()
	{
		Log.w(TAG, "onDestroy.");
		super.onDestroy();
		// Starts a new copy of this service as this one goes away.
		startService(new Intent(this, NLService.class));
	}
}
