/*
 * Shows the provinces parsed from the asset below a header row for the device's location. Tapping
 * a province opens CityActivity with that province serialized in the extras. Once a location
 * arrives, tapping the header's location item posts an AreaEvent built from it and finishes.
 * Location is fetched only after the permission request succeeds. The client is created lazily,
 * reused and stopped in onDestroy.
 */
package com.soltetor.unit.area;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.soltetor.R;
import com.soltetor.app.base.BackActivity;
import com.soltetor.app.utils.LocationClient;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

import lib.utils.ActivityUtils;
import lib.utils.Finder;

import org.greenrobot.eventbus.EventBus;

public class ProvinceActivity extends BackActivity implements AdapterView.OnItemClickListener {

    /**
     * May be null when parsing fails, and taps on provinces are then ignored.
     */
    private List<Province> provinceList = null;
    private LocationClient locationClient;
    private TextView locationTv;
    private View locationItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_province_activity);
        ListView lv = Finder.findView(this, R.id.listview);
        provinceList = AreaParser.getProvincesList(this);
        ProvinceAdapter adapter = new ProvinceAdapter(this, provinceList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        // The header takes list position 0, so each province sits one position later than its
        // index in provinceList.
        lv.addHeaderView(getHeaderView());
        requestLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when permission was never granted, because the client is only created in
        // doGetLocation.
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the header row repeats the permission and location request.
        if (position == 0) {
            requestLocation();
        } else if (provinceList != null) {
            Bundle bundle = new Bundle();
            // For example, position 3 maps to provinceList.get(2); positions past the list end are
            // ignored.
            if (position > 0 && (position - 1) < provinceList.size()) {
                Province province = provinceList.get(position - 1);
                bundle.putSerializable(Province.class.getSimpleName(), province);
                ActivityUtils.launchActivity(this, CityActivity.class, bundle);
            }
        }
    }

    @Override
    public String getBackHeadViewTitle() {
        return Finder.findString(R.string.choose_area);
    }

    private View getHeaderView() {
        View view = Finder.findLayout(R.layout.area_province_list_header);
        locationTv = Finder.findView(view, R.id.location_tv);
        locationItem = Finder.findView(view, R.id.location_item);
        return view;
    }

    /**
     * The code passed to requestCode must equal the value the success callback switches on, or
     * doGetLocation is never called.
     */
    private void requestLocation() {
        AndPermission.with(this).requestCode(100).permission(Permission.LOCATION)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        switch (requestCode) {
                            case 100: {
                                doGetLocation();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // The settings dialog is shown only when a permission is permanently
                        // denied; an ordinary denial does nothing.
                        if (AndPermission.hasAlwaysDeniedPermission(ProvinceActivity.this,
                                deniedPermissions)) {
                            AndPermission.defaultSettingDialog(ProvinceActivity.this, 300).show();
                        }
                    }
                }).rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                AndPermission.rationaleDialog(ProvinceActivity.this, rationale).show();
            }
        }).start();
    }

    private void doGetLocation(){
        // The client is reused across repeated requests, and each call to start passes a fresh
        // listener.
        if (locationClient == null) {
            locationClient = new LocationClient();
        }

        locationClient.start(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null fix is ignored, so the header keeps its previous text and click action.
                if (location == null){
                    return;
                }
                // The header is updated only when both province and city are non-empty, which also
                // keeps substring from receiving -1 on an empty name.
                if (!TextUtils.isEmpty(location.getProvince()) && !TextUtils.isEmpty(location.getCity())) {
                    // The final character of each name is dropped, so a name of length 4 becomes
                    // the first 3 characters. The same trimmed values are shown and put into the
                    // event.
                    final String province = location.getProvince().substring(0, location.getProvince().length() - 1);
                    final String city = location.getCity().substring(0,location.getCity().length() - 1);
                    locationTv.setText(province + " " + city);
                    // Each new fix replaces the click listener, so a tap always sends the most
                    // recent location.
                    locationItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AreaEvent event = new AreaEvent();
                            // New Province and City objects hold only names; selectProvince.cities
                            // stays null, unlike entries from the parsed list.
                            Province selectProvince = new Province();
                            selectProvince.name = province;
                            City selectCity = new City();
                            selectCity.name = city;
                            event.province = selectProvince;
                            event.city = selectCity;
                            EventBus.getDefault().post(event);
                            // This finishes only this screen; CityActivity is never opened on this
                            // path.
                            ProvinceActivity.this.finish();
                        }
                    });
                }
            }
        });
    }

}
