/*
 * Inflates input_suit into this horizontal row, keeps its text field and listens for the send
 * button. A tap passes the field's current text to the Listener given to init, with a null emotion
 * path, a null file name and an audio length of 0. Before init, or with a null listener, a tap
 * does nothing. The field is not cleared after sending; getEditText gives callers the field to
 * clear or change it.
 */
package com.soltetor.app.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.soltetor.R;

import lib.utils.Finder;

/**
 * Comment input: a text field and a send button that submits the typed text.
 */
public class InputSuit extends LinearLayout implements View.OnClickListener {

    private EditText mEditText;
    private Listener mListener;

    public InputSuit(Context context) {
        this(context, null);
    }

    public InputSuit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // With attach set to true the layout's children are added to this view and the row itself
        // is returned, so the lookups below search this row.
        View view = LayoutInflater.from(context).inflate(R.layout.input_suit, this, true);
        mEditText = Finder.findView(view, R.id.inputsuit_et);
        Finder.findView(view, R.id.inputsuit_send_btn).setOnClickListener(this);
    }

    /**
     * Only the listener is kept; the other arguments are unused (callers pass null as the second).
     */
    public void init(Activity activity, Object extra, Listener listener) {
        mListener = listener;
    }

    public void setEditHint(String hint, boolean isReply) {
        // For a reply the hint gets a prefix: hint X becomes "回复 X"; otherwise X is shown
        // unchanged.
        mEditText.setHint(isReply ? "回复 " + hint : hint);
    }

    public EditText getEditText() {
        return mEditText;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.inputsuit_send_btn && mListener != null) {
            mListener.onSubmit(null, null, 0, mEditText.getText().toString());
        }
    }

    public interface Listener {
        void onSubmit(String emotionPath, String fileName, int audioLength, String content);
    }
}
