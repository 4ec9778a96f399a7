/*
 * Turns incoming cloud messages into one status-bar notification about an item comment.
 * onHandleIntent runs on the IntentService worker thread, filters by message type and passes the
 * extras to sendNotification. sendNotification bumps a stored counter, may vibrate, builds the
 * notification and attaches a tap target built by makeMessageIntentStack or a task stack builder.
 * getBitmapFromURL downloads the sender's avatar synchronously, which works because this whole
 * path runs off the main thread.
 */
package com.fenvenor.tokoplus.gcm;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.home.HomeActivity;
import com.fenvenor.tokoplus.item.ItemDetailActivity;
import com.fenvenor.tokoplus.util.EtcUtil;
import com.fenvenor.tokoplus.util.NotificationPreferenceUtil;
import com.fenvenor.tokoplus.util.TpBitmapUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GcmIntentService extends IntentService {

	/**
	 * Every notification is posted under this one id, so a new message replaces the previous one;
	 * the counter passed to setNumber shows how many have arrived.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	public static final String TAG = "GCM Demo";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Send-error and deleted messages are accepted but produce nothing; only ordinary messages
		// with non-empty extras reach sendNotification.
		if (!extras.isEmpty()) {

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

				Log.i(TAG, "start work @ " + SystemClock.elapsedRealtime());

				sendNotification(extras);

				Log.i(TAG, "Received: " + extras.toString());
			}
		}
		// Runs on every path, including empty extras, so the wake lock held for this intent by the
		// wakeful receiver is released.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void sendNotification(Bundle bundle) {

		NotificationPreferenceUtil prefUtil = NotificationPreferenceUtil.instance(getApplicationContext());
		// Incremented before building, so the value read by notiCnt below already counts this
		// message.
		prefUtil.plusNotiCnt();

		// Vibrator pattern: wait 300 ms, vibrate 200, pause 300, vibrate 200; the -1 below plays
		// it once.
		long[] vibratePattern = new long[] { 300, 200, 300, 200 };

		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);

		// Only vibrate mode triggers a manual vibration; normal mode relies on the default sound
		// set below, and silent mode does nothing here.
		switch (am.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			v.vibrate(vibratePattern, -1);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			break;
		}

		String itemeid = bundle.getString("itemeid");
		String itemenm = bundle.getString("itemenm");
		String userImg = bundle.getString("userImg");
		String nm = bundle.getString("nm");
		String comment = bundle.getString("comment");

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(itemenm)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(String.format("%s: %s", nm, comment)))
				.setAutoCancel(true).setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
				.setNumber(prefUtil.notiCnt()).setContentText(String.format("%s: %s", nm, comment));

		if (TextUtils.isEmpty(userImg)) {
			mBuilder.setLargeIcon(TpBitmapUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.default_avatar, 100, 100));
		} else {
			mBuilder.setLargeIcon(getBitmapFromURL(userImg.replace("0.0.0.0", EtcUtil.debug_ip)));
		}

		// On API 11 and up a two-activity stack is opened so Back from the item detail lands on
		// HomeActivity; FLAG_CANCEL_CURRENT replaces any earlier pending intent so the new item id
		// is delivered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			PendingIntent contentIntent = PendingIntent.getActivities(this, 0,
					makeMessageIntentStack(this, itemeid, NOTIFICATION_ID), PendingIntent.FLAG_CANCEL_CURRENT);
			mBuilder.setContentIntent(contentIntent);

		} else {
			Intent intent = new Intent(this, ItemDetailActivity.class);
			intent.putExtra("eid", itemeid);
			intent.putExtra("notiId", NOTIFICATION_ID);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addNextIntent(intent);
			PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);
			mBuilder.setContentIntent(contentIntent);
		}

		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	static Intent[] makeMessageIntentStack(Context context, CharSequence itemeid, int notiId) {
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));

		intents[1] = new Intent(context, ItemDetailActivity.class);
		intents[1].putExtra("eid", itemeid);
		intents[1].putExtra("notiId", notiId);

		return intents;
	}

	/**
	 * Connects, decodes the response stream into a bitmap and closes it; returns null on any
	 * IOException.
	 */
	public Bitmap getBitmapFromURL(String strURL) {
		try {
			URL url = new URL(strURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
