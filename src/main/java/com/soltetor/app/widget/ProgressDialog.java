package com.soltetor.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.soltetor.R;

import lib.utils.Finder;

/**
 * Dialog，进度框
 */
public class ProgressDialog extends Dialog {
    private TextView mTipTv;

    public ProgressDialog(Activity context) {
        super(context, R.style.ProgressDialog);
        View v = Finder.findLayout(R.layout.progress_dialog);
        setContentView(v);
        mTipTv = Finder.findView(v, R.id.tip_tv);
        // Stays hidden until setTip gets non-empty text.
        mTipTv.setVisibility(View.GONE);
        setCanceledOnTouchOutside(true);
        setOwnerActivity(context);
    }

    public void setTip(String tipText) {
        if (mTipTv != null && !TextUtils.isEmpty(tipText)) {
            mTipTv.setVisibility(View.VISIBLE);
            mTipTv.setText(tipText);
        }
    }

    /**
     * True makes the dialog take touches. False sets FLAG_NOT_TOUCHABLE so touches pass through to
     * the activity beneath.
     */
    public void setBlock(boolean isBlock) {
        if (isBlock) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * 忽略窗口焦点变化
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Dismisses until the owner activity is destroyed, also while it finishes, so the window does
     * not outlive it; after destroy the window is gone with the activity. Shows only while the
     * owner is not finishing.
     */
    @Override
    public void dismiss() {
        if (getOwnerActivity() != null && !getOwnerActivity().isDestroyed()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        if (getOwnerActivity() != null && !getOwnerActivity().isFinishing()) {
            super.show();
        }
    }
}
