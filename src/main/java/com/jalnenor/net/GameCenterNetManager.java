/*
 * Schedules the game center's startup network work on the main thread and turns the results into
 * local notifications. delaySendMessage queues an invite-count request after one second and cloud
 * initialisation after three. The invite response is compared with a count kept in shared
 * preferences; a positive difference posts a reward notification five seconds later, and any other
 * outcome falls back to the lottery reminder. The lottery reminder depends on the remaining
 * lottery times, the last lottery time and a configurable interval, and is suppressed once an
 * invite notification has been scheduled. Both end in showNotification, which posts nothing
 * outside hours 8 to 22 and logs statistics events before posting.
 */
package com.jalnenor.net;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import core.cloud.CloudManager;

import com.jalnenor.SylatecCloud;
import com.jalnenor.NotificationTransferActivity;
import com.jalnenor.R;
import com.jalnenor.StatisticLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.network.LoadResult;
import org.network.ResponseCallback;
import org.network.NetworkLoader;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCenterNetManager {
    private static final String TAG = "GameCenterNetManager";
    private static final String SYLATEC_GAMECENTER_BOX_INTERVAL = "";
    private static final String SYLATEC_GAMECENTER_ENTRY_BOX_AWARD = "";
    private static final String SYLATEC_GAMECENTER_INVITE_AWARD_NUM = "";
    private static final String SYLATEC_GAMECENTER_BOX_PUSH = "";

    /**
     * Bound to the main looper, so the request and cloud init start on the main thread; msg.obj
     * must hold a Context, and codes other than 1 and 2 do nothing after the cast.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Context context = (Context) msg.obj;
            if (msg.what == 1) {
                Log.d(TAG, "开始执行邀请请求");
                GameCenterNetManager.requestInviteNumber(context);
            } else if (msg.what == 2) {
                Log.d(TAG, "开始初始化云控");
                SylatecCloud.initCloud(context);
            }
        }
    };

    public static void delaySendMessage(Context context) {
        // 延迟执行
        sendMessage(context, 1, 1000);
        // Cloud init is queued two seconds after the invite request.
        sendMessage(context, 2, 3000);
    }

    private static void sendMessage(Context context, int what, long delayedTime) {
        // The context rides in msg.obj and is held by the queued message until it is handled.
        Message msg = new Message();
        msg.obj = context;
        msg.what = what;
        mHandler.sendMessageDelayed(msg, delayedTime);
    }

    /**
     * @desc 发送邀请请求
     */
    private static void requestInviteNumber(final Context context) {

        // The path begins with the camel-cased package name from getGameId.
        String uri = getGameId(context) + "/invite/get";
        Map<String, String> params = new HashMap<>();
        params.put("clientId", CloudManager.getClientId());
        CommonRequest request = new CommonRequest(context, uri, params);
        CommonResponse response = new CommonResponse();
        NetworkLoader<JSONObject> netManager = new NetworkLoader<>(context, request, response);
        Log.d(TAG, "layer: " + "in ");
        netManager.execute(new ResponseCallback<JSONObject>() {
            @Override
            public void onFinished(LoadResult<JSONObject> netResult) {
                if (netResult != null && netResult.data != null) {
                    JSONObject dataObject;
                    try {
                        // The response must hold a data object with an integer count; if either is
                        // missing, the JSONException ends in the lottery fallback below.
                        dataObject = netResult.data.getJSONObject("data");
                        int totalInviteNumber = dataObject.getInt("count");

                        Log.e(TAG, "onFinished: " + "获取邀请人数成功,人数:" + totalInviteNumber);


                        // Same preferences file that the lottery reminder reads, named after the
                        // package.
                        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + ".v2" + ".playerprefs", Context.MODE_PRIVATE);
                        int receivedCount = preferences.getInt("last_total_invite_number", 0);
                        // Only invites beyond the stored count are rewarded; a total of 5 with 3
                        // stored gives 2.
                        int thisTimeInviteNumber = totalInviteNumber - receivedCount;
                        Log.e(TAG, "onFinished: thisTimeInviteNumber is " + thisTimeInviteNumber);
                        if (thisTimeInviteNumber > 0) {
                            String message = " Oh！the rewards has sent to you for " + thisTimeInviteNumber + " friends that invited,please get it";
                            // 有邀请, 发送邀请通知
                            int awardNum = 0;
                            // A missing, non-numeric or zero award setting keeps the generic
                            // message.
                            try {
                                String numStr = CloudManager.getConfig(SYLATEC_GAMECENTER_INVITE_AWARD_NUM, "0");
                                awardNum = Integer.parseInt(numStr);
                            } catch (Exception e) {
                                Log.e(TAG, "onFinished: " + "e");
                            }
                            if (awardNum > 0) {
                                // For example, an award of 100 and 2 new invites gives a message
                                // starting with 200 coins.
                                message = awardNum * thisTimeInviteNumber + " coins has sent to you for " + thisTimeInviteNumber + " friends that invited,please get it 。";
                            }

                            createInviteNotification(context, message);
                            SharedPreferences.Editor editor = preferences.edit();
                            // These counts are saved only when a reward notification has been
                            // scheduled.
                            editor.putInt("total_invite_number", totalInviteNumber);
                            editor.putInt("this_time_invite_number", thisTimeInviteNumber);
                            editor.apply();
                            //保存数据
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when the result or its data is null, when there are no new invites, or
                // after a JSON error.
                createLotteryNotification(context);
            }

            @Override
            public void onFail(Exception e) {
                // A failed request also falls back to the lottery reminder.
                createLotteryNotification(context);
            }
        });
    }

    /**
     * 上报邀请人的 clientId
     */
    public static void requestReport(final Context context, String inviteCode) {

        // Sends the client id together with the given invite code to the report path under the
        // game id.
        String uri = getGameId(context) + "/invite/report";
        Map<String, String> params = new HashMap<>();
        params.put("clientId", CloudManager.getClientId());
        params.put("invite_cid", inviteCode);
        CommonRequest request = new CommonRequest(context, uri, params);
        CommonResponse response = new CommonResponse();
        NetworkLoader<JSONObject> netManager = new NetworkLoader<>(context, request, response);
        netManager.execute(new ResponseCallback<JSONObject>() {
            @Override
            public void onFinished(LoadResult<JSONObject> netResult) {
                if (netResult != null) {
                    JSONObject dataObject = netResult.data;
                }

            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    private static String getGameId(Context context) {

        String packageName = context.getPackageName();
        // The first dot-separated part is kept as is and each later part gets a capital first
        // letter, so a package com.foo.bar becomes comFooBar.
        String[] temp = packageName.split("\\.");
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < temp.length; i++) {
            if (i == 0) {
                id.append(temp[i]);
            } else {
                id.append(captureName(temp[i]));
            }
        }
        Log.e(TAG, "GameId: " + id.toString());
        return id.toString();
    }

    /**
     * 将word的首字母大写
     */
    private static String captureName(String word) {
        char[] cs = word.toCharArray();
        // Subtracting 32 turns an ASCII lowercase first letter into its capital; the word must not
        // be empty, or the index access throws.
        cs[0] -= 32;

        return String.valueOf(cs);

    }

    /**
     * Set once an invite reward is scheduled; nothing in this class clears it, so every later
     * lottery reminder in the same process is skipped.
     */
    private static boolean isShowInviteNotification = false;

    private static void createInviteNotification(final Context context, final String contentText) {
        Log.e(TAG, "createInviteNotification start");
        // Set before the five-second delay, so a lottery call made in between is already blocked.
        isShowInviteNotification = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNotification(context, "Reward notification", contentText, 1);
            }
        }, 5_000);
    }

    private static void createLotteryNotification(final Context context) {
        if (isShowInviteNotification) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + ".v2" + ".playerprefs", Context.MODE_PRIVATE);
        // No reminder unless the stored lottery times are above zero.
        int times = preferences.getInt("cloud_lottery_left_times", 0);
        if (times <= 0) {
            return;
        }
        String awardCoinsStr = CloudManager.getConfig(SYLATEC_GAMECENTER_ENTRY_BOX_AWARD, "500");
        // Negative or unparsable award values fall back to 500 coins, which also feeds the default
        // title.
        int awardCoins = 500;
        try {
            awardCoins = Integer.parseInt(awardCoinsStr);
            if (awardCoins < 0) {
                awardCoins = 500;
            }
        } catch (Exception e) {

        }
        final String cloudTitle = CloudManager.getConfig(SYLATEC_GAMECENTER_BOX_PUSH, awardCoins + " free coins are waiting for you！");
        String lastLotteryTime = preferences.getString("last_lottery_time", "");
        final Runnable lotteryRunnable = new Runnable() {
            @Override
            public void run() {
                showNotification(context, cloudTitle, "Get the reward now！", 0);
            }
        };
        // An empty stored time means no lottery was recorded, so the reminder is scheduled without
        // checking the interval.
        if ("".equals(lastLotteryTime)) {
            // 之前未抽过奖，需要通知
            mHandler.postDelayed(lotteryRunnable, 5 * 1000);
        } else {
            String intervalStr = CloudManager.getConfig(SYLATEC_GAMECENTER_BOX_INTERVAL, "1800");
            // The stored time must match this pattern; a parse failure is caught below and no
            // reminder is posted.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());//设置日期格式

            try {
                //时间格式需一致，使用SimpleDateFormat解析时间格式，并获取时间差
                Date lastLotteryDate = df.parse(lastLotteryTime);
                long elapsedMs = System.currentTimeMillis() - lastLotteryDate.getTime();
                // The interval is in seconds; negative or unparsable values fall back to 1800.
                int interval = 1800;
                try {
                    interval = Integer.parseInt(intervalStr);
                    if (interval < 0) {
                        interval = 1800;
                    }
                } catch (Exception e) {

                }
                // Strictly greater: with an interval of 1800, 1801 elapsed seconds post the
                // reminder but 1800 do not.
                if (elapsedMs / 1000 > interval) {
                    mHandler.postDelayed(lotteryRunnable, 5 * 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private static void showNotification(Context context, String contentTitle, String contentText, int tabIndex) {
        // 获取当前时间
        Calendar calendar = Calendar.getInstance();
        // 获取当前小时
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Posts only when the hour of day is 8 through 22, so a call at 22:59 still shows and one
        // at 23:00 does not.
        if (hour < 8 || hour > 22) {
            // 不在8 - 22 点 之间，不做处理
            return;
        }

        //push_receive_message  用户接收到消息
        eventReceive(context);

        // The receive event above is logged before this intent is built, so it counts every call
        // that passes the hour check, whether or not notifications are enabled.
        Intent intent = new Intent(context, NotificationTransferActivity.class);
        // The tab index travels as a string: 0 for the lottery reminder, 1 for the invite reward.
        intent.putExtra("tab_index", tabIndex + "");

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for this
        // activity, so only the latest tab index is delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist from Android O; the id created here must match the one given
        // to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = new NotificationChannel("111", "system", NotificationManager.IMPORTANCE_LOW);
            androidChannel.setDescription("info");
            notificationManager.createNotificationChannel(androidChannel);
        }

        Notification notification = new NotificationCompat.Builder(context,"111")
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.logo)
                .setContentIntent(pendingIntent)
                .build();
        // The fixed id 1 means a new notification replaces the previous one instead of stacking.
        notificationManager.notify(1, notification);
    }

    /**
     * Logs a receive event, then a second event only when the app's notifications are enabled.
     */
    private static void eventReceive(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "_push");
        bundle.putString("action_s", "push_receive_message");
        StatisticLogger.logEvent(67244405, bundle);


        NotificationManagerCompat notification = NotificationManagerCompat.from(context);
        boolean areNotificationsEnabled = notification.areNotificationsEnabled();
        if (areNotificationsEnabled) {
            eventNotificationEnable();
        }
    }

    private static void eventNotificationEnable() {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "_push");
        bundle.putString("action_s", "are_notifications_enabled");

        StatisticLogger.logEvent(67244405, bundle);
    }

}
