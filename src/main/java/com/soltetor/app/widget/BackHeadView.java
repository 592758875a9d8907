/*
 * A header bar that inflates a title text and a back icon into itself and reports a tap on either
 * one to a single registered listener. The title can come from the styleable title attribute in
 * XML or from setTitle, and the background is always reset to a shared color.
 */
package com.soltetor.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetor.R;

/**
 * 统一的BackHead
 */
public class BackHeadView extends RelativeLayout implements View.OnClickListener{

    private TextView mTitleText;
    private ImageView mBackImage;
    private OnBackClickListener mOnBackClickListener;

    public BackHeadView(Context context) {
        this(context, null);
    }

    public BackHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the inflated content becomes children of this layout and the
        // returned view is this one, so the lookups search it.
        View view = LayoutInflater.from(context).inflate(R.layout.back_head_view, this, true);
        mTitleText = view.findViewById(R.id.title_tv);
        mBackImage = view.findViewById(R.id.back_iv);
        mTitleText.setOnClickListener(this);
        mBackImage.setOnClickListener(this);

        if(attrs != null){
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.back_headview);
            setTitle(a.getString(R.styleable.back_headview_title));
            // recycle returns the TypedArray to its pool, so it must come after the last read.
            a.recycle();
        }

        // Running after the superclass constructor, this replaces any background set in XML.
        setBackgroundResource(R.color.common_backheadview_bg);
    }

    public void setTitle(String title) {
        // Null or empty titles are ignored, so the layout's existing text stays instead of being
        // cleared.
        if(title != null && !title.isEmpty()) {
            mTitleText.setText(title);
        }
    }

    public void setIcon(int resID) {
        mBackImage.setImageResource(resID);
    }

    @Override
    public void onClick(View v) {
        // Clicks made before a listener is registered are dropped.
        if( (v.getId() == R.id.back_iv || v.getId() == R.id.title_tv) && mOnBackClickListener != null) {
            mOnBackClickListener.onBackClick();
        }
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        mOnBackClickListener = onBackClickListener;
    }

    public interface OnBackClickListener {
        void onBackClick();
    }
}
