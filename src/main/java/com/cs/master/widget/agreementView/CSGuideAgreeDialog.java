/*
 * The dialog cannot be cancelled. show() first asks CSProtocolRequest.getPrivacy and displays only
 * when the answer, handled on the main thread, has the popup turned on. bind builds the body from
 * string resources and the app name, then makes the three agreement titles into links that open
 * CSAgreement. The wanted flag is set by show and cleared by hide or a button tap, so a late
 * server answer is dropped. Set the callback before the player can tap, because onClick reads it
 * directly.
 */
package com.cs.master.widget.agreementView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.cs.master.callback.OpenAppProtocolCallBack;
import com.cs.master.utils.CSProtocolRequest;
import com.cs.master.utils.ResourceUtil;

/**
 * The first-run agreement dialog. show() asks the server first and appears only when the server
 * turns the protocol popup on; its three links open the server's agreement pages in CSAgreement.
 * Agreeing closes it; refusing closes the game. The callback set hears which.
 */
public class CSGuideAgreeDialog extends Dialog implements View.OnClickListener {
    private final Context context;
    /**
     * Moves the server's answer onto the main thread before any view work.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView content;
    private final int agreeId;
    /**
     * True between show() and either hide() or a button tap. It is checked when the answer
     * arrives, so a cancelled show never appears.
     */
    private boolean wanted;
    private OpenAppProtocolCallBack callBack;

    public CSGuideAgreeDialog(Context context) {
        super(context, context.getResources().getIdentifier("PopupDialogStyle", "style", context.getPackageName()));
        this.context = context;
        setContentView(ResourceUtil.getLayoutId(context, "csgame_new_agreement_view"));
        setCancelable(false);
        content = (TextView) findViewById(ResourceUtil.getId(context, "cs_agreement_content"));
        content.setMovementMethod(LinkMovementMethod.getInstance());
        agreeId = ResourceUtil.getId(context, "cs_agreement_agree");
        findViewById(agreeId).setOnClickListener(this);
        findViewById(ResourceUtil.getId(context, "cs_agreement_disagree")).setOnClickListener(this);
    }

    @Override
    public void show() {
        // Set before the request goes out, so even an answer that arrives quickly finds it true.
        wanted = true;
        CSProtocolRequest.getPrivacy(context, new CSProtocolRequest.IPrivacyCallback() {
            @Override
            public void protocol(final boolean isOpen, final String userUrl, final String privacyUrl, final String childUrl) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the popup is off, nothing is shown and the callback is never
                        // called.
                        if (isOpen && wanted) {
                            bind(userUrl, privacyUrl, childUrl);
                            // Calls Dialog.show directly, because calling this override again
                            // would send another request.
                            CSGuideAgreeDialog.super.show();
                        }
                    }
                });
            }
        });
    }

    public void setCallBack(OpenAppProtocolCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Also stops a show() whose server answer is still on its way.
     */
    @Override
    public void hide() {
        wanted = false;
        super.hide();
    }

    @Override
    public void onClick(View v) {
        // Cleared first, so a server answer still pending cannot bring the dialog back.
        wanted = false;
        dismiss();
        if (v.getId() != agreeId) {
            if (callBack != null) {
                callBack.onDisagree();
            }
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
            // Ends the process after finishing the activity. onDisagree was called synchronously
            // above, so its listener has already run.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (callBack != null) {
            callBack.onAgree();
        }
    }

    private void bind(String userUrl, String privacyUrl, String childUrl) {
        String user = context.getString(res("master_agreement_user"));
        String privacy = context.getString(res("master_agreement_privacy"));
        String child = context.getString(res("master_agreement_child"));
        // The format string takes the app name and then the user, privacy and child titles, in
        // that order.
        String text = context.getString(res("master_agreement_text"), CommonUtil.getAppName(context), user, privacy, child);
        SpannableString span = new SpannableString(text);
        link(span, text, user, userUrl);
        link(span, text, privacy, privacyUrl);
        link(span, text, child, childUrl);
        content.setText(span);
    }

    private void link(SpannableString span, String text, final String title, final String url) {
        // Each title is found by its first occurrence in the full text. For example, a title at
        // index 12 with length 6 makes characters 12 through 17 clickable.
        int start = text.indexOf(title);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, CSAgreement.class).putExtra("title", title).putExtra("url", url);
                // An activity started from a context that is not an Activity needs NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }, start, start + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private int res(String name) {
        // Looks up a string resource by name and returns 0 when it is missing.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
