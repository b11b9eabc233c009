package com.cs.csgamesdk.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hands the platform's events to the media channels (Baidu, gism...) the app bundles, each an
 * IMediaChannel; this app bundles none, so the list is empty.
 */
public class CSMediaUtil {
    private static final CSMediaUtil INSTANCE = new CSMediaUtil();
    private final List<IMediaChannel<HashMap>> channels = new ArrayList<>();

    public static CSMediaUtil getInstance() {
        return INSTANCE;
    }

    /**
     * @param extra the channel config: channel, baidu_appid, baidu_secret_key, gismAppID, gismAppName
     */
    public void initApplication(Context context, HashMap extra) {
        for (IMediaChannel<HashMap> channel : channels) {
            if (channel.isOpen(context)) {
                channel.initApplication(context, extra);
            }
        }
    }
}
