/*
 * Lists the cities of a province received in intent extras. On a tap it posts an AreaEvent with
 * that province and the tapped city through EventBus, then calls ActivitysManager.remove for both
 * this screen and ProvinceActivity.
 */
package com.soltetor.unit.area;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soltetor.R;
import com.soltetor.app.base.BackActivity;
import com.soltetor.app.utils.ActivitysManager;

import lib.utils.Finder;

import org.greenrobot.eventbus.EventBus;

public class CityActivity extends BackActivity implements AdapterView.OnItemClickListener {

    private Province province;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras province stays null, the adapter gets no cities, and taps are ignored.
        Bundle ex = getIntent().getExtras();
        if (ex != null) {
            // This key must match the one ProvinceActivity uses when it puts the province into the
            // bundle.
            province = (Province) ex.getSerializable(Province.class.getSimpleName());
        }
        setContentView(R.layout.area_city_activity);
        ListView lv = Finder.findView(this, R.id.listview);
        CityAdapter adapter = new CityAdapter(this, province != null ? province.cities : null);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (province != null) {
            AreaEvent event = new AreaEvent();
            event.province = province;
            // This list has no header, so position indexes cities directly. An out-of-range
            // position leaves event.city null, but the event is still posted.
            if (province.cities != null && position < province.cities.size())
                event.city = province.cities.get(position);
            EventBus.getDefault().post(event);
            ActivitysManager.remove(CityActivity.class);
            ActivitysManager.remove(ProvinceActivity.class);
        }
    }

    @Override
    public String getBackHeadViewTitle() {
        return Finder.findString(R.string.choose_area);
    }
}
