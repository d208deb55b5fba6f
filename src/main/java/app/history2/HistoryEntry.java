/*
 * Holds one history record and converts it into ContentValues for a database row, or into
 * SharedPreferences entries written by save and read back by load. The constructor fills every
 * field with a marker value (-1 for ids, types and times, 0 for counts, empty strings for text),
 * so an unset field can be told apart. set, the setters and load only assign fields; nothing here
 * checks ranges. Only the twelve scalar and string fields are persisted; tags, label, eventCounts,
 * graphLine and ranges stay in memory.
 */
package app.history2;

import android.content.ContentValues;
import android.content.SharedPreferences;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class HistoryEntry {
	public int activity;
	public int activityType1;
	public int activityType2;
	public int activityValue;
	public int dbId;
	public int type;
	public int id;
	public int timeLength;
	public long timeStart;
	public long timeEnd;

	public String place;
	public String note;
	public String label;

	public int[] eventCounts;
	public int[] graphLine;
	public int[] ranges;

	public ArrayList<Integer> tags;

	/**
	 * The optional first mode argument picks the columns: with none, m is 1 and every column is
	 * written; m of 0 or less writes all but hist_place; m of 2 or more writes only hist_place.
	 * dbId is never put.
	 */
	public final ContentValues toContentValues(final int... mode) {
		Intrinsics.checkNotNullParameter(mode, "_mode");

		ContentValues values = new ContentValues();
		int m = 1;
		if(mode.length == 0)
			m = 1;
		else
			m = mode[0];

		if(m <= 1) {
			values.put("hist_type", type);
			values.put("hist_time_stt", timeStart);
			values.put("hist_time_end", timeEnd);
			values.put("hist_time_lng", timeLength);
			values.put("hist_act", activity);
			values.put("hist_act_typ1", activityType1);
			values.put("hist_act_typ2", activityType2);
			values.put("hist_act_val", activityValue);
			values.put("hist_id", id);
			values.put("hist_note", note);
		}
		if(m >= 1) {
			values.put("hist_place", place);
		}
		return values;
	}

	public HistoryEntry() {
		ranges = new int[] { -1, -1 };
		eventCounts = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		graphLine = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		dbId = -1;
		type = -1;
		timeStart = -1;
		timeEnd = -1;
		timeLength = 0;
		activity = -1;
		activityType1 = -1;
		activityType2 = -1;
		activityValue = 0;
		id = -1;
		place = "";
		note = "";
		tags = new ArrayList();
		label = "";
	}

	/**
	 * Keys are the column name plus the index, so index 3 reads hist_type3, hist_note3 and so on;
	 * absent numeric keys give -1, which differs from the constructor's 0 for timeLength and
	 * activityValue, and absent strings give an empty string.
	 */
	public final void load(SharedPreferences prefs, int index) {
		Intrinsics.checkNotNullParameter(prefs, "prefs");

		dbId = prefs.getInt("hist_dbid" + index, -1);
		type = prefs.getInt("hist_type" + index, -1);
		timeStart = prefs.getLong("hist_time_stt" + index, -1);
		timeEnd = prefs.getLong("hist_time_end" + index, -1);
		timeLength = prefs.getInt("hist_time_lng" + index, -1);
		activity = prefs.getInt("hist_act" + index, -1);
		activityType1 = prefs.getInt("hist_act_typ1" + index, -1);
		activityType2 = prefs.getInt("hist_act_typ2" + index, -1);
		activityValue = prefs.getInt("hist_act_val" + index, -1);
		id = prefs.getInt("hist_id" + index, -1);
		String placeValue = prefs.getString( "hist_place" + index, "");
		Intrinsics.checkNotNull(placeValue);
		place = placeValue;
		String noteValue = prefs.getString( "hist_note" + index, "");
		Intrinsics.checkNotNull(noteValue);
		note = noteValue;
}

	public final void set(int _activity, long _time, int _activityType1, String _note, int _type) {
		Intrinsics.checkNotNullParameter(_note, "_note");

		activity = _activity;
		timeStart = _time;
		activityType1 = _activityType1;
		note = _note;
		type = _type;
	}

	public final void setTags(ArrayList<Integer> tags) {
		Intrinsics.checkNotNullParameter(tags, "<set-?>");

		this.tags = tags;
	}

	public final void setNote(String note) {
		Intrinsics.checkNotNullParameter(note, "<set-?>");

		this.note = note;
	}

	public final String getNote() {
		return note;
	}

	public final String getPlace() {
		return place;
	}

	public final void setPlace(String place) {
		Intrinsics.checkNotNullParameter(place, "<set-?>");

		this.place = place;
	}

	public final void setLabel(String label) {
		Intrinsics.checkNotNullParameter(label, "<set-?>");

		this.label = label;
	}

	/**
	 * Writes the same keys load reads, so save(prefs, i) followed by load(prefs, i) restores these
	 * twelve fields; apply commits asynchronously and reports no failure.
	 */
	public final void save(SharedPreferences prefs, int index) {
		Intrinsics.checkNotNullParameter(prefs, "prefs");

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("hist_dbid" + index, dbId);
		editor.putInt("hist_type" + index, type);
		editor.putLong("hist_time_stt" + index, timeStart);
		editor.putLong("hist_time_end" + index, timeEnd);
		editor.putInt("hist_time_lng" + index, timeLength);
		editor.putInt("hist_act" + index, activity);
		editor.putInt("hist_act_typ1" + index, activityType1);
		editor.putInt("hist_act_typ2" + index, activityType2);
		editor.putInt("hist_act_val" + index, activityValue);
		editor.putInt("hist_id" + index, id);
		editor.putString("hist_place" + index, place);
		editor.putString("hist_note" + index, note);
		editor.apply();
	}


}
