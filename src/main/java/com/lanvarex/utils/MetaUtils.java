/*
 * Reads the game id from the app's meta-data and gives it back as text.
 */
package com.lanvarex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaUtils {

    /**
     * The game id, the integer meta-data APPGAME_APPID, as text; "-1" when it is absent.
     */
    public static String getMetaDataValue(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null) {
                // Bundle.getInt gives the default -1 for a missing key or a non-integer value, so
                // both give "-1".
                return String.valueOf(meta.getInt("APPGAME_APPID", -1));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "-1";
    }
}
