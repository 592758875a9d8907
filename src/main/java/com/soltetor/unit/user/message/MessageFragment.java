/*
 * Message hub with thumbs-up and reply entries, each with a count badge. On every onResume, when
 * the user is signed in, it fetches the new-message counts and posts the NewMsgCount on EventBus
 * instead of setting the views directly. onEventMainThread receives that event, because
 * registerEventBus returns true, and shows each badge only for a count above zero. Tapping an
 * entry opens the matching list screen when signed in, and otherwise shows a sign-in tip.
 */
package com.soltetor.unit.user.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltetor.R;
import com.soltetor.app.base.BaseFragment;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.app.utils.EventBusUtils;

import java.util.HashMap;

import lib.utils.ActivityUtils;
import lib.utils.Finder;
import lib.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFragment extends BaseFragment implements View.OnClickListener {
    private TextView thumbupCountTv;
    private TextView replyCountTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(R.layout.message_fragment, container, false);
    }

    @Override
    public void initView() {
        Finder.findView(mRootView, R.id.thumbup_item).setOnClickListener(this);
        Finder.findView(mRootView, R.id.reply_item).setOnClickListener(this);

        thumbupCountTv = Finder.findView(mRootView, R.id.thumbup_count_tv);
        replyCountTv = Finder.findView(mRootView, R.id.reply_count_tv);

        // Both badges stay hidden until a NewMsgCount event arrives.
        thumbupCountTv.setVisibility(View.GONE);
        replyCountTv.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The counts are fetched on every resume, so they are fetched again when the user returns
        // from a list screen.
        doGetReminder();
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    public static BaseFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    public void onClick(View v) {
        // Each entry checks sign-in at tap time, so the same view opens its list or shows the tip
        // depending on the current login state.
        switch (v.getId()) {
            case R.id.thumbup_item:
                if (UserConfig.isSigninSuccess()) {
                    ActivityUtils.launchActivity(getActivity(), ThumbupListActivity.class);
                } else {
                    ToastUtils.showToast(R.string.tip_signin_first);
                }
                break;
            case R.id.reply_item:
                if (UserConfig.isSigninSuccess()) {
                    ActivityUtils.launchActivity(getActivity(), ReplyListActivity.class);
                } else {
                    ToastUtils.showToast(R.string.tip_signin_first);
                }
                break;
            default:
                break;
        }
    }

    private void doGetReminder() {
        if (UserConfig.isSigninSuccess()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", UserConfig.getUID());
            params.put("token", UserConfig.getToken());
            VolleyClient.getInstance().doGet(NewMsgCount.class, getActivity(), false,
                    "/message/new_count", params, new OnResponseListener<NewMsgCount>() {
                        @Override
                        public void onResponse(NewMsgCount response) {
                            // Only the success path posts. No error listener is given here, so a
                            // failed request sends no event from this code and the badges keep
                            // their state.
                            EventBusUtils.post(response);
                        }
                    }, null);
        }
    }

    /**
     * Runs on the main thread, so it can change views. For example, new_thumbup_count 3 and
     * new_reply_count 0 show "3" on the thumbs-up badge and hide the reply badge. A null event
     * hides both, and so does the zeroed NewMsgCount that ReplyListFragment posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewMsgCount newMsgCount) {
        if (null != newMsgCount && newMsgCount.getNewThumbupCount() > 0) {
            thumbupCountTv.setText(String.valueOf(newMsgCount.getNewThumbupCount()));
            thumbupCountTv.setVisibility(View.VISIBLE);
        } else {
            thumbupCountTv.setVisibility(View.GONE);
        }

        if (null != newMsgCount && newMsgCount.getNewReplyCount() > 0) {
            replyCountTv.setText(String.valueOf(newMsgCount.getNewReplyCount()));
            replyCountTv.setVisibility(View.VISIBLE);
        } else {
            replyCountTv.setVisibility(View.GONE);
        }
    }
}
