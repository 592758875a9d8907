package com.soltetor.unit.area;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One text row per province name; a null list shows nothing.
 */
public class ProvinceAdapter extends ArrayAdapter<String> {

    public ProvinceAdapter(Context context, List<Province> list) {
        super(context, android.R.layout.simple_list_item_1);
        if (list != null) {
            for (Province item : list) {
                add(item.name);
            }
        }
    }
}
