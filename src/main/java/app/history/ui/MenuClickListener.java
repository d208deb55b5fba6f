/*
 * Shows the history_list_menu_ex popup menu anchored to the clicked view, and routes item picks to
 * a MenuItemClickListener bound to the same editor.
 */
package app.history.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;

import com.brasavo.lifelog.R;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class MenuClickListener implements View.OnClickListener{

    public final EditorFragment owner;
    public MenuClickListener(EditorFragment owner){
        this.owner = owner;
    }

    @Override
    public final void onClick(View it){

        Intrinsics.checkNotNullExpressionValue(it, "it");
        // A null editor fails here, before any menu is built.
        Objects.requireNonNull(owner);
        // anchored at the top end of the clicked view
        PopupMenu popMenu = new PopupMenu(it.getContext(), it, Gravity.TOP | Gravity.END);

        popMenu.getMenuInflater().inflate(R.menu.history_list_menu_ex, popMenu.getMenu());

        popMenu.show();
        // The listener is attached in the same click handler as show, before the user can pick an
        // item.
        popMenu.setOnMenuItemClickListener(new MenuItemClickListener(owner));


    }


}
