/*
 * Runs the platform's application setup, then the master SDK's application init with a default
 * config; count numbers this run's role submissions.
 */
package com.lib.csmaster.sdk;

import com.cs.csgamesdk.application.CSApplication;
import com.cs.master.entity.CSMasterConfig;

/**
 * The app's Application: the platform's init, then the master SDK's.
 */
public class CSMasterApplication extends CSApplication {
    /**
     * Role submissions recorded in this run (CSMasterSDK.submitUserInfo).
     */
    public static int count = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        CSMasterSDK.getInstance().initApplication(this, new CSMasterConfig());
    }
}
