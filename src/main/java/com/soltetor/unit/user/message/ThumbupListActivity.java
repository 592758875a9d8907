package com.soltetor.unit.user.message;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.soltetor.R;
import com.soltetor.app.base.BackActivity;

import lib.utils.Finder;

/**
 * 点赞消息列表
 */

public class ThumbupListActivity extends BackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_thumbup_activity);

        // Adds the list fragment on the first onCreate only; a recreated activity gets it back from
        // the saved state. commitAllowingStateLoss does not throw if the state was already saved.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container_thumbup_fragment, ThumbupListFragment.newInstance());
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public String getBackHeadViewTitle() {
        return Finder.findString(R.string.message_thumpup);
    }
}
