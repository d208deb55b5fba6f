/*
 * Dialog fragment that gives list building to a RenteRioController. It holds the parent fragment,
 * mode, listener, all-items switch, starting entry and extra flags as public fields, and passes
 * itself to the controller in a one-element list.
 */
package app.renterio;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.history.ui.HistoryFragment;
import app.history2.HistoryEntry;
import app.logging.AppLogger;

import kotlin.jvm.internal.Intrinsics;
import androidx.fragment.app.DialogFragment;

import java.util.Collections;

/**
 * The dialog body comes from RenteRioController, built from the fragment's context.
 */
public final class ItemDialog extends DialogFragment {

    public interface OnItemDecidedListener {
        void onItemDecided(HistoryEntry _item, int... _args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppLogger.logCaller();
        // Each call builds a new controller; only its dialog is returned, and the fragment keeps
        // no reference to the controller.
        RenteRioController oController = new RenteRioController(Collections.singletonList(this));
        return oController.dialog;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        super.onDismiss(dialog);
        // Also removes the fragment itself once its dialog is closed, however it was closed.
        dismiss();
    }
    /**
     * Parent and listener must not be null; _default may be null, as the four-argument form
     * passes.
     */
    public ItemDialog(HistoryFragment mParent, int _mode, OnItemDecidedListener mItemDecidedListener, boolean _allowAll,
           HistoryEntry _default) {
        super();
        Intrinsics.checkNotNullParameter(mParent, "mParent");
        Intrinsics.checkNotNullParameter(mItemDecidedListener, "mItemDecidedListener");
        this.parent = mParent;
        this.mode = _mode;
        this.listener = mItemDecidedListener;
        this.allowAll = _allowAll;
        this.initialItem = _default;
    }
    /**
     * Leaves initialItem null and flags at 0.
     */
    public ItemDialog(HistoryFragment mParent, int _mode, OnItemDecidedListener mItemDecidedListener, boolean _allowAll) {
        this(mParent, _mode, mItemDecidedListener, _allowAll, null);
    }
    /**
     * The last argument is added to the list dialog's flags (see AppUtilsKt.setupBottomDialog).
     */
    public ItemDialog(HistoryFragment mParent, int _mode, OnItemDecidedListener mItemDecidedListener, boolean _allowAll,
           HistoryEntry _default, int _flags) {
        this(mParent, _mode, mItemDecidedListener, _allowAll, _default);
        this.flags = _flags;
    }
    /**
     * Only the six-argument constructor sets this; otherwise it stays 0.
     */
    public int flags;
    public final HistoryFragment parent;
    public final int mode;
    public final OnItemDecidedListener listener;
    public final boolean allowAll;
    public final HistoryEntry initialItem;
}
