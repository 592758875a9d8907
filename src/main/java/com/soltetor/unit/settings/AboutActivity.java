/*
 * Hosts the about screen. On a fresh start it places an AboutFragment into the generic fragment
 * container, and it supplies the about-us string as the back-header title.
 */
package com.soltetor.unit.settings;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.soltetor.R;
import com.soltetor.app.base.BackActivity;

import lib.utils.Finder;

public class AboutActivity extends BackActivity {
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);
        // This is skipped on recreation, where the fragment manager restores the fragment already
        // added, so a second copy is never stacked on top.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container_fragment, AboutFragment.newInstance());
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public String getBackHeadViewTitle() {
        return Finder.findString(R.string.about_us);
    }
}
