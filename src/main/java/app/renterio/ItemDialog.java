package app.renterio;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.history.ui.HistoryFragment;
import app.history2.HistoryEntry;
import app.logging.AppLogger;

import kotlin.jvm.internal.Intrinsics;
import l.n.b.k_2;

/**
 * The dialog body comes from RenteRioController, built from the fragment's context.
 */
public final class ItemDialog extends k_2 {

    public interface OnItemDecidedListener {
        void onItemDecided(HistoryEntry _item, int... _args);
    }

    @Override
    public Dialog y0(Bundle savedInstanceState) {
        AppLogger.logCaller();
        RenteRioController oController = new RenteRioController(d.c.b.b.a.f0(this));
        return oController.dialog;
    }
    @Override
    public void P() {
        super.P();
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        super.onDismiss(dialog);
        // Dismissing the underlying dialog also removes this fragment, so both go away together.
        x0(false, false);
    }
    /**
     * The second argument is stored as mode; the last one may be null when there is no preselected
     * entry.
     */
    public ItemDialog(HistoryFragment mParent, int _item, OnItemDecidedListener mItemDecidedListener, boolean _allowAll,
           HistoryEntry _default) {
        super();
        Intrinsics.checkNotNullParameter(mParent, "mParent");
        Intrinsics.checkNotNullParameter(mItemDecidedListener, "mItemDecidedListener");
        this.parent = mParent;
        this.mode = _item;
        this.listener = mItemDecidedListener;
        this.allowAll = _allowAll;
        this.initialItem = _default;
    }
    public final HistoryFragment parent;
    public final int mode;
    public final OnItemDecidedListener listener;
    public final boolean allowAll;
    public final HistoryEntry initialItem;
}
