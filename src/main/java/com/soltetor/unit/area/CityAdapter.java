package com.soltetor.unit.area;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One text row per city name; a null list shows nothing.
 */
public class CityAdapter extends ArrayAdapter<String> {

    public CityAdapter(Context context, List<City> list) {
        super(context, android.R.layout.simple_list_item_1);
        if (list != null) {
            for (City item : list) {
                add(item.name);
            }
        }
    }
}
