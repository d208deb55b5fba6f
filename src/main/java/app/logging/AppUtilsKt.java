/*
 * Static helpers for date formats, bottom-anchored dialogs, fixed time windows around today, and
 * one-call int or long preference access. The format objects are the only shared state.
 * createBottomDialog builds a Dialog and passes it to setupBottomDialog, which sizes and places
 * its window. The time-window and preference helpers stand alone and report results through array
 * length or a -1/0 return value.
 */
package app.logging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

@SuppressLint("SimpleDateFormat")
public final class AppUtilsKt {
    public static final AppUtilsKt INSTANCE = null;
    /**
     * These patterns use the device's default locale and time zone, so the (E) weekday text and
     * parsed instants depend on device settings.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    public static final SimpleDateFormat dateWeekFormat = new SimpleDateFormat(
            "yyyy/MM/dd(E)");
    public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM/dd");
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat bracketTimeFormat = new SimpleDateFormat("[HH:mm]");

    public static final SimpleDateFormat exifFormat = new SimpleDateFormat(
            "yyyy:MM:dd HH:mm:ss");
    public static final SimpleDateFormat minuteFormat = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm");
    public static final SimpleDateFormat logStampFormat = new SimpleDateFormat(
            "[yyyyMMdd_HHmm]");
    public static final SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat(
            "MM/dd HH:mm");
    public static final SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy/MM");
    /**
     * Mode codes for getTimeRange; any other value gives an empty array.
     */
    public static final int MODE_TODAY = 100;
    public static final int MODE_NIGHT = 101;
    public static final int MODE_RECENT = 102;
    /**
     * Only minuteFormat is tried, so text missing the HH:mm part or otherwise not matching returns
     * null; callers must check for null.
     */
    public static final Date parseDate(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        Date x = null;
        try {
            x = AppUtilsKt.minuteFormat.parse(value);
        } catch (ParseException ignored) {}
        return x;
    }
    /**
     * Sets the window to the full screen width and anchors it to the bottom, keeping its height
     * unless bit 2 is set. Each bit is tested on its own, so 6 applies both options and other bits
     * are ignored. Returns the same dialog.
     */
    public static final Dialog setupBottomDialog(Dialog _dialog, Context _context, int _iFlags) {
        Intrinsics.checkNotNullParameter(_dialog, "_dialog");
        Intrinsics.checkNotNullParameter(_context, "_context");
        // 2: 高さを画面の3/4にする, 4: 半透明の背景にする
        boolean bThreeQuarterHeight = (_iFlags & 2) > 0;
        if ((_iFlags & 4) > 0) {
            Window window = _dialog.getWindow();
            Intrinsics.checkNotNull(window);
            window.setBackgroundDrawable(new ColorDrawable(0x44000000));
        }
        Window window = _dialog.getWindow();
        Intrinsics.checkNotNull(window);
        Intrinsics.checkNotNullExpressionValue(window, "window!!");
        WindowManager.LayoutParams attributes = window.getAttributes();
        Resources resources = _context.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "_context.resources");
        DisplayMetrics dm = resources.getDisplayMetrics();
        attributes.width = dm.widthPixels;
        if (bThreeQuarterHeight) {
            // Multiplies before dividing: a 1920-pixel screen gives 1920*3/4 = 1440.
            attributes.height = dm.heightPixels * 3 / 4;
        }
        attributes.gravity = Gravity.BOTTOM;
        Window dialogWindow = _dialog.getWindow();
        Intrinsics.checkNotNull(dialogWindow);
        Intrinsics.checkNotNullExpressionValue(dialogWindow, "window!!");
        // The edited attributes take effect only once they are set back on the window.
        dialogWindow.setAttributes(attributes);
        return _dialog;
    }
    public static final Dialog createBottomDialog(Activity _activity, int _iLayoutId, int _iFlags) {
        Intrinsics.checkNotNullParameter(_activity, "_activity");
        Dialog dialog = new Dialog(_activity);
        // A layout id of -1 skips setContentView, so the caller sets the content later.
        if (_iLayoutId != -1) {
            dialog.setContentView(_iLayoutId);
        }
        setupBottomDialog(dialog, _activity, _iFlags);
        return dialog;
    }
    /**
     * Returns epoch milliseconds in the device time zone: two values for MODE_TODAY, one for
     * MODE_NIGHT or MODE_RECENT, and none for any other mode.
     */
    public static final long[] getTimeRange(int mode)
    {
        long[] ar = new long[]{};
        Calendar cal = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(cal, "cal");
        cal.setTimeInMillis(System.currentTimeMillis());
        // 当日0:00:00に変換する
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (mode == AppUtilsKt.MODE_TODAY) {
            // この時点では当日0:00:00
            long fromMillis = cal.getTimeInMillis();
            cal.add(Calendar.DATE, 1);          // 翌日0:00:00
            cal.add(Calendar.SECOND, -1);  // 当日23:59:59に戻す
            // A call at 14:30 gives today 00:00:00.000 and today 23:59:59.000, so the last
            // second's milliseconds fall outside the range.
            ar = new long[]{ fromMillis, cal.getTimeInMillis() };
        } else if (mode == AppUtilsKt.MODE_NIGHT) {
            // MODE_NIGHTなら翌日の5:59:55に変換する
            cal.add(Calendar.DATE, 1);
            // The day is added first, so a call at 23:50 still targets the next morning.
            cal.set(Calendar.HOUR_OF_DAY, 6);
            cal.add(Calendar.SECOND, -5);
            ar = new long[]{cal.getTimeInMillis()};
        } else if (mode == AppUtilsKt.MODE_RECENT) {
            // 当日0:00:00の5秒前に変換する
            cal.add(Calendar.SECOND, -5);
            ar = new long[]{cal.getTimeInMillis()};
        }
        return ar;
    }
    /**
     * Returns the display width in pixels, widened to float: 1080 becomes 1080.0.
     */
    public static final float getScreenWidth(Activity _activity) {
        Intrinsics.checkNotNullParameter(_activity, "_activity");
        Resources resources = _activity.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "_activity.resources");
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.widthPixels;
    }
    /**
     * Flag 1 stores _args through apply() and returns 0. Flag 2 returns the stored value, or _args
     * if the key is absent. Any other flag does nothing and returns -1, which a stored -1 cannot
     * be told apart from.
     */
    public static final int accessIntPref(SharedPreferences _Prefs, int _iFlags, String _szKey, int _args) {
        Intrinsics.checkNotNullParameter(_Prefs, "_Prefs");
        Intrinsics.checkNotNullParameter(_szKey, "_szKey");
        int x =  -1;
        if (_iFlags == 1) {
            SharedPreferences.Editor oEditor = _Prefs.edit();
            Intrinsics.checkNotNullExpressionValue(oEditor, "_Prefs.edit()");
            oEditor.putInt(_szKey, _args);
            oEditor.apply();
            x = 0;
        } else if (_iFlags == 2) {
            x = _Prefs.getInt(_szKey, _args);
        }
        return x;
    }
    /**
     * Uses the same flag rules as accessIntPref, but for long values.
     */
    public static final long accessLongPref(SharedPreferences _Prefs, int _iFlags, String _szKey, long _args) {
        Intrinsics.checkNotNullParameter(_Prefs, "_Prefs");
        Intrinsics.checkNotNullParameter(_szKey, "_szKey");
        long x =  -1;
        if (_iFlags == 1) {
            SharedPreferences.Editor oEditor = _Prefs.edit();
            Intrinsics.checkNotNullExpressionValue(oEditor, "_Prefs.edit()");
            oEditor.putLong(_szKey, _args);
            oEditor.apply();
            x = 0;
        } else if (_iFlags == 2) {
            x = _Prefs.getLong(_szKey, _args);
        }
        return x;
    }
}
