/*
 * Fetches the current weather for the tracker's last location and records it as a history entry.
 * WeatherTask runs on a background thread: it builds the query from a configurable base URL,
 * downloads it with download, turns the JSON into a short text of icon, Celsius temperature and
 * humidity, and stores it through the service's HistoryStore. download performs a blocking HTTP
 * GET, so it must not run on the main thread. describeWalk formats the step count kept by the
 * service's step tracker.
 */
package app.history3;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.brasavo.lifelog.service.HistoryGeoService;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import app.history.HistoryStore;
import app.history2.HistoryEntry;
import app.logging.AppLogger;
import app.util.StringUtils;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//weather
public final class WeatherFetcher {
	public final LocationTracker tracker;
	public final HistoryModeRecorder locationClient;

	public final SharedPreferences prefs;
	public final TraceConfig config;
	public final HistoryGeoService service;
	@SuppressLint("StaticFieldLeak")
	public final class WeatherTask extends AsyncTask {
		@Override
		public Object doInBackground(Object[] params) {
			String[] strArray = (String[])params;

			String szWeather = "";
			AppLogger L = AppLogger.INSTANCE;
			L.logCaller();

			Intrinsics.checkNotNullParameter(strArray, "p0");
			try {
				// lastLocation[0] is sent as latitude and [1] as longitude; both start at -1.
				String urlString= prefs.getString("weather_base_url", "http://api.openweathermap.org/data/2.5/weather")+"?lat="+tracker.lastLocation[0]+"&lon="+tracker.lastLocation[1]+"&APPID=YOUR_OPENWEATHERMAP_API_KEY&mode=json";
				String rwJson = download(urlString);
				if (rwJson != null) {
					JSONObject json = new JSONObject(rwJson);
					JSONArray wd = json.getJSONArray("weather");
					String currentconditions = wd.getJSONObject(0).getString("icon");
					String[] wIcon = Pattern.compile( ",").split( "\u2600\ufe0f,\ud83c\udf24,\u26c5\ufe0f,\u2601\ufe0f,,,,,\ud83c\udf27,\ud83c\udf26,\ud83c\udf29,,\u2744\ufe0f, ");

					// The first two characters of the icon code select the entry: "10d" gives 10
					// and so wIcon[9]; codes past the table's length are clamped to its last
					// entry.
					currentconditions = currentconditions.substring(0, 2);
					int idx = Integer.parseInt(currentconditions);
					if (idx > wIcon.length) {
						idx = wIcon.length;
					}

					JSONObject main = json.getJSONObject("main");
					// Subtracting 273.15 converts Kelvin to Celsius, e.g. 293.15 becomes 20.0,
					// formatted as icon(20.0C/65%) with a humidity of 65.
					float temp = (float) (main.getDouble("temp") - 273.15f);
					int humidity = (int) main.getDouble("humidity");
					szWeather = String.format("%s(%.1fC/%d%%)", wIcon[idx - 1], temp, humidity);
				}
				else {
					L.error("error get weather");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			L.info("szWeather="+szWeather);

			// Nothing is stored when the download or JSON parsing failed, since szWeather then
			// stays empty.
			if (szWeather.length() > 0) {
				HistoryEntry entry = new HistoryEntry();
				entry.set(5,  System.currentTimeMillis(), 4, szWeather, 0);
				store.saveItem(entry, 1, "", -1);
			}

			return szWeather;
		}
	}

	public HistoryStore store;



	public final String download(String url) {
		Request.Builder requestBuilder = new Request.Builder();

		String result = null;
		if (StringsKt.startsWith(url, "ws:", true)) {
			StringBuilder builder = StringUtils.newBuilder("http:");
			String rest = url.substring(3);
			builder.append(rest);
			url = builder.toString();
		} else if (StringsKt.startsWith(url, "wss:", true)) {
			StringBuilder builder = StringUtils.newBuilder("https:");
			String rest = url.substring(4);
			builder.append(rest);
			url = builder.toString();
		}

		Intrinsics.checkNotNullParameter(url, "$this$toHttpUrl");
		// HttpUrl.get is outside the try, so a malformed URL throws out of this method rather than
		// returning null; only failures while executing the call or reading the body give null.
		HttpUrl httpUrl = HttpUrl.get(url);
		requestBuilder.url(httpUrl);
		requestBuilder.method("GET", null);
		Request request = requestBuilder.build();

		OkHttpClient client = new OkHttpClient();

		try {

			Intrinsics.checkNotNullParameter(request, "request");
			ResponseBody body = client.newCall(request).execute().body();
			String text;
		if (body != null) {
			text = body.string();
		} else {
			text = null;
		}

			result = text;
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	public final String describeWalk(int type) {
		String sz = "";

		List list = CollectionsKt.listOf(service.getSensorCtrl().stepTracker.steps.get(0));
		long step_data = ((Number) list.get(0)).longValue();

		// Type 0 gives "[Walking] step = N"; any other type gives "Walk:N, Time:0", with N the
		// first value in the step tracker's steps.
		if (type == 0) {
			sz = StringUtils.newBuilder("[Walking] step = ").append(step_data).toString();
		} else {
			long time_duration = 0;
			sz = StringUtils.newBuilder("Walk:").append(step_data).append(", Time:").append(time_duration).toString();
		}
		return sz;
	}

	public WeatherFetcher(HistoryGeoService mParent) {
		Intrinsics.checkNotNullParameter(mParent, "mParent");

		service = mParent;
		config = mParent.getParam();
		LocationTracker gApi = mParent.mGApi;
		if (gApi == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mGApi");
			throw null;
		}
		tracker = gApi;
		locationClient =mParent.getTraceCtrl();
		prefs = mParent.getPrefs();
		store = mParent.getDBAdapter();

	}




}
