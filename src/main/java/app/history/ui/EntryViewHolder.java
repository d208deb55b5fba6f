package app.history.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;

import app.category.CategoryResources;
import app.history2.HistoryEntry;

/**
 * Base holder of the history rows. A tap on the row reports the tapped view's id, a long press
 * opens the row menu; both go to the listener the fragment holds here.
 */
public abstract class EntryViewHolder extends RecyclerView.ViewHolder {

    /**
     * Static, so one listener serves every holder. Until it is set, clicks and long presses are
     * dropped.
     */
    public static HistoryAdapter.ItemListener clickListener;

    public HistoryFragment mParent;
    public CategoryResources customArray;

    /** Reports a click on v with v's id. */
    protected final View.OnClickListener rowClick = v -> {
        // The position may be RecyclerView.NO_POSITION (-1) while the row is being removed or laid
        // out.
        if (clickListener != null) clickListener.onItemClick(getAdapterPosition(), v, v.getId());
    };

    public EntryViewHolder(View v) {
        super(v);
        v.setOnClickListener(rowClick);
        v.setOnLongClickListener(view -> {
            if (clickListener != null) clickListener.onItemLongClick(getAdapterPosition(), view);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    public void attach(HistoryFragment _parent) {
        mParent = _parent;
        customArray = _parent.getMCustomArray();
    }

    /**
     * Final, so subclasses override attach instead.
     */
    public final void setFragment(HistoryFragment f) {
        attach(f);
    }

    /** mode 1 draws a day list row, 2 a month list row. */
    public abstract void bind(HistoryEntry item, NumberFormat nfNum, int mode);
}
