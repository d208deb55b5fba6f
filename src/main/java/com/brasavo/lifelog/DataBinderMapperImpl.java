/*
 * Maps four layout resource ids to their data binding classes. getDataBinder turns a resource id
 * into a local code through layoutIds. It then checks that the root view's tag names the expected
 * layout before constructing the binding. getLayoutId does the reverse, from a tag string to a
 * resource id. Layouts not listed here yield null or 0. collectDependencies returns the base
 * adapters mapper as the single dependency.
 */
package com.brasavo.lifelog;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.ui.binding.DateFilterBindingImpl;
import app.ui.binding.EditorBindingImpl;
import app.ui.binding.SearchBindingImpl;
import app.ui.binding.UserItemBindingImpl;

import java.util.ArrayList;
import java.util.List;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_EDITORFRAGMENT = 1;

    private static final int LAYOUT_HISTORYSEARCHFRAGMENT = 2;

    private static final int LAYOUT_HISTORYSEARCHLIGHTFRAGMENT = 3;

    private static final int LAYOUT_NAVHEADERMAIN = 4;

    /**
     * The initial capacity of 4 matches the four entries added below.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(4);

    static {
        layoutIds.put(R.layout.editor_fragment, LAYOUT_EDITORFRAGMENT);
        layoutIds.put(R.layout.history_search_fragment, LAYOUT_HISTORYSEARCHFRAGMENT);
        layoutIds.put(R.layout.history_searchlight_fragment, LAYOUT_HISTORYSEARCHLIGHTFRAGMENT);
        layoutIds.put(R.layout.nav_header_main, LAYOUT_NAVHEADERMAIN);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for an absent key, and the local codes start at 1. So
        // R.layout.editor_fragment gives 1, while any unlisted layout id gives 0 and falls through
        // to null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                // The tag identifies which layout the view was inflated from, so a root view
                // without one cannot be matched.
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_EDITORFRAGMENT: {
                    // Only the exact "_0" tag is accepted; a view carrying any other tag for this
                    // layout throws instead of being bound to the wrong class.
                    if ("layout/editor_fragment_0".equals(tag)) {
                        return new EditorBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for editor_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_HISTORYSEARCHFRAGMENT: {
                    if ("layout/history_search_fragment_0".equals(tag)) {
                        return new SearchBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for history_search_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_HISTORYSEARCHLIGHTFRAGMENT: {
                    if ("layout/history_searchlight_fragment_0".equals(tag)) {
                        return new DateFilterBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for history_searchlight_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_NAVHEADERMAIN: {
                    if ("layout/nav_header_main_0".equals(tag)) {
                        return new UserItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for nav_header_main is invalid. Received: " + tag);
                }
            }
        }
        // Null tells the caller that this mapper does not handle the layout.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // An empty or null array returns before views[0] is read.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // No case is listed here, so even a recognised id ends at null once the tag check
            // passes.
            switch(localizedLayoutId) {
            }
        }
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The base adapters mapper is always returned as the one dependency, in a list sized for
        // exactly one entry.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public int getLayoutId(String tag) {
        // Calling equals on the literal means a null tag is handled safely and, like any unknown
        // tag, returns 0.
        if ("layout/editor_fragment_0".equals(tag)) {
            return R.layout.editor_fragment;
        } else if ("layout/history_search_fragment_0".equals(tag)) {
            return R.layout.history_search_fragment;
        } else if ("layout/history_searchlight_fragment_0".equals(tag)) {
            return R.layout.history_searchlight_fragment;
        } else if ("layout/nav_header_main_0".equals(tag)) {
            return R.layout.nav_header_main;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only id 0 has a name, "_all"; every other id returns null.
        return localId == 0 ? "_all" : null;
    }
}
