/*
 * Opens the user center for one user: launch puts the uid into a bundle that becomes the intent
 * extras. onCreate hands those extras to a ProfileFragment, which it adds to the container only on
 * a fresh start.
 */
package com.soltetor.unit.user.profile.ucenter;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;

import com.soltetor.R;
import com.soltetor.app.base.BackActivity;

import lib.utils.ActivityUtils;

//用户中心
public class UserCenterActivity extends BackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras come from launch, so the bundle holds the "uid" key.
        Bundle bundle = getIntent().getExtras();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ucenter_activity);

        // After re-creation the fragment manager restores the profile fragment itself, and adding
        // again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.user_center_fragment_container, ProfileFragment.newInstance(bundle));
            transaction.commit();
        }
    }

    @Override
    public String getBackHeadViewTitle() {
        return getString(R.string.user_profile);
    }

    public static void launch(Context context, String uid) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        ActivityUtils.launchActivity(context, UserCenterActivity.class, bundle);
    }
}
