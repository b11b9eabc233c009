/*
 * Runs the chain of pop-ups that follows a login, and the teardown on login failure or account
 * switch. showLaunchNotice can first wait for an update check. doShowLaunchNotice then fetches the
 * pop-up rules. At position 2, the raw rules string is handed on through the launch notice, the
 * bind-phone notice, the real-name dialog, the game's success callback, the login marquee and
 * finally the coupon pop-up. Each step moves on when its dialog closes, or at once when it is
 * skipped or fails. loginSuccessCallBackUser reports success to the callback stored by setCallback
 * and starts the activity tips, heartbeat, URL preload and shake listener. All state is static and
 * shared: the callback, the coupon flag read by loginFailureBackUser and switchAccounts,
 * SharedPreferences show counts, and CSGameSDK's context, game params and user fields.
 */
package com.cs.csgamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.cs.csgamesdk.entity.ActiveListBean;
import com.cs.csgamesdk.http.response.LoginResponse;
import com.cs.csgamesdk.http.utils.CSAccessTokenManager;
import com.cs.csgamesdk.http.utils.CSGameSDKMasterNoChangeDomainAsyTask;
import com.cs.csgamesdk.http.utils.CSMasterHttpCallBack;
import com.cs.csgamesdk.sdk.CSCallback;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.ui.CSBindMobileNoticeDialog;
import com.cs.csgamesdk.widget.CSBulletinDialog;
import com.cs.csgamesdk.widget.CSCouponDialog;
import com.cs.csgamesdk.widget.CertificationDialog;
import com.cs.csgamesdk.widget.FloatMenuManager;
import com.cs.csgamesdk.widget.LoginDialog;
import com.cs.csgamesdk.widget.NotificationWindowManager;
import com.tencent.mm.opensdk.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no instance fields, so every call works on the same static callback and coupon flag
 * whichever instance is used. The dialog-chain methods are instance methods; the success, failure
 * and switch hooks are static.
 */
public class LoginTools {
    public static final String TAG = LoginTools.class.getSimpleName();
    private static LoginTools instance;
    /**
     * Set through setCallback and read on the success path. loginSuccessCallBackUser calls it
     * without a null check, so the chain checks it first. When it is null, the whole post-login
     * startup inside loginSuccessCallBackUser is skipped as well.
     */
    private static CSCallback<LoginResponse> mCallback;

    /**
     * Set to true by showCouponPop once the coupon request returns a success code, whether or not
     * a dialog was shown. Being private, only this class writes it, and nothing here sets it back
     * to false. loginFailureBackUser and switchAccounts read it to decide whether to close the
     * coupon dialog.
     */
    private static boolean isShowCouponDialog = false;

    /**
     * Creates the instance lazily on the first call and returns it afterwards. Since the class has
     * no instance fields, every instance behaves the same.
     */
    public static LoginTools getInstance() {
        if (instance == null) {
            synchronized (LoginTools.class) {
                instance = new LoginTools();
            }
        }
        return instance;
    }

    /**
     * 显示弹窗
     *
     * @param username             用户名
     * @param bind_cellphone       是否绑定手机号
     * @param position             启动时弹窗位置 1 启动时  2 启动成功后
     */
    public void showLaunchNotice(final String username, final String bind_cellphone, final String id_card, final LoginResponse loginResponse, final int position) {
        // At position 2 the update check runs first, and the notice chain starts only from its
        // continue callback, whatever hasUpdate says. Without game params the check is skipped.
        if (position == 2 && CSGameSDK.mGameParams != null) {
            CSUpdateUtil.getInstance().onUserLoginSuccess(getContext(), CSGameSDK.mGameParams.getGameId(), new CSUpdateUtil.OnContinueListener() {
                @Override
                public void onContinue(boolean hasUpdate) {
                    // The float menu is shown here, before any notice, and only on this
                    // update-check path.
                    FloatMenuManager.getInstance().showFloatMenu(CSGameSDK.mContext);
                    doShowLaunchNotice(username, bind_cellphone, id_card, loginResponse, position);
                }
            });
            // Returning here keeps the chain from starting twice; it continues from onContinue.
            return;
        }
        // Position 1, or position 2 without game params, goes straight to the rules request.
        doShowLaunchNotice(username, bind_cellphone, id_card, loginResponse, position);
    }

