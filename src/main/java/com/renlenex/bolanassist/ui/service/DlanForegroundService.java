/*
 * Promotes the service to the foreground with an ongoing, low-importance notification as soon as
 * it is created, and cancels that notification when it is destroyed. On Android O and later it
 * registers the notification channel first. Tapping the notification opens MainActivity. onBind
 * returns null, so the service can only be started, not bound.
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
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.renlenex.bolanassist.R;
import com.renlenex.bolanassist.ui.main.MainActivity;

/**
 * Foreground service that keeps the process, and with it the local casting web server, alive
 * while a local file is cast to the receiver. It only holds an ongoing notification.
 */
public class DlanForegroundService extends Service {

  private static final int ONGOING_NOTIFICATION_ID = 7;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Before Android O there are no notification channels and the builder ignores the id. The
    // literal is the same id that createNotificationChannel registers.
    String notificationChannelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? createNotificationChannel() : "波澜助手投屏";
    Intent notificationIntent = new Intent(this, MainActivity.class);
    // Apps targeting Android 12 and later must state a PendingIntent's mutability, which is why
    // FLAG_IMMUTABLE is set. FLAG_UPDATE_CURRENT refreshes an existing intent that has the same
    // request code.
    Notification build = new NotificationCompat.Builder(this, notificationChannelId).setOnlyAlertOnce(true)
        .setOngoing(true)
        .setContentIntent(PendingIntent.getActivity(this, ONGOING_NOTIFICATION_ID, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
        .setContentTitle("波澜工具箱·投屏服务")
        .setContentText("本地文件投屏中，请勿清理后台，否则会导致投屏中断")
        .setSmallIcon(R.drawable.ic_stat_cast)
        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
        .build();
    // A service started in the foreground has to call startForeground soon after, or the system
    // stops it. That is why this happens in onCreate.
    startForeground(ONGOING_NOTIFICATION_ID, build);
  }

  @RequiresApi(Build.VERSION_CODES.O)
  private String createNotificationChannel() {
    String channelId = "波澜助手投屏";
    // With IMPORTANCE_LOW the notification shows without sound.
    NotificationChannel chan = new NotificationChannel(channelId, "投屏服务通知", NotificationManager.IMPORTANCE_LOW);
    // On a secure lock screen the notification's content is hidden.
    chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // If there is no manager, registration is skipped, but the id is still returned and used.
    if (manager != null) { manager.createNotificationChannel(chan); }
    return channelId;
  }

  @Override
  public void onDestroy() {
    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // The notification is cancelled by the same id it was posted with.
    if (manager != null) { manager.cancel(ONGOING_NOTIFICATION_ID); }
    super.onDestroy();
  }
}
