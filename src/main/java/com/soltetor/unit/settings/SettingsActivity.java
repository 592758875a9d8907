/*
 * Screen that shows SettingsFragment inside R.id.container and gives BackActivity the title for
 * its header.
 */
package com.soltetor.unit.settings;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.soltetor.R;
import com.soltetor.app.base.BackActivity;

public class SettingsActivity extends BackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container, SettingsFragment.newInstance());
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public String getBackHeadViewTitle() {
        return "设置";
    }
}
