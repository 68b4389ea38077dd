/*
 * Keeps a foreground notification alive while a magnet download runs, and rewrites its text as
 * progress events arrive over EventBus. onCreate builds the notification once, keeps the builder
 * in a field, starts the foreground state with it and then subscribes. updateNotificationShow
 * reuses that builder to post new text under the same id. onDestroy unsubscribes and removes the
 * notification. Binding is not supported, so the service can only be started.
 */
package com.renlenex.bolanassist.ui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.renlenex.bolanassist.App;
import com.renlenex.bolanassist.R;
import com.renlenex.bolanassist.ui.events.MagnetDownloadProgress;
import com.renlenex.bolanassist.ui.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MagnetForegroundService extends Service {


  /**
   * One id serves startForeground, notify, cancel and the PendingIntent request code, so each
   * progress update replaces the same notification instead of adding one.
   */
  private static final int ONGOING_NOTIFICATION_ID = 6;
  /**
   * The builder is kept so updates change only the text. It stays null until onCreate runs, which
   * updateNotificationShow checks.
   */
  private NotificationCompat.Builder notification;

  public MagnetForegroundService() {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Before Android O there are no channels, so the same id string is passed without creating
    // one.
    String notificationChannelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? createNotificationChannel() : "波澜助手下载";
    Intent notificationIntent = new Intent(this, MainActivity.class);
    // setOnlyAlertOnce stops repeated progress updates from sounding again. FLAG_IMMUTABLE is
    // required for PendingIntents from Android 12 on.
    Notification build =
        (notification = new NotificationCompat.Builder(App.Companion.instance(), notificationChannelId).setOnlyAlertOnce(true)
            .setOngoing(true)
            .setContentIntent(PendingIntent.getActivity(this, ONGOING_NOTIFICATION_ID, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
            .setContentTitle("波澜工具箱·磁力缓存")
            .setContentText("请勿清理后台，否则会导致下载中断")
            .setSmallIcon(R.drawable.ic_stat_cast)
            .setLargeIcon( BitmapFactory.decodeResource( this.getResources(), R.mipmap.ic_launcher))).build();

    startForeground(ONGOING_NOTIFICATION_ID, build);
    // EventBus throws if the same subscriber registers twice, so the guard keeps a repeated
    // onCreate from failing. Registering after the builder exists lets the sticky progress show.
    if (!EventBus.getDefault().isRegistered(this)) { EventBus.getDefault().register(this); }
  }

  @RequiresApi(Build.VERSION_CODES.O)
  private String createNotificationChannel() {
    // Creating a channel whose id already exists does not make a second one, so calling this on
    // every onCreate is harmless.
    String channelId = "波澜助手下载";
    String channelName = "磁力下载通知";
    NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
    chan.setLightColor(Color.BLUE);
    chan.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
    chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (manager != null) { manager.createNotificationChannel(chan); }
    return channelId;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Because the subscription is sticky, the last progress posted before registration is delivered
   * as soon as onCreate registers. MAIN keeps builder updates on the main thread.
   */
  @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN)
  public void updateNotificationShow(MagnetDownloadProgress magnetDownloadProgress) {

    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (manager != null && notification != null) {
      // Whatever getProgress returns is placed in front of the fixed warning text.
      notification.setContentText(magnetDownloadProgress.getProgress() + " 请勿清理后台，否则会导致下载中断");
      manager.notify(ONGOING_NOTIFICATION_ID, notification.build());
    }
  }

  @Override
  public void onDestroy() {
    // Unsubscribing before cancel keeps a late progress event from posting the notification again
    // after it is removed.
    if (EventBus.getDefault().isRegistered(this)) { EventBus.getDefault().unregister(this); }
    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (manager != null) { manager.cancel(ONGOING_NOTIFICATION_ID); }
    super.onDestroy();
  }
}
