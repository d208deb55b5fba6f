package app.category

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import app.history2.HistoryEntry
import com.brasavo.lifelog.R
import com.brasavo.lifelog.app.AnalyticsApp
import java.util.Arrays

/**
 *
 * Category resources management
 *
 *
 */
class CategoryResources(context: Context)
/**
 * Category resources constructor
 * Load category action/categories from database
 */
{

    val colors: TypedArray    //  Color values for category list item

    private lateinit var categoryItems: Array<Any?>  //  Sub-category names of each action

    val typeface: Typeface

    private val dbAdapter: CategoryDao    //  Category database adapter

    lateinit private var actionNames: Array<String>  //  All actions from database: array of actions

    lateinit private var actionIcons: Array<String>    //  Action icons from database

    lateinit private var categoryList: Array<String> //  Sub-category names for currently selected action: array of categories

    init {
        this.colors = context.resources.obtainTypedArray(R.array.listColor) // Color values for category list
        this.typeface = (context.applicationContext as AnalyticsApp).getTypeface()    //  Gets typeface resource
        this.dbAdapter = CategoryDao(context)             // Creates category database adapter

        // Reads the database on construction, so creating this object costs two levels of queries.
        loadLists()                 // Load category action/categories from database

    }

    /**
     *
     * Selects the sub-category names of the entry's action
     *
     * @param info History entry info
     *
     */
    internal fun updateCategoryList(info: HistoryEntry) {
        var actIndex = info.activity
        // The same clamp as the adapter: -1 or above 8 maps to slot 0, keeping the index inside
        // the ten-slot array.
        if (actIndex == -1 || actIndex > 8) actIndex = 0
        // A slot left null makes this cast throw, so every action index in use must have been
        // filled by loadLists.
        categoryList = categoryItems[actIndex] as Array<String>    // Replace category list
    }

    /**
     *
     * Load category action/categories from database
     *
     */
    fun loadLists() {
        val actItems = dbAdapter.queryItems(1, -1, -1)    // Get all actions from database
        //Make action list
        val actNames = ArrayList(Arrays.asList("all"))
        val actList = ArrayList<String>()
        for (entry in actItems) {
            actNames.add(entry.icon + " " + entry.title)    // Add action from actItmes
            actList.add(entry.icon)   // Add action icon from actItmes
        }
        this.actionNames = actNames.toTypedArray()    // List of action names
        this.actionIcons = actList.toTypedArray()    // List of action icons

        // All sub-categories of each action from database, put in category list item
        val catItems = arrayOfNulls<Any>(10)
        for (i in catItems.indices)
            catItems[i] = null

        var idx = 0 //Query all sub-category from database
        for (action in actionNames) {
            // A leading blank entry makes sub-category k sit at index k, matching the 1-based
            // activityType1.
            val catList = mutableListOf("")  // Makes sub-category list
            // Slot idx holds the sub-categories queried with action idx, so slot 0 covers the
            // "all" row.
            val catItms = dbAdapter.queryItems(2, idx, -1)     // Get all sub-categories of current action from database
            for (entry in catItms) {
                catList.add(entry.icon + " " + entry.title)   // Add sub-category from catItms
            }

            catItems[idx] = catList.toTypedArray()    // List of sub-categories of the current action
            idx++
        }
        this.categoryItems = catItems // Replace category list with all sub-categories of each action
    }

    /**
     * Get action names array of local database
     */
    fun getActionNames(): Array<String> {
        return actionNames
    }

    /**
     * Get sub-category names array of the selected action
     */
    fun getCategoryList(): Array<String> {
        return categoryList
    }

}
