/*
 * Dialog button handler that saves the note text into the map's selected marker. With no marker
 * selected, it only shows a toast. Otherwise it writes the edit field's text as the marker
 * snippet, redraws the info window and flags the fragment as modified. It creates a record only
 * when the marker had no note before.
 */
package app.history.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.widget.EditText;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.brasavo.lifelog.history.HistoryMapGrpFragment;

import app.logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;

public final class NoteSaveClickListener implements DialogInterface.OnClickListener {

    public final HistoryMapGrpFragment fragment;

    public NoteSaveClickListener(HistoryMapGrpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AppLogger logger = AppLogger.INSTANCE;
        logger.logCaller();
        Marker marker = this.fragment.getMarkerNavigator().getCurrentMarker();
        if (marker == null) {
            // The fragment itself serves as the Activity context for the toast.
            Activity parent = this.fragment;
            Intrinsics.checkNotNullExpressionValue(parent, "parent");
            logger.toast("Not Select Marker", parent);
            return;
        }
        String snippet = marker.getSnippet();
        Intrinsics.checkNotNullExpressionValue(snippet, "marker.snippet");
        // a marker without a note yet gets a new record after saving
        boolean isAdd = snippet.length() == 0;
        // isAdd is read before the snippet is overwritten; for example, an empty snippet saved as
        // "lunch" gives isAdd true, so makeRecord runs.
        EditText editText = this.fragment.mEdtNote;
        if (editText != null) {
            String note = editText.getText().toString();
                marker.setSnippet(note);
                    // Hiding and then showing again redraws the open info window with the new
                    // snippet.
                    marker.hideInfoWindow();
                        marker.showInfoWindow();
                        fragment.modified = true;
                        if (isAdd) {
                            fragment.makeRecord(marker);
                            return;
                        }
                        return;
        } else {
            // An unset note field throws here, and the marker is left unchanged.
            Intrinsics.throwUninitializedPropertyAccessException("mEdtNote");
            throw null;
        }
    }
}
