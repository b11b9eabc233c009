/*
 * Generic prompt. The caller creates it, passes texts, type and callback through initData, then
 * shows it; initViews copies those values into the bound views, and both buttons lead to answer.
 */
package com.cs.csgamesdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cs.csgamesdk.util.annotations.Click;
import com.cs.csgamesdk.util.annotations.Content;
import com.cs.csgamesdk.util.annotations.ViewField;

/**
 * A prompt with a title and a message. Type 1 has two buttons (left answers false, right true);
 * any other type has only the right button, which answers true. A tap closes the prompt, then
 * answers.
 */
@Content("cs_dialog_show_tips")
public class CSShowTipsDialog extends AbsDialog {

    @ViewField("tv_tips_title")
    private TextView mTvTitle;
    @ViewField("tv_tips_message")
    private TextView mTvMessage;
    @ViewField("btn_tips_left")
    private Button mBtnLeft;
    @ViewField("btn_tips_right")
    private Button mBtnRight;

    private String mTitle;
    private String mMessage;
    private String mLeftText;
    private String mRightText;
    private int mType;
    private OnClickListenerCallBack mCallBack;

    public CSShowTipsDialog(Context context) {
        super(context);
    }

    /**
     * initViews reads these fields, so this has to be called before the views are filled.
     * Otherwise the texts stay empty and no callback fires.
     */
    public void initData(String title, String message, String leftText, String rightText, int type, OnClickListenerCallBack callBack) {
        mTitle = title;
        mMessage = message;
        mLeftText = leftText;
        mRightText = rightText;
        mType = type;
        mCallBack = callBack;
    }

    @Override
    protected void initViews() {
        mTvTitle.setText(mTitle);
        mTvMessage.setText(mMessage);
        mBtnLeft.setText(mLeftText);
        mBtnRight.setText(mRightText);
        // Only the left button is ever hidden, so the right one is always present; its label still
        // comes from rightText.
        mBtnLeft.setVisibility(mType == 1 ? View.VISIBLE : View.GONE);
    }

    @Click("btn_tips_left")
    private void leftClick(View v) {
        answer(false);
    }

    @Click("btn_tips_right")
    private void rightClick(View v) {
        answer(true);
    }

    private void answer(boolean confirm) {
        // Dismissing first means the prompt is already closed when the callback runs, for example
        // when the callback opens another dialog.
        dismiss();
        if (mCallBack != null) {
            mCallBack.onClickListener(confirm);
        }
    }

    public interface OnClickListenerCallBack {
        void onClickListener(Boolean isConfirm);
    }
}
