/*
 * Holds the parameters the SDK sends with game calls: game and channel identifiers, server names,
 * platform, device id, game version, ad and union attribution strings, and three feature switches.
 * When gameId or referer is empty, getGameId and getReferer fill it lazily from the running app
 * and cache the result in the field. They use CSGameSDK.mContext, and fall back to
 * CSApplication.application when it is null. Every other accessor reads or writes its field
 * directly.
 */
package com.cs.csgamesdk.entity;

import android.text.TextUtils;

import com.cs.csgamesdk.application.CSApplication;
import com.cs.csgamesdk.http.utils.AppUtil;
import com.cs.csgamesdk.sdk.CSGameSDK;

public class GameParams {
    /** APPGAME_APPID */
    private String gameId;

    /** 渠道 */
    private String referer;

    /**
     * 服务器
     */
    private String server;
    
    /**
     * 开发者CP分配的区服名
     */
    private String developerServer;

    private int platform;

    /** 设备id */
    private String device_imei;

    /** 游戏版本 */
    private String game;

    private String _server;

    /**
     * json格式的渠道参数信息
     * */
    private String referer_param;

    /**
     * json格式的投放参数信息
     */
    private String ad_param;
    
    /**
     * 设置联运CPID或联盟的广告监测归因系统ID
     */
    private String union;


    /***红包开关***/
    private boolean sdk_red_bag_open;
    /***充值成功上报***/
    private boolean sdk_pay_report_open;
    /***招商宝阿里支付开关***/
    private boolean sdk_zhaoshang_alipay_open;

    /**
     * The three switches default to false until their setters run.
     */
    public boolean isSdk_pay_report_open() {
        return sdk_pay_report_open;
    }

    public void setSdk_pay_report_open(boolean sdk_pay_report_open) {
        this.sdk_pay_report_open = sdk_pay_report_open;
    }


    public boolean isSdk_red_bag_open() {
        return sdk_red_bag_open;
    }

    public void setSdk_red_bag_open(boolean sdk_red_bag_open) {
        this.sdk_red_bag_open = sdk_red_bag_open;
    }

    public boolean isSdk_zhaoshang_alipay_open() {
        return sdk_zhaoshang_alipay_open;
    }

    public void setSdk_zhaoshang_alipay_open(boolean sdk_zhaoshang_alipay_open) {
        this.sdk_zhaoshang_alipay_open = sdk_zhaoshang_alipay_open;
    }

    public GameParams() {
    }

    /**
     * Sets every field except _server, referer_param and the three switches, which stay null or
     * false.
     */
    public GameParams(String gameId, String referer, String server , String developerServer, String platformName, int platform,String device_imei,String game,String ad_param,String  union) {
        this.gameId = gameId;
        this.referer = referer;
        this.server = server;
        this.developerServer = developerServer;
        this.setPlatform(platform);
        this.device_imei = device_imei;
        this.setGame(game);
        this.ad_param = ad_param;
        this.union = union;
    }

    /**
     * The server field is reached only through these JQ-named accessors; developerServer and
     * _server are separate values with their own getters.
     */
    public String getJQServer() {
        return server;
    }

    public void setJQServer(String server) {
        this.server = server;
    }

    public String getDeveloperServer() {
		return developerServer;
	}

	public void setDeveloperServer(String developerServer) {
		this.developerServer = developerServer;
	}

	/**
	 * A null or empty gameId triggers a manifest meta-data lookup of APPGAME_APPID as an int.
	 * Prefixing "" turns that int into a decimal string, for example 1024 becomes "1024". That
	 * string is never empty, so the lookup runs at most once until setGameId empties the field
	 * again.
	 */
	public String getGameId() {
        if (TextUtils.isEmpty(gameId)) {
            if (CSGameSDK.mContext != null) {
                gameId = "" + AppUtil.getMetaValueInt(CSGameSDK.mContext, "APPGAME_APPID");
            } else {
                gameId = "" + AppUtil.getMetaValueInt(CSApplication.application, "APPGAME_APPID");
            }
        }
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getReferer() {
        // Unlike getGameId, a null or empty channel result leaves the field empty, so the lookup
        // repeats on the next call.
        if (TextUtils.isEmpty(referer)) {
            if (CSGameSDK.mContext != null) {
                referer = CSGameSDK.defaultSDK().getChannel(CSGameSDK.mContext);
            } else {
                referer = CSGameSDK.defaultSDK().getChannel(CSApplication.application);
            }
        }
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getDevice_imei() {
        return device_imei;
    }

    public void setDevice_imei(String device_imei) {
        this.device_imei = device_imei;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    /**
     * _server is independent of server; nothing here copies one into the other.
     */
    public String get_server() {
        return _server;
    }

    public void set_server(String _server) {
        this._server = _server;
    }

    public String getReferer_param() {
        return referer_param;
    }

    public void setReferer_param(String referer_param) {
        this.referer_param = referer_param;
    }

    public String getAd_param() {
        return ad_param;
    }

    public void setAd_param(String ad_param) {
        this.ad_param = ad_param;
    }

    public String getUnion() {
        return union;
    }

    public void setUnion(String union) {
        this.union = union;
    }

}