    /**
     * Requires CSGameSDK.mGameParams to be set. At position 2 every branch that shows no notice
     * falls through to showBindMoble, so the chain keeps going. At position 1 the chain ends after
     * the launch notice. A cancelled request ends the chain at position 1 and goes on to
     * showBindMoble at position 2.
     */
    private void doShowLaunchNotice(final String username, final String bind_cellphone, final String id_card, final LoginResponse loginResponse, final int position) {
        // This is the first request, for the pop-up rules. Its raw response string is kept and
        // passed down the whole chain, so each later step reads its own section (bindPhone,
        // realname, couponPop) from it without asking the server again.
        HashMap<String, Object> params = new HashMap<>();
        params.put("gameId", CSGameSDK.mGameParams.getGameId());
        params.put("username", username);
        // The shared device fields are merged in after gameId and username, so a key of the same
        // name among them would replace those two values.
        params.putAll(DevicesUtil.getpublicData(getContext()));
        CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(getContext(), Constant.NEW_DIALOG_POP_RULE, params, null, false, new CSMasterHttpCallBack() {

            @Override
            public void onResponse(final String dialogPopRule_response) {
                Log.e(TAG, "dialog_pop_rule onResponse:" + dialogPopRule_response);
                try {
                    JSONObject dialogPopRule_jsonObject = new JSONObject(dialogPopRule_response);
                    // getString throws when code is missing, which lands in the catch below and
                    // still moves on at position 2. Later steps compare the integer code with
                    // Constant.NEW_SUCCESS_CODE instead of this string.
                    if ("1".equals(dialogPopRule_jsonObject.getString("code"))) {
                        Log.e(TAG, "dialog_pop_rule onResponse data:" + dialogPopRule_jsonObject.optJSONObject("data").toString());
                        if (dialogPopRule_jsonObject.optJSONObject("data").optJSONObject("launchNotice") != null) {
                            // is_on is read with optString, so a numeric 1 in the JSON matches "1"
                            // as well as the string form does.
                            if ("1".equals(dialogPopRule_jsonObject.optJSONObject("data").optJSONObject("launchNotice").optString("is_on"))) {
                                //启动公告开启
                                int showNum = (Integer) SharedPreferenceUtil.getPreference(getContext(), "launchNotice_show_num" + username, 0);
                                // show_times -1 means no limit; otherwise the notice shows while
                                // the saved count, kept per username, is below it. Example:
                                // show_times 3 with a count of 2 shows the notice and saves 3, and
                                // the next login with a count of 3 skips it. getInt throws if the
                                // field is absent, which falls to the catch.
                                int showTotal = dialogPopRule_jsonObject.optJSONObject("data").optJSONObject("launchNotice").getInt("show_times");
                                if (showTotal == -1 || showTotal > showNum) {
                                    // This second request fetches the notice content itself, for
                                    // the same user and position; position is sent as a string.
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("game_id", CSGameSDK.mGameParams.getGameId());
                                    params.put("username", username);
                                    params.put("type", "launch");
                                    params.put("position", position + "");
                                    CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(getContext(), Constant.NOTICE, params, null, false, new CSMasterHttpCallBack() {

                                        @Override
                                        public void onResponse(final String response) {
                                            try {
                                                JSONObject noticeJson = new JSONObject(response);
                                                Log.e("TAG", "/v2/sdk/noticeresponse: " + response);
                                                // Only a success code counts as a showing. Any other
                                                // code, a parse error or a cancel moves on at
                                                // position 2 and ends the chain at position 1.
                                                if (Constant.NEW_SUCCESS_CODE == noticeJson.optInt("code")) {
                                                    // The count goes up as soon as the request succeeds,
                                                    // before the data is checked, so a success with
                                                    // missing or empty data still uses up one showing.
                                                    SharedPreferenceUtil.savePreference(getContext(), "launchNotice_show_num" + username, showNum + 1);
                                                    //显示公告
                                                    if (position == 1) {
                                                        JSONObject notice_data = noticeJson.optJSONObject("data");
                                                        // At position 1 only a missing data object stops the
                                                        // dialog; an empty object is still shown, unlike the
                                                        // position 2 branch below.
                                                        if (notice_data == null) return;
                                                        // noticeType 1 turns on the dialog's boolean flag; a
                                                        // missing field reads as 0, so the flag is off.
                                                        int noticeType = notice_data.optInt("noticeType", 0);
                                                        // The close listener is empty because at position 1
                                                        // nothing follows the launch notice.
                                                        CSBulletinDialog mBulletin = new CSBulletinDialog(getContext(), notice_data.toString(), position, noticeType == 1, new LoginDialog.OnWindowCloseListener() {

                                                            @Override
                                                            public void onWindowClose() {
                                                            }
                                                        });
                                                        mBulletin.show();
                                                    } else {
                                                        JSONObject notice_data = noticeJson.optJSONObject("data");
                                                        // A missing or empty data object here skips the
                                                        // bulletin and goes straight to the bind-phone step.
                                                        if (notice_data == null || notice_data.length() <= 0) {
                                                            showBindMoble(dialogPopRule_response, bind_cellphone, id_card, username, loginResponse);
                                                            return;
                                                        }
                                                        int noticeType = notice_data.optInt("noticeType", 0);
                                                        CSBulletinDialog mBulletin = new CSBulletinDialog(getContext(), notice_data.toString(), position, noticeType == 1, new LoginDialog.OnWindowCloseListener() {

                                                            @Override
                                                            public void onWindowClose() {
                                                                // The chain goes on only once the user closes the
                                                                // bulletin, and only at position 2.
                                                                if (position == 2) {
                                                                    Log.e("TAG", "/v2/sdk/notice CSBulletinDialog  onWindowClose:  bind_cellphone：" + bind_cellphone
                                                                            + " id_card: " + id_card + " username: " + username);
                                                                    showBindMoble(dialogPopRule_response, bind_cellphone, id_card, username, loginResponse);
                                                                }
                                                            }
                                                        });
                                                        mBulletin.show();
                                                    }
                                                } else {
                                                    // A non-success notice code skips the bulletin and
                                                    // moves the chain on.
                                                    if (position == 2) {
                                                        showBindMoble(dialogPopRule_response, bind_cellphone, id_card, username, loginResponse);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // Covers a notice body that is not JSON, or any
                                                // throw while building or showing the bulletin.
                                                e.printStackTrace();
                                                if (position == 2) {
                                                    showBindMoble(dialogPopRule_response, bind_cellphone, id_card, username, loginResponse);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                            if (position == 2) {
                                                showBindMoble(dialogPopRule_response, bind_cellphone, id_card, username, loginResponse);
                                            }
                                        }
                                    });
                                } else {
                                    // The show limit is reached, so the notice is skipped.
                                    if (position == 2) {
                                        showBindMoble(dialogPopRule_response, bind_cellphone, id_card, username, loginResponse);
                                    }
                                }
                            } else {
                                // The launch notice is switched off in the rules.
                                if (position == 2) {
                                    showBindMoble(dialogPopRule_response, bind_cellphone, id_card, username, loginResponse);
                                }
                            }
                        } else {
                            // The rules carry no launchNotice section.
                            if (position == 2) {
                                showBindMoble(dialogPopRule_response, bind_cellphone, id_card, username, loginResponse);
                            }
                        }
                    } else {
                        // The rules request did not return code "1". The rules string is still
                        // passed on, and each later step tests its code again.
                        if (position == 2) {
                            showBindMoble(dialogPopRule_response, bind_cellphone, id_card, username, loginResponse);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A rules body that cannot be parsed still moves on at position 2 with the
                    // same raw string. Later steps also fail to parse it and so take their skip
                    // branches.
                    if (position == 2) {
                        showBindMoble(dialogPopRule_response, bind_cellphone, id_card, username, loginResponse);
                    }
                }
            }

            @Override
            public void onCancel() {
                // No rules came: the chain goes on as with rules that turn every step off.
                if (position == 2) {
                    // With "{}" every rule-driven step takes its skip branch. The marquee request
                    // in showLoginNotice is still made, since it does not read the rules.
                    showBindMoble("{}", bind_cellphone, id_card, username, loginResponse);
                }
            }
        });
    }

    /**
     * This is the bind-phone step. bind_cellphone "1" skips it; otherwise a local switch and the
     * bindPhone rule decide. Every branch leads to showRealName, either at once or when the notice
     * dialog closes.
     */
    private void showBindMoble(String dialog_response, String bind_cellphone, String id_card, String username, LoginResponse loginResponse) {
        if ("1".equals(bind_cellphone)) {
            showRealName(dialog_response, bind_cellphone, id_card, username, loginResponse);
        } else {
            //关闭绑定手机提示时直接进入实名认证
            boolean is_show_bind_mobile_notice = (boolean) SharedPreferenceUtil.getPreference(getContext(), "is_show_bind_mobile_notice", true);
            // The is_show_bind_mobile_notice preference defaults to true, so the notice is
            // suppressed only once false has been stored.
            if (!is_show_bind_mobile_notice) {
                showRealName(dialog_response, bind_cellphone, id_card, username, loginResponse);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(dialog_response);
                if (Constant.NEW_SUCCESS_CODE == jsonObject.optInt("code")) {
                    if (jsonObject.optJSONObject("data").optJSONObject("bindPhone") != null) {
                        if ("1".equals(jsonObject.optJSONObject("data").optJSONObject("bindPhone").optString("is_on"))) {
                            // Unlike the launch-notice count, this key has no username in it, so
                            // all accounts on the device share one bind-phone count.
                            int showNum = (Integer) SharedPreferenceUtil.getPreference(getContext(), "bindPhone_show_num", 0);
                            // The rule is the same as for the launch notice: -1 means unlimited;
                            // otherwise the notice shows while the count is below show_times.
                            int showTotal = jsonObject.optJSONObject("data").optJSONObject("bindPhone").getInt("show_times");
                            if (showTotal == -1 || showTotal > showNum) {
                                // The count is saved before the dialog is shown, so a showing is
                                // counted even if the dialog is closed at once.
                                SharedPreferenceUtil.savePreference(getContext(), "bindPhone_show_num", showNum + 1);
                                new CSBindMobileNoticeDialog(getContext(), new LoginDialog.OnWindowCloseListener() {

                                    @Override
                                    public void onWindowClose() {
                                        // The chain continues only from this close callback.
                                        showRealName(dialog_response, bind_cellphone, id_card, username, loginResponse);
                                    }
                                }).show();
                            } else {
                                showRealName(dialog_response, bind_cellphone, id_card, username, loginResponse);
                            }
                        } else {
                            showRealName(dialog_response, bind_cellphone, id_card, username, loginResponse);
                        }
                    } else {
                        showRealName(dialog_response, bind_cellphone, id_card, username, loginResponse);
                    }
                } else {
                    showRealName(dialog_response, bind_cellphone, id_card, username, loginResponse);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showRealName(dialog_response, bind_cellphone, id_card, username, loginResponse);
            }
        }
    }

    /**
     * This replaces the shared callback for all instances. It must be set before a chain reaches
     * showRealName, or the game is not told of the login and the post-login startup in
     * loginSuccessCallBackUser is skipped.
     */
    public void setCallback(CSCallback<LoginResponse> callback) {
        mCallback = callback;
    }

    /**
     * This is the real-name step; a non-empty id_card means the user is verified, and the dialog
     * is skipped. Every path ends the same way: report success if a callback is set, then
     * showLoginNotice. That happens either at once or when the certification dialog is dismissed.
     */
    private void showRealName(final String dialog_response, String bind_cellphone, String id_card, final String username, final LoginResponse loginResponse) {
        if (!TextUtils.isEmpty(id_card)) {
            // 已实名认证
            //回调给用户  当游戏选择了游戏登录弹窗模式  则需要回调
            if (mCallback != null) {
                // The username is written into the response before it goes to the game;
                // loginSuccessCallBackUser also reads it to start the heartbeat.
                loginResponse.setUsername(username);
                loginSuccessCallBackUser(loginResponse);
            }

            //弹出登录提示
            showLoginNotice(dialog_response);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(dialog_response);
                if (Constant.NEW_SUCCESS_CODE == jsonObject.optInt("code")) {
                    if (jsonObject.optJSONObject("data").optJSONObject("realname") != null) {
                        // realname with is_on "1" brings up the certification dialog; any other
                        // value, a missing section or a parse error reports success straight away.
                        if ("1".equals(jsonObject.optJSONObject("data").optJSONObject("realname").optString("is_on"))) {
                            // 是否强制开启  0 否, 1是
                            int forceOpen = jsonObject.optJSONObject("data").optJSONObject("realname").optInt("is_force_open");
                            //弹出实名认证弹窗
                            CertificationDialog certificationDialog = new CertificationDialog(getContext(), 1.0f);
                            // forceOpen comes straight from is_force_open and is 0 when that field
                            // is absent.
                            certificationDialog.setParams(false, forceOpen);
                            // Success is reported only on dismiss, so the game hears of the login
                            // after the user leaves the certification dialog, however it was
                            // closed.
                            certificationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface arg0) {
                                    Log.e(TAG, " showRealName 关闭实名认证");
                                    //回调给用户  当游戏选择了游戏登录弹窗模式  则需要回调
                                    if (mCallback != null) {
                                        loginResponse.setUsername(username);
                                        loginSuccessCallBackUser(loginResponse);
                                    }
                                    //弹出登录提示
                                    showLoginNotice(dialog_response);

                                }
                            });
                            certificationDialog.show();
                        } else {
                            //回调给用户  当游戏选择了游戏登录弹窗模式  则需要回调
                            if (mCallback != null) {
                                loginResponse.setUsername(username);
                                loginSuccessCallBackUser(loginResponse);
                            }
                            //弹出登录提示
                            showLoginNotice(dialog_response);
                        }
                    } else {
                        //回调给用户  当游戏选择了游戏登录弹窗模式  则需要回调
                        if (mCallback != null) {
                            loginResponse.setUsername(username);
                            loginSuccessCallBackUser(loginResponse);
                        }
                        //弹出登录提示
                        showLoginNotice(dialog_response);
                    }
                } else {
                    //回调给用户  当游戏选择了游戏登录弹窗模式  则需要回调
                    if (mCallback != null) {
                        loginResponse.setUsername(username);
                        loginSuccessCallBackUser(loginResponse);
                    }
                    //弹出登录提示
                    showLoginNotice(dialog_response);
                }
            } catch (Exception e) {
                //回调给用户  当游戏选择了游戏登录弹窗模式  则需要回调
                if (mCallback != null) {
                    loginResponse.setUsername(username);
                    loginSuccessCallBackUser(loginResponse);
                }
                e.printStackTrace();

                //弹出登录提示
                showLoginNotice(dialog_response);
            }
        }
    }

    /**
     * Asks the server for the activity list and shows at most one "new activity" tip on the float
     * menu. The first item with pushType "2" wins; failing that, the pushType "3" item with the
     * largest numeric pushNum; failing that, the pushType "1" items as a group. It runs after the
     * game's success callback, using the stored token and CSGameSDK.userId for per-user keys.
     */
    private static void newTipsOfActivity() {
        Map<String, Object> params = new HashMap<>();
        params.put("game_id", CSGameSDK.mGameParams.getGameId());
        params.put("access_token", CSAccessTokenManager.getToken(CSGameSDK.mContext));
        params.putAll(DevicesUtil.getpublicData(CSGameSDK.mContext));
        CSGameSDKMasterNoChangeDomainAsyTask.newInstance()
                .doPost(CSGameSDK.mContext, Constant.SDK_ACTIVITY_LIST_URL, params, null, false, new CSMasterHttpCallBack() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "newTipsOfActivity onResponse:" + response);
                        try {
                            // The body is parsed with fastjson into ActiveListBean. A body that
                            // cannot be parsed, or a null result, ends in the catch below with no
                            // tip.
                            ActiveListBean activeListBean = JSON.parseObject(response, ActiveListBean.class);
                            if (activeListBean.getCode() == Constant.NEW_SUCCESS_CODE) {
                                if (activeListBean.getData() != null) {
                                    List<ActiveListBean.ActiveItem> activeList = activeListBean.getData().getList();
                                    if (activeList != null && !activeList.isEmpty()) {
                                        // 优先级 1: 查找是否有 pushType "2"
                                        ActiveListBean.ActiveItem selectedActivity = null;
                                        // pushType "2" wins outright: the first such item is
                                        // taken, and further down it is always shown, with no
                                        // count kept.
                                        for (ActiveListBean.ActiveItem item : activeList) {
                                            if ("2".equals(item.getPushType())) {
                                                selectedActivity = item;
                                                break;
                                            }
                                        }
                                        // 如果没有找到 PushType "2"，则查找 pushNum 最大的 "3"
                                        if (selectedActivity == null) {
                                            // Starting at -1 lets the first type-3 item with a
                                            // pushNum of 0 or more be taken. The strict > keeps
                                            // the earliest item on ties. Example: pushNum "2",
                                            // "5", "5" picks the first "5". An item whose pushNum
                                            // is not a number is skipped.
                                            int maxPushNum = -1;
                                            for (ActiveListBean.ActiveItem item : activeList) {
                                                if ("3".equals(item.getPushType())) {
                                                    try {
                                                        int currentPushNum = Integer.parseInt(item.getPushNum());
                                                        if (currentPushNum > maxPushNum) {
                                                            maxPushNum = currentPushNum;
                                                            selectedActivity = item;
                                                        }
                                                    } catch (NumberFormatException e) {
                                                        // 忽略格式错误
                                                    }
                                                }
                                            }
                                        }

                                        // 如果找不到 "2" 或 "3"，则检查所有 pushType 为 "1" 的活动。
                                        // 其中有未展示过的则展示提示，并将它们都标记为已展示。
                                        if (selectedActivity == null) {
                                            // pushType "1" is used only when no "2" and no
                                            // parseable "3" was found; these items are handled
                                            // together.
                                            List<ActiveListBean.ActiveItem> allType1Activities = new ArrayList<>();
                                            for (ActiveListBean.ActiveItem item : activeList) {
                                                if ("1".equals(item.getPushType())) {
                                                    allType1Activities.add(item);
                                                }
                                            }

                                            if (!allType1Activities.isEmpty()) {
                                                // 键名包含用户ID，不同用户的记录互相独立
                                                String userId = CSGameSDK.userId;
                                                ActiveListBean.ActiveItem activityToShow = null;

                                                // 查找第一个未展示过的活动
                                                for (ActiveListBean.ActiveItem item : allType1Activities) {
                                                    // There is one key per activity id and user id,
                                                    // marking whether that activity was part of a shown
                                                    // tip. If CSGameSDK.userId is null, string
                                                    // concatenation puts "null" in the key.
                                                    String key = "has_shown_push_type_1_" + item.getId() + "_" + userId;
                                                    boolean hasShown = (boolean) SharedPreferenceUtil.getPreference(CSGameSDK.mContext, key, false);
                                                    if (!hasShown) {
                                                        activityToShow = item;
                                                        break;
                                                    }
                                                }

                                                // 如果找到了可以展示的活动 (即，这批活动中至少有一个是新的)
                                                if (activityToShow != null) {
                                                    // 执行展示操作
                                                    FloatMenuManager.getInstance().showNewTipsOfActivity("活动上新");
                                                    Log.d("newTipsOfActivity", "显示 pushType=1 的活动，ID: " + activityToShow.getId());

                                                    // 将本次检测到的所有 pushType=1 的活动都无差别地标记为已展示
                                                    for (ActiveListBean.ActiveItem itemToMark : allType1Activities) {
                                                        // Every type-1 item is marked, not only
                                                        // activityToShow. Example: ids 7 and 9, with 7
                                                        // already marked. 9 is new, so the tip shows and
                                                        // both are marked, and a later response with the
                                                        // same two shows nothing.
                                                        String keyToMark = "has_shown_push_type_1_" + itemToMark.getId() + "_" + userId;
                                                        SharedPreferenceUtil.savePreference(CSGameSDK.mContext, keyToMark, true);
                                                    }
                                                    Log.d("newTipsOfActivity", "已将 " + allType1Activities.size() + " 个 pushType=1 的活动标记为已显示。");
                                                } else {
                                                    Log.d("newTipsOfActivity", "这批 pushType=1 的活动都已显示过，不执行操作。");
                                                }
                                            }
                                        }


                                        // 处理选中的活动 (Type 2 或 Type 3)
                                        if (selectedActivity != null) {
                                            // Only a "2" or "3" item reaches here, since the
                                            // type-1 branch leaves selectedActivity null.
                                            String pushType = selectedActivity.getPushType();
                                            int activityId = selectedActivity.getId();
                                            String userId = CSGameSDK.userId;
                                            boolean shouldShow = false;

                                            if ("2".equals(pushType)) {
                                                shouldShow = true;
                                            } else if ("3".equals(pushType)) {
                                                // 展示次数按 活动ID 和 用户ID 分别记录
                                                int count = (int) SharedPreferenceUtil.getPreference(CSGameSDK.mContext, "show_new_active_tips_count_" + activityId + "_" + userId, 0);

                                                // For type 3, pushNum is the show limit, and the
                                                // count is kept per activity id and user id.
                                                // Example: pushNum "3" with a saved count of 1 shows
                                                // the tip and saves 2; at a count of 3 the tip
                                                // stops.
                                                try {
                                                    if (Integer.parseInt(selectedActivity.getPushNum()) > count) {
                                                        shouldShow = true; // 展示次数未达上限，应展示
                                                    }
                                                } catch (NumberFormatException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            if (shouldShow) {
                                                FloatMenuManager.getInstance().showNewTipsOfActivity("活动上新");
                                                if ("3".equals(pushType)) {
                                                    // The count is read again and raised by one only
                                                    // after the tip was shown.
                                                    int count = (int) SharedPreferenceUtil.getPreference(CSGameSDK.mContext, "show_new_active_tips_count_" + activityId + "_" + userId, 0);
                                                    SharedPreferenceUtil.savePreference(CSGameSDK.mContext, "show_new_active_tips_count_" + activityId + "_" + userId, count + 1);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }



    /**
     * This is the login marquee step. It always makes its own request, independent of the pop-up
     * rules. Every outcome ends in showCouponPop, either at once or when the shown marquee is
     * closed.
     */
    private void showLoginNotice(final String dialog_response) {
        //展示登录跑马灯
        Map<String, Object> params = new HashMap<>();
        params.put("game_id", CSGameSDK.mGameParams.getGameId());
        params.put("show_position", "loginHint");
        params.put("access_token", CSAccessTokenManager.getToken(getContext()));
        // This uses CSGameSDK.userName rather than the username passed along the chain.
        params.put("username", CSGameSDK.userName);
        CSGameSDKMasterNoChangeDomainAsyTask.newInstance()
                .doPost(getContext(), Constant.LOGIN_MARQUEE, params, null, false, new CSMasterHttpCallBack() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (Constant.NEW_SUCCESS_CODE == jsonObject.optInt("code")) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                // Any one of message, link or id is enough to show the marquee;
                                // the missing ones read as empty strings through optString.
                                if (data != null && (data.has("message") || data.has("link") || data.has("id"))) {
                                    String message = data.optString("message");
                                    String link = data.optString("link");
                                    String id = data.optString("id");
                                    Log.e("LoginDialog", "data != null has message  data:" + data.toString());
                                    //显示登录公告
                                    NotificationWindowManager mNotificationWindowManager = new NotificationWindowManager(getContext());
                                    // The coupon step waits for this close callback.
                                    mNotificationWindowManager.show(message, link, id, new NotificationWindowManager.notificationViewCloseListener() {
                                        @Override
                                        public void onViewCloseCallBack() {
                                            Log.e("LoginDialog", "NotificationViewCloseListener onViewCloseCallBack");
                                            showCouponPop(dialog_response);
                                        }
                                    });
                                } else {
                                    showCouponPop(dialog_response);
                                }
                            } else {
                                showCouponPop(dialog_response);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showCouponPop(dialog_response);
                        }
                    }

                    @Override
                    public void onCancel() {
                        showCouponPop(dialog_response);
                    }
                });
    }

    /**
     * 弹出优惠券弹窗
     */
    private void showCouponPop(final String dialogResponse) {
        // This is the last step. It runs only when the rules carry a success code and a couponPop
        // section with is_on "1". It then asks for the coupon and shows it when the data has an
        // id. Nothing follows it; a failure or cancel just ends the chain.
        try {
            JSONObject jsonObject = new JSONObject(dialogResponse);
            if (Constant.NEW_SUCCESS_CODE == jsonObject.optInt("code")) {
                //展示优惠券弹窗

                if (jsonObject.optJSONObject("data").optJSONObject("couponPop") != null) {
                    if ("1".equals(jsonObject.optJSONObject("data").optJSONObject("couponPop").optString("is_on"))) {
                        Log.e(TAG, "showCouponPop data:" + jsonObject.optJSONObject("data").optJSONObject("couponPop").toString());
                        Map<String, Object> params = new HashMap<>();
                        params.put("game_id", CSGameSDK.mGameParams.getGameId());
                        params.put("access_token", CSAccessTokenManager.getToken(getContext()));
                        params.putAll(DevicesUtil.getpublicData(getContext()));
                        CSGameSDKMasterNoChangeDomainAsyTask.newInstance()
                                .doPost(getContext(), Constant.NEW_COUPON_GET_MAX_AMOUNT, params, null, false, new CSMasterHttpCallBack() {

                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            // This local shadows nothing outside the callback;
                                            // from here on, jsonObject is the coupon response, not
                                            // the rules.
                                            JSONObject jsonObject = new JSONObject(response);
                                            Log.e(TAG, "showCouponPop requestCouponData " + response);
                                            if (Constant.NEW_SUCCESS_CODE == jsonObject.optInt("code")) {
                                                JSONObject couponData = jsonObject.optJSONObject("data");
                                                // A success response with no data object throws at
                                                // has, and the catch below swallows it, so nothing
                                                // is shown.
                                                if (couponData.has("id")) {
                                                    //展示优惠券弹窗
                                                    isShowCouponDialog = true;

                                                    // The dialog comes from a shared getInstance with
                                                    // the response data and is made non-cancelable right
                                                    // after show. The close calls in this class are in
                                                    // loginFailureBackUser and switchAccounts.
                                                    CSCouponDialog couponDialog = CSCouponDialog.getInstance(getContext(), couponData);
                                                    couponDialog.show();
                                                    couponDialog.setCancelable(false);

                                                } else {
                                                    // The flag is also set when no coupon id came back,
                                                    // so those later close calls run even though no
                                                    // dialog was shown here.
                                                    isShowCouponDialog = true;
                                                    Log.e(TAG, "showCouponPop requestCouponData data == null ");
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        Log.e(TAG, "showCouponPop onCancel");
                                    }
                                });

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every step reads CSGameSDK.mContext at call time. The shared context must be set before the
     * chain starts, and asynchronous callbacks use whatever context is current when they fire.
     */
    private Context getContext() {
        return CSGameSDK.mContext;
    }


    /**
     * 登录成功回调
     */
    public static void loginSuccessCallBackUser(LoginResponse loginResponse) {
        // This assumes mCallback is set; callers here check it first. The game is told first with
        // code 200, and the work below runs after its onSuccess returns. The heartbeat start casts
        // CSGameSDK.mContext to Activity, so the context must be an Activity.
        mCallback.onSuccess(200, loginResponse);

        // 悬浮新活动提示
        newTipsOfActivity();
        //进入游戏开启心跳
        CSHeartBeat.startHeartBeat((Activity) CSGameSDK.mContext, loginResponse.getUsername(), loginResponse.getJwt_token());

        //预加载url
        WebViewPreloadManager.setPreLoadUrl(CSGameSDK.mContext, true);

        /**
         * 游戏登录成功后，开始进入游戏中，此处注册摇一摇功能，并设置摇一摇监听事件,监听摇动打开浮窗菜单或隐藏浮窗菜单
         */
        SensorManagerHelper sensorHelper = SensorManagerHelper.getInstance(CSGameSDK.mContext);
        // A new shake listener is set each time a login succeeds; switchAccounts stops the helper.
        sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
            @Override
            public void onShake() {
                Log.e(TAG, "shake");
                Log.e(TAG, "shake is_open_float_menu:" + SharedPreferenceUtil.getPreference(CSGameSDK.mContext, "is_open_float_menu", true));
                Log.e(TAG, "shake is_hide_float_menu:" + SharedPreferenceUtil.getPreference(CSGameSDK.mContext, "is_hide_float_menu", true));
                Log.e(TAG, "shake isCSFloatDialogShowing:" + !CSGameSDK.isCSFloatDialogShowing);
                // When the float menu preference is off and no float dialog is open, a shake
                // toggles the float menu. Both preferences default to true, so nothing happens
                // until one has been stored as false.
                if (!(Boolean) SharedPreferenceUtil.getPreference(CSGameSDK.mContext, "is_open_float_menu", true) && !CSGameSDK.isCSFloatDialogShowing) {
                    System.out.println("shake---switchFloatMenu");
                    FloatMenuManager.getInstance().switchFloatMenu(CSGameSDK.mContext);
                }
                // A hidden menu is brought back once: the preference is written back to true
                // before the toggle, so later shakes skip this branch until it is set false again.
                // The write happens even when a float dialog is open and the toggle is skipped.
                if (!(Boolean) SharedPreferenceUtil.getPreference(CSGameSDK.mContext, "is_hide_float_menu", true)) {
                    Log.e(TAG, "-----is_hide_float_menu-----" + !CSGameSDK.isCSFloatDialogShowing);
                    SharedPreferenceUtil.savePreference(CSGameSDK.mContext, "is_hide_float_menu", true);
                    if (!CSGameSDK.isCSFloatDialogShowing) {
                        System.out.println("is_hide_float_menu-----1");
                        Log.e(TAG, "is_hide_float_menu-----1");
                        Log.e(TAG, "shake---switchFloatMenu");
                        FloatMenuManager.getInstance().switchFloatMenu(CSGameSDK.mContext);
                    } else {
                        System.out.println("is_hide_float_menu-----2");
                    }
                }
            }
        });
    }

    /**
     * Uses the callback passed in, not the static mCallback, and it must not be null.
     * The coupon dialog is closed before the game is told, and the heartbeat stops afterwards.
     */
    public static void loginFailureBackUser(CSCallback<LoginResponse> callback) {
        // The flag shows only that showCouponPop got a success response in this process; close is
        // then called on the shared instance obtained with null data.
        if (isShowCouponDialog) {
            //移除掉优惠券弹窗
            CSCouponDialog couponDialog = CSCouponDialog.getInstance(CSGameSDK.mContext, null);
            couponDialog.close();
        }
        callback.onFailure();
        //退出定时上报游戏在线
        CSHeartBeat.removeCallbacks();
    }

    /**
     * 切换账号
     */
    public static void switchAccounts() {
        //回调接口到用户
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // This runs on the main thread whichever thread called switchAccounts. The game's
                // onLogout comes first, then the coupon dialog, float menu, shake sensor, online
                // state, time check and heartbeat are torn down in that order; last the login
                // state, the user and the token are cleared.
                Log.e(TAG, "2switchAccounts currentThread :" + Thread.currentThread().getName());
                // The game's logout listener is optional; when it is absent, the teardown still
                // runs.
                if (CSGameSDK.listener != null) {
                    CSGameSDK.listener.onLogout();
                }
                if (isShowCouponDialog) {
                    //移除掉优惠券弹窗
                    CSCouponDialog couponDialog = CSCouponDialog.getInstance(CSGameSDK.mContext, null);
                    couponDialog.close();
                }
                // 移除悬浮工具条
                FloatMenuManager.getInstance().hideFloatMenu();
                //关闭摇一摇
                SensorManagerHelper.getInstance(CSGameSDK.mContext);
                SensorManagerHelper.stop();
                //上报游戏下线
                CSGameSDK.defaultSDK().gameOnline(CSGameSDK.mContext, false);
                if (CSGameSDK.mainThreadCheckHandler != null) {
                    CSGameSDK.mainThreadCheckHandler.removeCallbacks(CSGameSDK.checkTimeRunnable);
                }
                CSHeartBeat.removeCallbacks();
                // The user fields are cleared only after the teardown calls above, so those calls
                // run while the logged-in user's fields are still set.
                CSGameSDK.isLogined = false;
                CSGameSDK.userName = null;
                CSGameSDK.userId = null;
                CSGameSDK.userPhone = null;
                CSGameSDK.UserToken = null;
                // The stored token read through getToken by the requests above is cleared, as well
                // as the in-memory UserToken.
                CSAccessTokenManager.clearToken(CSGameSDK.mContext);
            }
        });
    }


}
