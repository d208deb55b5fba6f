/*
 * An Application object that holds process-wide state. In onCreate it creates an AuthManager, gets
 * the FirebaseAnalytics instance and loads a typeface from the bundled font asset. logEvent sends
 * its three strings as an "app_open" event. It relies on onCreate having run first so that
 * mFirebaseAnalytics is set.
 */
package com.brasavo.lifelog.app;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.auth.AuthManager;

public final class AnalyticsApp extends Application {
    public FirebaseAnalytics mFirebaseAnalytics;
    public Typeface typeface;
    public AuthManager appState;
    public Activity activity;
    public SharedPreferences prefs;

    //--- ファイアベースアナリティックへログを出力する
    public void logEvent(String _screen, String _session, String _message){
        Bundle bundle = new Bundle();
        bundle.putString("screen", _screen);
        bundle.putString("message", _message);                        // << 独自メージ
        bundle.putString("session", _session);
        // Every message is logged under the same event name; the screen, session and message
        // parameters are what tell calls apart.
        mFirebaseAnalytics.logEvent("app_open", bundle);            // << FireBase API

    }

    //--- コードスタート
    @Override
    public void onCreate() {
        super.onCreate();
        appState = new AuthManager();

        // ファイアベースアナリティックス<登録
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // カスタムフォント<登録
        typeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
    }

    public Typeface getTypeface(){
        return typeface;
    };
}
