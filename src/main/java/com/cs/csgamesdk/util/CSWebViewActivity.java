package com.cs.csgamesdk.util;

import com.cs.master.widget.agreementView.CSAgreement;

/**
 * A web page inside the app: extra "url" (optional "title"), shown in the agreement screen.
 */
public class CSWebViewActivity extends CSAgreement {
}
