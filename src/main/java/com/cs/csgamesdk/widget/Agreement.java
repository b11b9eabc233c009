/*
 * Fills the agreement screen's title and url extras before the parent activity runs, choosing
 * between the two documents by the type extra. A missing type, or any type other than "ysxy",
 * selects the user agreement.
 */
package com.cs.csgamesdk.widget;

import android.os.Bundle;
import android.text.TextUtils;

import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.cs.master.widget.agreementView.CSAgreement;

/**
 * The user agreement (extra type "yhxy") or the privacy policy ("ysxy"): the page saved under
 * register_agreement_url / privacy_agreement_url, else the built-in page, shown in the agreement
 * screen.
 */
public class Agreement extends CSAgreement {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean privacy = "ysxy".equals(getIntent().getStringExtra("type"));
        // The saved URL is read separately for each document. An empty or absent value falls back
        // to the built-in page.
        String url = (String) SharedPreferenceUtil.getPreference(this, privacy ? "privacy_agreement_url" : "register_agreement_url", "");
        if (TextUtils.isEmpty(url)) {
            url = privacy ? "https://agreement.example/pages/ysxy.html" : "https://agreement.example/pages/yhxy.html";
        }
        // The extras go into the activity's own intent before super.onCreate, so they are in place
        // when it runs.
        getIntent().putExtra("title", privacy ? "隐私政策" : "用户协议").putExtra("url", url);
        super.onCreate(savedInstanceState);
    }
}
