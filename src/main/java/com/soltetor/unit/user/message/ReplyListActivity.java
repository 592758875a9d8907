/*
 * Hosts ReplyListFragment under the reply title. The fragment is added only on first creation,
 * because on recreation the fragment manager restores the one already added.
 * commitAllowingStateLoss lets the commit go through even after state has been saved.
 */
package com.soltetor.unit.user.message;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.soltetor.R;
import com.soltetor.app.base.BackActivity;

import lib.utils.Finder;

public class ReplyListActivity extends BackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_reply_activity);

        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container_reply_fragment, ReplyListFragment.newInstance());
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public String getBackHeadViewTitle() {
        return Finder.findString(R.string.message_reply);
    }
}
