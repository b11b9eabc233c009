/*
 * Adds no behaviour. Its only constructor forwards to CSMasterPayChannel's short form, so
 * channel_app_id is empty and user_id is the last stored one.
 */
package com.cs.master.entity.pay;

import android.content.Context;

import java.util.Map;

/**
 * The pay-order parameters under the name CSMasterUtil's pay switch uses; same request as
 * CSMasterPayChannel.
 */
public class CSMasterPayWay extends CSMasterPayChannel {
    public CSMasterPayWay(Context context, String channel, CSMasterCpPayInfo payInfo, Map<String, Object> params) {
        super(context, channel, payInfo, params);
    }
}
