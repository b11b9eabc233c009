/*
 * A singleton that passes lifecycle, login, register and user-id events to a list of
 * IMediaChannel, calling each channel only while its isOpen(context) is true. The list is filled
 * in initApplication with one MediaChannel when the config names a media app id. Until then, or if
 * no id is ever named, every method does nothing and getMediaOaid gives "".
 */
package com.cs.csgamesdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.cs.csgamesdk.media.MediaChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hands the platform's events to the media channels (Baidu, gism...) the app bundles, each an
 * IMediaChannel; the media channel is held when the config names a media app id (baidu_appid or
 * gismAppID), else the list stays empty.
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
        // The isEmpty check keeps a repeated initApplication from adding a second MediaChannel. If
        // the first call names no app id, the list stays empty, but a later call that names one
        // still adds it.
        if (channels.isEmpty() && (named(extra, "baidu_appid") || named(extra, "gismAppID"))) {
            channels.add(new MediaChannel());
        }
        // Runs on every call, so a channel already held is initialised again with the new extra.
        for (IMediaChannel<HashMap> channel : channels) {
            if (channel.isOpen(context)) {
                channel.initApplication(context, extra);
            }
        }
    }

    /** The first OAID an open channel knows, else "". */
    public String getMediaOaid(Context context) {
        // Channels are asked in list order and the first non-empty OAID wins; an open channel that
        // returns "" or null is skipped.
        for (IMediaChannel<HashMap> channel : channels) {
            if (channel.isOpen(context)) {
                String oaid = channel.getMediaOaid(context);
                if (!TextUtils.isEmpty(oaid)) {
                    return oaid;
                }
            }
        }
        return "";
    }

    public void regist(Context context, String username, String type, Object extra) {
        for (IMediaChannel<HashMap> channel : channels) {
            if (channel.isOpen(context)) {
                channel.regist(context, username, type, extra);
            }
        }
    }

    public void login(Context context, String username, String loginType, Object extra) {
        for (IMediaChannel<HashMap> channel : channels) {
            if (channel.isOpen(context)) {
                channel.login(context, username, loginType, extra);
            }
        }
    }

    public void setUserId(Context context, String userId, Object extra) {
        for (IMediaChannel<HashMap> channel : channels) {
            if (channel.isOpen(context)) {
                channel.setUserId(context, userId, extra);
            }
        }
    }

    public void onResume(Context context) {
        for (IMediaChannel<HashMap> channel : channels) {
            if (channel.isOpen(context)) {
                channel.onResume(context);
            }
        }
    }

    public void onPause(Context context) {
        for (IMediaChannel<HashMap> channel : channels) {
            if (channel.isOpen(context)) {
                channel.onPause(context);
            }
        }
    }

    private static boolean named(HashMap extra, String key) {
        // A null map, a missing key or a value whose text is empty all count as not named; values
        // that are not strings are checked through toString.
        Object value = extra == null ? null : extra.get(key);
        return value != null && !TextUtils.isEmpty(value.toString());
    }
}
