/*
 * Keeps the Application for OAID lookup and answers getOAID with an empty id. A later call only
 * sets the application when none has been stored yet, so the first non-null one wins.
 */
package com.cs.csgamesdk.util;

import android.app.Application;

/**
 * The device's OAID (the MSA alliance's advertising id). The app bundles no MSA SDK, so the id stays
 * unknown (""); initApplication keeps the application for it and may be called more than once.
 */
public class OaIdUtils {
    private static Application application;

    public static void initApplication(Application app) {
        if (application == null) {
            application = app;
        }
    }

    public static String getOAID() {
        return "";
    }
}
