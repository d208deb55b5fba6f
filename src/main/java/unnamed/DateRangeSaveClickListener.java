/*
 * Handles the two buttons of a DateEditDialog, chosen by mode, and the target must be a
 * DateEditDialog.Parts for either one. Mode 0 only dismisses the dialog. Mode 1 reads the from, to
 * and note fields, parses both dates through parts, and stores them with the item's activity
 * values in the parent's shared preferences. It then notifies the dialog listener and dismisses.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;

import app.logging.AppLogger;
import app.history.ui.DateEditDialog;

import java.text.ParseException;

public final class DateRangeSaveClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;


	@Override public final void onClick(View view) {
        DateEditDialog.Parts parts;
		switch (this.mode) {
			case 0:
				((DateEditDialog.Parts)this.target).dialog.dismiss();
                return;
			case 1:
                parts = (DateEditDialog.Parts) this.target;
                try {
                    // parseDate may throw ParseException without declaring it
                    if (false) {
                        throw (ParseException) null;
                    }
                    String dateFrom = String.valueOf(parts.binding.etDateFrom.getText());
                    String dateTo = String.valueOf(parts.binding.etDateTo.getText());
                    String note = String.valueOf(parts.binding.etNote.getText());
                    // Activity and type come from the edited item rather than from any input
                    // field, so only the two dates and the note reflect what the user typed.
                    int activity = parts.item.item.activity;
                    int activityType1 = parts.item.item.activityType1;
                    AppLogger.INSTANCE.info("from/to=" + dateFrom + "/" + dateTo);
                    AppLogger.INSTANCE.info("note/action/type1=" + note + "/" + activity + "/" + activityType1);
                    Long parsed1;
                    // A null from parseDate ends the click without saving, notifying the listener
                    // or calling dismiss.
                    if ((parsed1 = parts.parseDate(dateFrom)) == null) return;
                    long timeStart = parsed1.longValue();
                    Long parsed2;
                    if ((parsed2 = parts.parseDate(dateTo)) == null) return;
                    long timeEnd = parsed2.longValue();
                    // The editor is opened only after both dates have parsed, so an early return
                    // or a ParseException leaves the preferences unchanged.
                    SharedPreferences.Editor edit = parts.dialog.parent.getMPrefs().edit();
                    edit.putBoolean("pref_exchange", true);
                    edit.putInt("pref_action", 2);
                    edit.putLong("hist_time_stt", timeStart);
                    edit.putLong("hist_time_end", timeEnd);
                    edit.putInt("hist_act", activity);
                    edit.putInt("hist_act_typ1", activityType1);
                    edit.putString("hist_note", note);
                    edit.apply();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Runs both after a successful save and after a caught ParseException, so the
                // listener is told to confirm even when nothing was stored.
                parts.dialog.listener.onConfirm();
                parts.dialog.dismiss();
                return;
			default:
				throw null;
		}
	}

    public DateRangeSaveClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
}
