/*
 * A background service that runs a check when created and on every screen-on broadcast: if 12
 * hours have passed since the last message fetch, it starts worker threads that download a JSON
 * message and a JSON ad description over HTTP. Both workers read through downloadText and store
 * results in ConfigStore. The message worker also posts a notification for a new, enabled message
 * ID. A newer refresh calls requestStop on the previous workers, which stops them writing settings
 * but does not cancel their requests.
 */
package com.melverix.wifimouse.util;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.melverix.wifimouse.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class messageService extends Service {

    private Context context;
    private MessageFetchThread	messageThread=null;
    private AdFetchThread adThread=null;

    private BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                refreshIfDue();
            }
        }
    };

    private void refreshIfDue() {
        // Time is compared in whole hours since the epoch. With a stored hour of 100, the check is
        // due again at hour 112, and a stored 0 means it has never run.
        long currentHour = System.currentTimeMillis() / 1000 / 60 / 60;
        long lastMessageHour = ConfigStore.getInstance(context).getLong("lastmessagetime", 0L);
        if (currentHour == lastMessageHour)//打开软件根据上次检查消息时间决定是否刷新
            ConfigStore.getInstance(context).putLong("lastmessagetime", currentHour);
        Log.i("message service", currentHour + " " + lastMessageHour);
        if (currentHour >= lastMessageHour + 12 || lastMessageHour == 0) {
            if (messageThread != null) {
                messageThread.requestStop();
            }
            // With showpush off, no message thread starts. Since only the message thread advances
            // lastmessagetime, the check stays due and each later screen-on starts another ad
            // fetch.
            if (ConfigStore.getInstance(this).getBoolean("showpush", true)) {//检查是否需要推送，仅在检查后时间到才给推送
                messageThread = new MessageFetchThread();
                messageThread.start();
            }
            if (adThread != null) {//更新广告
                adThread.requestStop();
            }
            adThread = new AdFetchThread();
            adThread.start();
        }
    }
    private class AdFetchThread extends Thread {
        private volatile boolean stopped = false;
        /**
         * The promotion.url system property can replace this endpoint.
         */
        private String url = System.getProperty("promotion.url", "http://www.message-server.example/promotead.php");

        public void requestStop() {
            stopped = true;
        }

        @Override
        public void run() {
            String text;
            String imgurl;
            String downloadurl;
            String pkg;
            String enable;
            try {
                text = downloadText(url);
                // The flag is checked only after the download, so a stopped thread still finishes
                // its request but writes nothing.
                if (stopped)//已有新的线程在取，不再写配置
                    return;
                JSONObject jsonMessage = new JSONObject(text);
                // All four keys are read before any is written, so a missing key throws and leaves
                // the stored ad values unchanged.
                imgurl = jsonMessage.getString("imgurl");
                downloadurl = jsonMessage.getString("downloadurl");
                pkg=jsonMessage.getString("package");
                enable=jsonMessage.getString("enable");

                ConfigStore.getInstance(context).putString("adimgurl",imgurl);
                ConfigStore.getInstance(context).putString("addownloadurl",downloadurl);
                ConfigStore.getInstance(context).putString("adpackage",pkg);
                ConfigStore.getInstance(context).putString("enable",enable);

            } catch (Exception e1) {
            }

        }

    }
    private class MessageFetchThread extends Thread {
        private volatile boolean stopped = false;
        private String url=System.getProperty("message.url", "http://www.message-server.example/getmessage_pro.php?");

        public void requestStop() {
            stopped = true;
        }

        public MessageFetchThread() {

        }

        @Override
        public void run() {
            String text, content;
            String icon;
            String clickurl;
            String title;
            String enable;
            String details;
            int id;
            String lang=Locale.getDefault().getLanguage();
            String country=Locale.getDefault().getCountry();

            Log.i("language",lang+"-"+country);

            // Appends the locale as lang=<language>-<country>, for example lang=en-US. The
            // message.url system property can replace the base URL.
            String path=url+"lang="+lang+"-"+country;

            try {
                text = downloadText(path);
                if (stopped)//已有新的线程在取，不再写配置
                    return;
                JSONObject jsonMessage = new JSONObject(text);
                icon = jsonMessage.getString("iconurl");
                clickurl = jsonMessage.getString("clickurl");
                content = jsonMessage.getString("content");
                title = jsonMessage.getString("title");
                enable=jsonMessage.getString("enable");
                details=jsonMessage.getString("details");
                // A non-numeric ID throws and ends the fetch before anything is stored.
                id=Integer.parseInt(jsonMessage.getString("ID"));

                // The fetch hour is recorded before the enable and ID checks, so a disabled or
                // repeated message still restarts the 12-hour wait, but only if a title came back.
                if(title.length()>0)//记录更新检查时间
                    ConfigStore.getInstance(context).putLong("lastmessagetime",  System.currentTimeMillis() / 1000 / 60 / 60);
                // Empty fields are replaced by the literal "null", so no part of the stored
                // "|"-joined record is empty.
                if (icon.length() == 0) {
                    icon = "null";
                }
                if (clickurl.length() == 0) {
                    clickurl = "null";
                }
                if (content.length() == 0) {
                    content = "null";
                }
                if (title.length() == 0) {
                    title = "null";
                }
                if (details.length() == 0) {
                    details = "null";
                }

                if(enable.equals("false"))
                    return;//非法消息中断

                // A match with the stored ID means this message was already handled. The stored
                // default is 0.
                if(id==ConfigStore.getInstance(context).getInt("messageID",0))
                    return;//旧消息中断

                ConfigStore.getInstance(context).putInt("messageID",id);//更新旧消息ID

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                String time = formatter.format(date);
                //保存最新消息
                ConfigStore.getInstance(context).putString("newmessage", title + "|" + clickurl + "|" + content+ "|" + time);
                ConfigStore.getInstance(context).putBoolean("unreadmessage",true);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(clickurl));
                PendingIntent pi = PendingIntent.getActivity(context, 0,intent, PendingIntent.FLAG_IMMUTABLE);

                RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification);//上一个参数指名空间，下一个布局id
                String msg;
                // The custom view shows at most 90 characters plus "..."; the expanded
                // BigTextStyle keeps the full content.
                if(content.length()>90)
                    msg=content.substring(0,90)+"...";
                else
                    msg=content;
                rv.setTextViewText(R.id.tv_content,msg);//设置文字
                rv.setTextViewText(R.id.tv_title,title);

                rv.setImageViewResource(R.id.iv_icon , R.mipmap.ic_launcher);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.small_notification).setAutoCancel(true).setContentTitle(title).setDefaults(-1)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(content)).setContentIntent(pi).setContent(rv);
                NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);

                // The fixed notification id 1 makes each new message replace the previous one.
                mNotificationManager.notify(1, builder.build());

            } catch (Exception e1) {
            }

        }

    }

    /**
     * Reads the response as UTF-8 line by line and rejoins the lines with '\n', so any non-empty
     * result ends with a newline.
     */
    public String downloadText(String path) throws Exception {//函数作用是取出网络文本中每行的内容

        StringBuilder sb = new StringBuilder();// 构造对象 StringBuilder 很好用--速度快
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"), 8 * 1024);

            String line;
            while ((line = reader.readLine()) != null) {

                sb.append(line + '\n');
            }

            reader.close();
        } finally {
            // disconnect runs even if reading throws, and the exception still reaches the caller.
            conn.disconnect();
        }

        return sb.toString();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // context must be set before refreshIfDue runs, because the worker threads use it for
        // ConfigStore and the notification manager.
        context = this;
        Log.i("messageService", "onCreate");

        IntentFilter filter = new IntentFilter();
        //设置过滤条件
        filter.addAction(Intent.ACTION_SCREEN_ON);

        registerReceiver(screenOnReceiver,filter);

        refreshIfDue();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenOnReceiver);
    }

}
