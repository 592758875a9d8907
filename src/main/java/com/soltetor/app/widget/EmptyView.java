/*
 * A placeholder view with two inner states: a loading indicator, or a tip group made of an icon
 * and text. It starts in loading; showEmptyTip switches to the tip and dismiss hides the whole
 * view. Tapping the tip, once a retry listener is set, flips back to loading and then calls the
 * listener.
 */
package com.soltetor.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.R;

import lib.widget.LProgressBar;

/**
 * 统一的EmptyView
 */
public class EmptyView extends FrameLayout {

    private ImageView mTipIV;
    private TextView mTipText;
    private View mTipGroup;
    private LProgressBar mLoadingView;
    private OnRetryListener mRetryListener;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.empty_view, this, true);
        mTipIV = view.findViewById(R.id.tip_iv);
        mTipText = view.findViewById(R.id.tip_tv);
        mTipGroup = view.findViewById(R.id.tip_group);
        mLoadingView = view.findViewById(R.id.loading_pb);
        mTipGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps on the tip do nothing and the tip stays shown.
                if (mRetryListener != null) {
                    showLoading();
                    mRetryListener.onRetry();
                }
            }
        });
        // Every new view begins in the loading state.
        showLoading();
    }

    public void showLoading() {
        if (mTipGroup != null) {
            mTipGroup.setVisibility(View.GONE);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    public void showEmptyTip(String tip) {
        if (mTipText != null && mTipGroup != null && tip != null) {
            // Makes the whole view visible again, undoing an earlier dismiss; a null tip skips
            // this block, so only the spinner is hidden and nothing may show.
            setVisibility(View.VISIBLE);
            mTipGroup.setVisibility(View.VISIBLE);
            mTipText.setVisibility(View.VISIBLE);
            mTipText.setText(tip);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    public void showEmptyTip(String tip, int iconResId) {
        if (mTipIV != null) {
            // The icon is set before the tip is checked, so it changes even when tip is null.
            mTipIV.setImageResource(iconResId);
        }
        showEmptyTip(tip);
    }

    public void dismiss() {
        // Only the outer view is hidden and the inner state is left as it was; showLoading does
        // not make it visible again, only showEmptyTip does.
        if (mTipText != null && mTipGroup != null) {
            setVisibility(View.GONE);
        }
    }

    public void setOnRetryListener(OnRetryListener listener) {
        this.mRetryListener = listener;
    }

    public interface OnRetryListener {
        void onRetry();
    }
}
