/*
 * Feeds the HistoryEntry rows in items to a RecyclerView, choosing a layout and holder for each
 * row from the entry's type, its activity and the fragment's chat mode. Each bind passes the
 * entry, a locale number format and displayMode to the holder. deleteItem and update keep the list
 * and the history table in step: they change the store through the fragment's HistoryStore, then
 * edit items and notify the adapter about that one position.
 */
package app.history.ui;

import android.database.sqlite.SQLiteAbortException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brasavo.lifelog.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.history.HistoryStore;
import app.history2.HistoryEntry;
import app.logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;

public final class HistoryAdapter extends RecyclerView.Adapter {

    public final HistoryStore database;
    public final HistoryFragment fragment;
    /**
     * Passed unchanged to each holder's bind, so a change shows only on rows bound afterwards.
     */
    public int displayMode;
    /**
     * Backing list read by every callback; adapter positions are indexes into it, and it starts
     * empty.
     */
    public List<HistoryEntry> items;

    @Override
    public long getItemId(int position) {
        // A position outside the list reports id 0 instead of throwing.
        return position >= 0 && position < this.items.size() ? this.items.get(position).dbId : 0L;
    }

    @Override
    public int getItemViewType(int _iPos) {
        HistoryEntry item = this.items.get(_iPos);
        // The default 2 survives only when the type is not 2 and the activity is 5 or 8.
        int iRet = 2;
        if (item.type == 2) {
            iRet = 0;
        } else {
            // item types 5 and 8 use view type 2, all others view type 1
            List list = kotlin.collections.CollectionsKt.listOf(new Integer[]{5, 8});
            // The 5/8 test reads the activity field, while the title test above reads type.
            boolean found = false;
            Iterator iter0 = list.iterator();
            while (iter0.hasNext()) {
                if (item.activity == ((Number) iter0.next()).intValue()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                iRet = 1;
            }
        }
        return iRet;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _rHolder, int _iPosition) {

        EntryViewHolder holder = (EntryViewHolder) _rHolder;
        Intrinsics.checkNotNullParameter(holder, "holder");

        NumberFormat nfNum = NumberFormat.getNumberInstance();
        HistoryEntry entry = this.items.get(_iPosition);

        holder.setFragment(this.fragment);
        Intrinsics.checkNotNullExpressionValue(nfNum, "nfNum");
        holder.bind(entry, nfNum, this.displayMode);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup _rParent, int _iType) {
        Intrinsics.checkNotNullParameter(_rParent, "parent");

        EntryViewHolder holder;
        // Outside chat mode, view types 1 and 2 share the plain list layout; only chat mode gives
        // type 2 its own sys layout.
        if (!this.fragment.getListModeChat()) {
            if (_iType == 0) {
                View v = LayoutInflater.from(_rParent.getContext()).inflate(R.layout.history_list_item_title, _rParent, false);
                Intrinsics.checkNotNullExpressionValue(v, "v");
                holder = new HistoryRowViewHolder(v);
            } else {
                View v = LayoutInflater.from(_rParent.getContext()).inflate(R.layout.history_list_item_list, _rParent, false);
                Intrinsics.checkNotNullExpressionValue(v, "v");
                holder = new LogEntryHolder(v);
            }
        } else if (_iType == 0) {
            View v = LayoutInflater.from(_rParent.getContext()).inflate(R.layout.history_list_item_title, _rParent, false);
            Intrinsics.checkNotNullExpressionValue(v, "v");
            holder = new HistoryRowViewHolder(v);
        } else {
            int iResId = _iType == 1 ? R.layout.history_list_item_list_chat : R.layout.history_list_item_list_chat_sys;
            View v = LayoutInflater.from(_rParent.getContext()).inflate(iResId, _rParent, false);
            Intrinsics.checkNotNullExpressionValue(v, "v");
            holder = new LogEntryHolder(v);
        }
        return holder;
    }

    public interface ItemListener {

        void onItemClick(int position, View view, int viewId);

        void onItemLongClick(int position, View view);
    }

    public HistoryAdapter(HistoryFragment _parent) {
        Intrinsics.checkNotNullParameter(_parent, "_parent");
        this.items = new ArrayList<>();
        this.fragment = _parent;
        // The store is read once here and kept for the adapter's lifetime.
        this.database = _parent.getMDBAdapter();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public final HistoryEntry getItem(int _iParam) {
        // Returns null instead of throwing for an index outside the list.
        return (_iParam < 0 || _iParam >= this.items.size()) ? null : this.items.get(_iParam);
    }

    // deletes the row with the given id; with id -1 the id is taken from the item at the index
    public final void deleteItem(int _iIdx, int _iParam){
        int iIdx = _iIdx;
        int iParam = _iParam;

        // Example: deleteItem(3, -1) on a five-row list takes items[3].dbId; deleteItem(7, -1)
        // finds no row, keeps -1 and does nothing.
        if (iParam == -1) {
            boolean bOutOfRange = false;
            int iSize = this.items.size();
            if (iIdx < 0 || iSize <= iIdx) {
                bOutOfRange = true;

            }
            iParam = !bOutOfRange ? this.items.get(iIdx).dbId : -1;
        }
        if (iParam != -1) {
            HistoryStore database = this.database;
            Objects.requireNonNull(database);
            try {
                // The int id is concatenated into the where clause, for example "_id=42".
                database.getDatabase().delete("history", "_id=" + iParam, null);
            } catch (SQLiteAbortException e) {
                // An aborted delete is only logged; the database is still closed and the row is
                // still removed from the list below.
                AppLogger.INSTANCE.errorWith("error", e);
            } catch (Throwable th) {
                // Any other failure closes the database before it propagates, and the list stays
                // untouched.
                database.closeDb();
                throw th;
            }
            database.closeDb();
            // Index -1 means the caller had only an id, so the table row goes but no list row is
            // touched.
            if (iIdx != -1) {
                this.items.remove(iIdx);
                notifyItemRangeRemoved(iIdx, 1);
            }
        }

    }

    // replaces the row of the given position (or else of the given db id) with the stored entry
    public final void update(int position, int dbId) {
        int idx = position;
        // With position -1 the list is scanned for dbId; the loop stops at the first match because
        // idx is then no longer -1.
        for (int i = 0; idx == -1 && i < this.items.size(); i++) {
            if (this.items.get(i).dbId == dbId) idx = i;
        }
        // An id that is not found leaves idx at -1 and returns without querying the store.
        if (idx < 0 || idx >= this.items.size()) return;
        // The object fetched from the store replaces the list element, and the holder shows it
        // once notifyItemChanged rebinds that row.
        this.items.set(idx, this.database.query.getItem(dbId));
        notifyItemChanged(idx);
    }
}
