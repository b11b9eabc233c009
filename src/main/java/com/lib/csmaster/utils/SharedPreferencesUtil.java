/*
 * Keeps everything in one private preferences file. saveMethodDate bumps a per-method counter and
 * last-call time under "count_" and "time_" keys, and readMethonDate turns those into a report
 * line. saveData and getSaveData store a CSMasterSaveData as JSON text under a key the caller
 * chooses. clear wipes all of it at once.
 */
package com.lib.csmaster.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What CSMasterSDK records of the calls made on it in this run, for TestDialog's report: per SDK
 * method the number of calls and the time of the last one, and the role submissions.
 */
public class SharedPreferencesUtil {
    private static final String FILE = "csmaster_test_record";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static void saveMethodDate(Context context, String methodName) {
        SharedPreferences prefs = prefs(context);
        // Reads the old count and writes count+1 with apply, so a first call stores 1 and a third
        // stores 3. The time uses a fixed pattern down to seconds.
        prefs.edit().putInt("count_" + methodName, prefs.getInt("count_" + methodName, 0) + 1)
                .putString("time_" + methodName, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()))
                .apply();
    }

    /**
     * One report line. required 1: the method must be called, an uncalled one is flagged; 0: the
     * method is optional or called only when it applies.
     */
    public static String readMethonDate(Context context, String label, String methodName, int required) {
        int count = prefs(context).getInt("count_" + methodName, 0);
        if (count > 0) {
            // The time is read only when the count shows a call; "" is used if it is absent.
            return label + methodName + " 已调用" + count + "次，最近：" + prefs(context).getString("time_" + methodName, "");
        }
        return label + methodName + (required == 1 ? " ※※※※※尚未调用※※※※※" : " 未调用");
    }

    public static void saveData(Context context, String key, CSMasterSaveData data) {
        prefs(context).edit().putString(key, data.toJson()).apply();
    }

    /**
     * Never null: a key with no record gives a record whose values are all "".
     */
    public static CSMasterSaveData getSaveData(Context context, String key) {
        try {
            // A missing key parses "{}" and gives an empty record. Text that is not JSON falls to
            // the catch and gives the same.
            return new CSMasterSaveData(new JSONObject(prefs(context).getString(key, "{}")));
        } catch (JSONException e) {
            return new CSMasterSaveData(new JSONObject());
        }
    }
}
