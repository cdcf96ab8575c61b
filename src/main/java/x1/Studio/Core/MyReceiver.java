/*
 * Handles the alarm broadcast: when the stored push switch is on and the last handled alarm is at
 * least two seconds old, it takes a title from the semicolon-separated payload. It then records
 * that title, the fixed text Alarm and the current time through Event, and posts a notification
 * that opens StartupActivity. The static Global.pushTime carries the time of the last handled
 * alarm from one broadcast to the next.
 */
package x1.Studio.Core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import x.jsw.cam.DataBase.Event;
import x.jsw.cam.StartupActivity;
import x.jsw.cam.UI.Global;
import x.jswrobot.cam.R;

/**
 * 接收报警广播，记录事件并弹出通知
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";
    private String message;
    /**
     * Set only when the payload contains a semicolon; otherwise it keeps whatever value it already
     * held.
     */
    private String title;
    private String time;
    private SharedPreferences pushSwitchFlag = null;
    private SharedPreferences codeFlag = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();

        /** 是否接受推送 */
        pushSwitchFlag = context.getSharedPreferences("pushFlag", Context.MODE_PRIVATE);
        codeFlag = context.getSharedPreferences("code", Context.MODE_PRIVATE);

        /** 判断推送控制开关 */
        if (pushSwitchFlag.getBoolean("push", true)) {
            // 如果收到报警广播，则处理报警消息
            if ("alarm.action.broadcast".equals(intent.getAction())) {
                long c_time = System.currentTimeMillis(); //获取系统时间戳（毫秒）
                // A broadcast arriving less than 2000 ms after the last handled one is dropped: a
                // last time of 10000 and a current time of 11500 give 1500, so it returns.
                // pushTime is set only at the end, so dropped broadcasts do not move the window
                // forward.
                if (c_time - Global.pushTime < 2 * 1000)    /** 限制推送间隔时间 */
                    return;

                SimpleDateFormat formatter = new SimpleDateFormat
                        ("yyyy-MM-dd HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                String data = formatter.format(curDate);
                // Both the extras bundle and the message string are used without null checks.
                message = bundle.getString("message");
                String Msg[] = message.split(";");
                Log.e(TAG, message);
                // A payload such as Door;1 splits into two parts, so title becomes Door; a payload
                // with no semicolon leaves title unchanged.
                if (Msg.length > 1)
                    title = Msg[0];
                // The raw payload is replaced, so both the stored event and the notification body
                // show the fixed word Alarm.
                message = "Alarm";
                time = data;
                Event db = new Event(context);
                db.insert(title, message, time);
                showNotification(context, title, message);
                Global.pushTime = c_time;
            }

        }
    }

    /**
     * 设置 工具栏的推送设置
     */
    private void showNotification(Context context, String title, String message) {
        long when = System.currentTimeMillis();// 获取系统时间
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(ns);
        //定义一个PendingIntent，当用户点击通知时，跳转到某个Activity(也可以发送广播等)
        int icon = R.drawable.ic_launcher;// 通知栏中显示的图标
        Notification notification = new Notification(icon, title, when);
        Intent notificationIntent = new Intent();
        Bundle mBundle = new Bundle();
        //TODO 跳转到设备报警界面
        notificationIntent.setClass(context, StartupActivity.class);
        notificationIntent.putExtras(mBundle);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is required to start an activity from a receiver's context, which is not an
        // activity.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code before
        // this one is created.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) when, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        notification.setLatestEventInfo(context, title, message, contentIntent);

        // 点击通知后自动消失
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // 添加默认声音
        notification.defaults |= Notification.DEFAULT_SOUND;
        // The millisecond timestamp cut to int is the notification ID and its intent's request
        // code, so each alarm adds a new entry instead of replacing the last one or its intent.
        mNotificationManager.notify((int) when, notification);
    }

}
