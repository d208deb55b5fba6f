/*
 * Static string and number helpers. Most build text with a StringBuilder or the + operator, and a
 * null argument is appended as the text "null". The capacity arguments only size the builder at
 * the start and do not limit the result. A few helpers log, do arithmetic or read a binder
 * interface from a Parcel.
 */
package app.util;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;

import androidx.fragment.app.Fragment;

import com.google.android.gms.dynamic.IObjectWrapper;

import org.xmlpull.v1.XmlPullParser;

public class StringUtils {
    public static String concatThree(int capacity, String first, String second, String third) {
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }

    public static String concatTwo(int capacity, String first, String second) {
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * Shifts then scales then adds a base: value 5, offset 1, scale 2, base 10 gives 18.
     */
    public static float lerpScaled(float value, float offset, float scale, float base) {
        value = (value - offset) * scale + base;
        return value;
    }

    public static String concatFour(int capacity, String first, String second, String third, String fourth) {
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder.toString();
    }

    /**
     * Returns everything in the builder, including text that was there before.
     */
    public static String appendViewDescription(RecyclerView view, StringBuilder builder) {
        builder.append(view.toString());
        return builder.toString();
    }

    public static String concatInt(String prefix, int value) {
        return prefix + value;
    }

    public static String concatIntSuffix(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }

    public static String concatIntPair(String prefix, int first, String middle, int second) {
        return prefix + first + middle + second;
    }

    public static String concatLong(String prefix, long value) {
        return prefix + value;
    }

    public static String concatObject(String prefix, Fragment value, String suffix) {
        return prefix + value + suffix;
    }

    public static String concatStrings(String first, String second) {
        return first + second;
    }

    public static String concatStrings3(String first, String second, String third) {
        return first + second + third;
    }

    public static String appendTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * Integer division truncates after multiplying: 7 * 3 / 2 + 1 gives 11, not 11.5. A large
     * value times factor can overflow int before the division.
     */
    public static int scaleAndOffset(int value, int factor, int divisor, int offset) {
        return value * factor / divisor + offset;
    }

    public static String appendFour(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder.toString();
    }

    /**
     * The position text from the parser comes before the suffix, e.g. for error messages about
     * where parsing stopped.
     */
    public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String suffix) {
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }

    public static StringBuilder newBuilderChar(char c) {
        return (new StringBuilder()).append(c);
    }

    public static StringBuilder newBuilderFour(int capacity, String first, String second, String third, String fourth) {
        return (new StringBuilder(capacity)).append(first).append(second).append(third).append(fourth);
    }

    public static StringBuilder newBuilder(String text) {
        return (new StringBuilder()).append(text);
    }

    public static StringBuilder newBuilderIntSuffix(String prefix, int value, String suffix) {
        return (new StringBuilder()).append(prefix).append(value).append(suffix);
    }

    public static StringBuilder newBuilderTwo(String first, String second) {
        return (new StringBuilder()).append(first).append(second);
    }

    public static StringBuilder newBuilderThree(String first, String second, String third) {
        return (new StringBuilder()).append(first).append(second).append(third);
    }

    /**
     * Logs at info level, with the number appended directly to the prefix.
     */
    public static void logMessage(String prefix, int value, AppLogger logger) {
        prefix = prefix + value;
        logger.info(prefix);
    }

    /**
     * String.valueOf turns null into "null", so a null text counts as length 4.
     */
    public static int lengthOffset(String text, int offset) {
        return String.valueOf(text).length() + offset;
    }

    /**
     * The message and cause are only logged under the "Ads" tag; the returned RemoteException
     * carries neither, and the caller decides whether to throw it.
     */
    public static RemoteException remoteError(String message, Throwable cause) {
        android.util.Log.e("Ads", message, cause);
        return new RemoteException();
    }

    /**
     * The parcel is recycled after reading the binder, so the caller must not use it again.
     */
    public static IObjectWrapper readInterface(Parcel parcel) {
        IBinder binder = parcel.readStrongBinder();
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(binder);
        parcel.recycle();
        return wrapper;
    }

    public static String buildWithInt(int capacity, String prefix, int value) {
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(prefix).append(value);
        return builder.toString();
    }

    /**
     * Matches concatIntPair but sizes the builder with the given capacity first.
     */
    public static String buildMixed(int capacity, String prefix, int first, String middle, int second) {
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(prefix).append(first).append(middle).append(second);
        return builder.toString();
    }
}
