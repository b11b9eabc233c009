/*
 * Calls into a class that is looked up by name at runtime through reflection, using the given
 * Context's class loader, so this code builds and runs without that class being present. Each of
 * the three methods loads the class again, gets its singleton through a static getInstance, and
 * then invokes one method on it. Any exception, including a missing class or method, is caught and
 * only printed, so callers never see an error.
 */
package com.lib.csmaster.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class CsGameSoRefl {
    private static volatile CsGameSoRefl signSo;

    /**
     * Lazy creation with a double check; the volatile field keeps another thread from seeing a
     * partly built instance.
     */
    public static CsGameSoRefl getInstance() {
        if (signSo == null) {
            synchronized (CsGameSoRefl.class) {
                if (signSo == null) {
                    signSo = new CsGameSoRefl();
                }
            }
        }
        return signSo;
    }

    public void init(Context c) {
        ClassLoader cl = c.getClassLoader();
        try {
            Class clazz = cl.loadClass("com.cs.master.api.CSSignSo");
            Method getInstance = clazz.getMethod("getInstance");
            Object o = getInstance.invoke(null);
            Method init = clazz.getMethod("init");
            init.invoke(o);
        } catch (Exception e) {
            System.out.println("csgameso unused0");
        }
    }

    public void attach(Context context, boolean isLandscape) {
        ClassLoader cl = context.getClassLoader();
        try {
            Class clazz = cl.loadClass("com.cs.master.api.CSSignSo");
            Method getInstance = clazz.getMethod("getInstance");
            Object o = getInstance.invoke(null);
            Method attachMethod = clazz.getMethod("attach", String.class, String.class, int.class, int.class);
            Method readTextFileMethod = clazz.getMethod("getCSCD", Context.class, String.class);
            // Two strings are read from the target's getCSCD under the keys "cscd" and "csso";
            // TextUtils.isEmpty treats null as empty, so a null or empty result goes to attach as
            // "".
            String mInternal = (String) readTextFileMethod.invoke(o, context, "cscd");
            String mSdCard = (String) readTextFileMethod.invoke(o, context, "csso");
            // Exactly one of the two int arguments is nonzero: landscape passes 1011 then 0, and
            // portrait passes 0 then 1012.
            attachMethod.invoke(o, TextUtils.isEmpty(mInternal) ? "" : mInternal
                    , TextUtils.isEmpty(mSdCard) ? "" : mSdCard
                    , isLandscape ? 1011 : 0
                    , !isLandscape ? 1012 : 0);
        } catch (Exception e) {
            System.out.println("csgameso unused1");
        }

    }

    public String rqParams(Context c, String channelID, String md5Key) {
        ClassLoader cl = c.getClassLoader();
        // If any reflective step fails, this empty string is what the caller gets back.
        String signParams = "";
        try {
            Class clazz = cl.loadClass("com.cs.master.api.CSSignSo");
            Method getInstance = clazz.getMethod("getInstance");
            Object o = getInstance.invoke(null);
            Method getMd5Param = clazz.getMethod("getMd5Param", Object.class, String.class, String.class);
            signParams = (String) getMd5Param.invoke(o, c, channelID, md5Key);
        } catch (Exception e) {
            System.out.println("csgameso unused2");
        }
        return signParams;
    }
}
