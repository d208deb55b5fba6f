/*
 * Tests the category picker and icon history dialogs opened from the preset editor, plus the
 * seeded category data. Before each test, openPresetEditor launches MainActivity, taps the FAB to
 * open the ItemDialog, taps its add button and keeps the dialog that appears as editor. Helpers
 * find the newest fragment of a type, open the category list or the icon dialog through the
 * editor's buttons, and click or read list rows by building row views from the adapter. Assertions
 * check the views as well as the rows stored through CategoryDao and IconDatabase.
 */
package app.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.icon.IconDatabase;
import app.icon.IconHistoryDialog;
import app.icon.IconWord;
import app.renterio.ItemDialog;
import com.brasavo.lifelog.MainActivity;
import com.brasavo.lifelog.R;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Category and icon dialogs, reached from the dictionary's preset editor on the history screen. */
@RunWith(RobolectricTestRunner.class)
public class CategoryIconTest {
    /**
     * Set anew by openPresetEditor before every test.
     */
    MainActivity activity;
    /**
     * The preset editor dialog; the category button, the icon button and the title field are all
     * looked up inside it.
     */
    Dialog editor;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** History screen, FAB (the dictionary), "New" (the preset editor). */
    @Before
    public void openPresetEditor() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.fab).performClick();
        idle();
        ((ItemDialog) latest(ItemDialog.class)).getDialog().findViewById(R.id.btnAdd).performClick();
        idle();
        // getLatestDialog returns the last dialog shown, which at this point is the editor opened
        // by the add button.
        editor = ShadowDialog.getLatestDialog();
    }

    /**
     * Keeps overwriting found, so when several fragments of the type exist the one added last
     * wins. The test fails when none is found.
     */
    Fragment latest(Class<?> type) {
        Fragment found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) found = f;
        }
        assertNotNull(found);
        return found;
    }

    /**
     * In the category dialog, the list view has the id scrollView.
     */
    ListView openCategories() {
        editor.findViewById(R.id.btnAction).performClick();
        idle();
        CategoryDialog dlg = (CategoryDialog) latest(CategoryDialog.class);
        return dlg.getDialog().findViewById(R.id.scrollView);
    }

    /**
     * Builds a fresh row view from the adapter instead of using an on-screen child, so no layout
     * pass is needed. With menu true it clicks the row's tvMenu view; with false it performs an
     * item click with the adapter's id for that position.
     */
    static void click(ListView lv, int pos, boolean menu) {
        View row = lv.getAdapter().getView(pos, null, lv);
        if (menu) {
            row.findViewById(R.id.tvMenu).performClick();
        } else {
            lv.performItemClick(row, pos, lv.getAdapter().getItemId(pos));
        }
        idle();
    }

    /**
     * Uses the same fresh-view approach and reads the row's tvBody text.
     */
    static String text(ListView lv, int pos) {
        return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.tvBody)).getText().toString();
    }

    IconHistoryDialog openIcons() {
        editor.findViewById(R.id.btnIconMush).performClick();
        idle();
        return (IconHistoryDialog) latest(IconHistoryDialog.class);
    }

    static RecyclerView grid(IconHistoryDialog dlg) {
        return dlg.getDialog().findViewById(R.id.gridview);
    }

    static ArrayList<IconWord> words(IconHistoryDialog dlg) {
        // Reads the adapter's backing list directly, so filter changes show up without a layout
        // pass.
        return ((app.icon.HistoryAdapter) grid(dlg).getAdapter()).getDataList();
    }

    @Test
    public void chooseCategoryInTwoLevels() {
        ListView lv = openCategories();
        // Eight top-level rows; tapping row 3 replaces them with its three sub-categories.
        assertEquals(8, lv.getAdapter().getCount());
        assertTrue(text(lv, 3).contains("Meal"));
        click(lv, 3, false);
        assertEquals(3, lv.getAdapter().getCount());
        assertTrue(text(lv, 1).contains("Lunch"));
        click(lv, 1, false);
        // Choosing a sub-category closes the list.
        assertFalse(lv.isShown());
        Button action = editor.findViewById(R.id.btnAction);
        // The button now shows the chosen path, parent then child, each with its icon, after two
        // leading spaces.
        assertEquals("  \uD83C\uDF74 Meal/\uD83C\uDF71 Lunch", action.getText().toString());
        // Row 3 is action 4, so its colour is entry 4 of listColor.
        int mealColour = activity.getResources().obtainTypedArray(R.array.listColor).getColor(4, 0);
        assertEquals(mealColour, action.getCurrentTextColor());
    }

    @Test
    public void editCategoryWritesRowAndRelists() {
        ListView lv = openCategories();
        // A menu click on row 3 opens the edit dialog for that category with its fields filled in.
        click(lv, 3, true);
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText title = edit.findViewById(R.id.etTitle);
        assertEquals("Meal", title.getText().toString());
        title.setText("Food");
        ((EditText) edit.findViewById(R.id.etNote)).setText("eating");
        ((EditText) edit.findViewById(R.id.etColor)).setText("ff00aa00");
        edit.findViewById(R.id.btnOk).performClick();
        idle();
        // Reads the stored row back through CategoryDao; the first result is the category just
        // edited.
        CategoryItem row = new CategoryDao(activity).queryItems(3, 4, 0).get(0);
        assertEquals("Food", row.title);
        assertEquals("eating", row.info.getNote());
        // The colour text is read as hexadecimal, so "ff00aa00" becomes 0xff00aa00.
        assertEquals(0xff00aa00, row.color);
        // The open list is refreshed with the new title after the save.
        assertTrue(text(lv, 3).contains("Food"));

        // a cleared colour field keeps the colour and saves the rest
        click(lv, 3, true);
        edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etTitle)).setText("Meals");
        ((EditText) edit.findViewById(R.id.etColor)).setText("");
        edit.findViewById(R.id.btnOk).performClick();
        idle();
        row = new CategoryDao(activity).queryItems(3, 4, 0).get(0);
        assertEquals("Meals", row.title);
        assertEquals(0xff00aa00, row.color);
    }

    @Test
    public void iconHistoryPickCancelAndFilter() {
        IconHistoryDialog dlg = openIcons();
        Spinner spinner = dlg.getDialog().findViewById(R.id.spSelecter);
        // "All" plus the four packages of icons.txt; the first package is chosen at first
        assertEquals(5, spinner.getAdapter().getCount());
        // Position 1 is the first package, because position 0 is "All".
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals("\uD83D\uDE00", words(dlg).get(0).word);
        assertEquals(5, words(dlg).size());
        // btnNext steps the filter to the next package, which also holds five icons.
        dlg.getDialog().findViewById(R.id.btnNext).performClick();
        idle();
        assertEquals(5, words(dlg).size());
        assertEquals("\uD83C\uDF59", words(dlg).get(0).word);

        // cancel hands nothing to the editor
        EditText title = editor.findViewById(R.id.etTitle);
        dlg.getDialog().findViewById(R.id.btnCancel).performClick();
        idle();
        // The title field stays empty because cancel passes nothing back.
        assertEquals("", title.getText().toString());

        // the dialog opens on the last filter; a pick goes into the title and counts its use
        dlg = openIcons();
        // Reopening restores position 2, the package btnNext chose before the cancel.
        assertEquals(2, ((Spinner) dlg.getDialog().findViewById(R.id.spSelecter)).getSelectedItemPosition());
        // Under Robolectric the grid has no size until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        grid(dlg).measure(0, 0);
        grid(dlg).layout(0, 0, 1000, 1000);
        grid(dlg).findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals("\u2615", title.getText().toString());
        // usenum counts picks of a word, so one pick gives 1.
        Cursor c = new IconDatabase(activity).getDatabase()
                .rawQuery("SELECT usenum FROM icon_dic WHERE word=?", new String[]{"\u2615"});
        c.moveToFirst();
        assertEquals(1, c.getInt(0));

        // most used first in the "All" list
        dlg = openIcons();
        ((Spinner) dlg.getDialog().findViewById(R.id.spSelecter)).setSelection(0);
        idle();
        // "All" sorts by use count, so the icon just picked, used once, comes first among the 18
        // icons of every package.
        assertEquals("\u2615", words(dlg).get(0).word);
        assertEquals(18, words(dlg).size());
    }

    @Test
    public void seedGivesTheEightShownActionsWithTheirSubCategoriesInOrder() {
        // Needs only the application context, not an activity.
        CategoryDao dao = new CategoryDao(RuntimeEnvironment.getApplication());
        ArrayList<CategoryItem> actions = dao.queryItems(1, -1, -1);
        // the screens show actions 1-8 only
        assertEquals(8, actions.size());
        // The actions come back ordered by activity number 1 to 8, so index i holds action i + 1.
        for (int i = 0; i < 8; i++) assertEquals(i + 1, actions.get(i).info.activity);
        ArrayList<CategoryItem> meals = dao.queryItems(2, 4, -1);
        // Action 4 has three sub-categories, numbered 1 to 3 in activityType1.
        assertEquals(3, meals.size());
        for (int k = 0; k < 3; k++) assertEquals(k + 1, meals.get(k).info.activityType1);
        // "all" comes first, so action k sits at index k of the names
        String[] names = new CategoryResources(RuntimeEnvironment.getApplication()).getActionNames();
        assertEquals(9, names.length);
        // Index 3 is action 4, which sits at names[4] as its icon, a space and its title.
        assertEquals(actions.get(3).icon + " " + actions.get(3).title, names[4]);
    }
}
