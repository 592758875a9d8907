/*
 * Caches the child views of a list row in a SparseArray stored as the row's tag. Repeated get
 * calls for one id then call findViewById only once per row.
 */
package com.soltetor.app.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Per-row view cache for list adapters, kept in the row view's tag.
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // The row's tag must be unset or already this cache; any other tag object makes this cast
        // fail.
        SparseArray<View> views = (SparseArray<View>) convertView.getTag();
        if (views == null) {
            views = new SparseArray<>();
            convertView.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }
}
