/*
 * Handles the broadcast it receives. It first starts HistoryGeoService with the extra
 * history_geo_action_ set to 0, then opens MainActivity in a new task.
 */
package com.brasavo.lifelog.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.brasavo.lifelog.MainActivity;
import com.brasavo.lifelog.service.HistoryGeoService;

import app.logging.AppLogger;

//
// ブートで受け取る
//
public final class BootReceiver extends BroadcastReceiver {

    /**
     * 端末起動時のブロードキャストキャスト・メソッド
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        AppLogger.INSTANCE.logCaller();

        //-- 履歴ジオサービス起動
        Intent serviceIntent = new Intent(context, HistoryGeoService.class);
        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("history_geo_action_", 0);
        serviceIntent.putExtras(bundle);
        // From API 26, a service started from the background must use startForegroundService, and
        // the service must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }

        //-- メインアクティビティ起動
        Intent i = new Intent(context, MainActivity.class);
        // NEW_TASK is required because a receiver's context is not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
