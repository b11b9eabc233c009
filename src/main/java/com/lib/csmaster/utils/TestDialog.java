/*
 * Builds an in-game self-test menu for checking how the SDK is wired into a game. The menu has
 * four 45dp rows separated by 1dp gray dividers, and all of its views are built in code. Every row
 * first dismisses the menu. Two rows open a new scrollable report dialog, one re-registers the
 * stored account-switch callback, and one runs the SDK quit flow. Asset and resource checks for
 * the configuration report run once, while the menu is being built. Manifest entries and the
 * recorded SDK calls are read again each time a report opens. The menu cannot be cancelled, so the
 * only way out is to pick a row.
 */
package com.lib.csmaster.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cs.master.callback.CSMasterQuitCallBack;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.utils.ConfigUtil;
import com.cs.master.utils.UpdateService;
import com.cs.mastersdk.support.v4.content.FileProvider;
import com.lib.csmaster.sdk.CSMasterApplication;
import com.lib.csmaster.sdk.CSMasterSDK;

/**
 * Supplies its whole content through setView in the constructor and never sets a title or buttons
 * of its own.
 */
public class TestDialog extends AlertDialog{
    public  String Tag = "demotestSDK";
    /**
     * Kept so that click handlers, which run after construction, can build the report dialogs and
     * toasts on the same context.
     */
    private Context context;
    /**
     * Match-parent in both directions; applied only to the root layout.
     */
    private LinearLayout.LayoutParams llParams;
    /**
     * One shared instance, full width and 45dp high, is given to every row that createTextView
     * builds.
     */
    private ViewGroup.LayoutParams vgParams;
    /**
     * Replaced with a new ScrollView each time a report opens. A view can have only one parent,
     * and the previous report dialog still owns the old one.
     */
    private ScrollView scrollView;
    /**
     * These three colors must be resolved before createTextView and createView run, because both
     * helpers read them.
     */
    private int black ;//黑色
    private int gray ;//灰色
    private int white ;
    /**
     * The four menu rows; the click handlers are attached to these fields after each row is
     * created.
     */
    private TextView staticCheck;
    private TextView testRecord;
    private TextView switchUser;
    private TextView exit;

    /**
     * Construction order matters: colors, then rows, then the listeners that read the row fields,
     * then assembly. Only createDialog calls this.
     */
    private TestDialog(Context context, CSMasterGotUserInfo user) {
        super(context);
        this.context = context;
        // dip2px turns 45dp into pixels, so rows keep the same physical height on any screen
        // density.
        vgParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(context, 45));

        llParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView = new ScrollView(context);

        // Colors come from the platform's built-in palette, not from the app's own resources.
        black = context.getResources().getColor(android.R.color.black);
        gray = context.getResources().getColor(android.R.color.darker_gray);
        white = context.getResources().getColor(android.R.color.white);

        LinearLayout layoutTop = new LinearLayout(context);//整个弹窗的根布局
        layoutTop.setOrientation(LinearLayout.VERTICAL);
        layoutTop.setBackgroundColor(white);
        layoutTop.setLayoutParams(llParams);

        // staticCheckFun sets its listener on this field, so the row has to exist before that
        // call; roleInfoRecord below depends on testRecord in the same way.
        staticCheck = createTextView();//静态检测
        staticCheck.setText("SDK常规接入检测");
        // 设置静态检测 的数据
        staticCheckFun();

        testRecord = createTextView();//测试记录
        testRecord.setText("角色信息提交记录");
        // 设置 角色信息提交的点击
        roleInfoRecord(context);

        switchUser = createTextView();//切换账号
        switchUser.setText("切换账号");
        switchUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//悬浮窗点击事件
                // The menu is dismissed first in every outcome, so it is gone even when only a
                // toast follows.
                TestDialog.this.dismiss();
                // When a callback is stored, it is passed back through
                // setFloatViewSwitchAccountListener. Otherwise a toast tells the integrator to
                // call that interface first.
                if (CSMasterSDK.getInstance().switchCallback!=null){
                    CSMasterSDK.getInstance().setFloatViewSwitchAccountListener(context,CSMasterSDK.getInstance().switchCallback);
                }else{
                    Toast.makeText(context,"请调用setFloatViewSwitchAccountListener接口", Toast.LENGTH_LONG).show();
                }
            }
        });

        exit = createTextView();//退出游戏
        exit.setText("退出游戏");
        // 退出游戏的点击
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//悬浮窗点击事件
                TestDialog.this.dismiss();
                // The quit flow runs only when hadPlatformQuitUI returns true. Otherwise a toast
                // says the game must show its own exit UI.
                if (CSMasterSDK.getInstance().hadPlatformQuitUI()) {
                    CSMasterSDK.getInstance().quit(context, new CSMasterQuitCallBack() {
                        @Override
                        public void quit() {
                            // The SDK is destroyed before System.exit(0), because the exit ends
                            // the process and nothing would run after it.
                            CSMasterSDK.getInstance().destroySDK(context);
                            System.exit(0);
                        }
                        // Cancelling the quit does nothing more; the menu has already been
                        // dismissed and is not shown again.
                        @Override
                        public void cancel() {
                        }
                    });
                } else {
                    Toast.makeText(context,"需要使用游戏的退出UI", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Three dividers for four rows; each one goes between two rows.
        View v1 = createView();//间隔View
        View v2 = createView();//间隔View
        View v3 = createView();//间隔View

        // Row and divider views are added alternately, giving row, divider, row, divider, row,
        // divider, row.
        layoutTop.addView(staticCheck);
        layoutTop.addView(v1);
        layoutTop.addView(testRecord);
        layoutTop.addView(v2);
        layoutTop.addView(switchUser);
        layoutTop.addView(v3);
        layoutTop.addView(exit);
        setView(layoutTop);
        // Back-press and outside touches do not close the menu; only the row handlers dismiss it.
        setCancelable(false);
    }

    /**
     * Attaches the handler that lists every recorded role-info submission in a new dialog. The
     * records are read at click time, so submissions made after the menu was built are included.
     */
    private void roleInfoRecord(Context context) {
        testRecord.setOnClickListener(new View.OnClickListener() {//测试记录的点击
            @Override
            public void onClick(View v) {
                TestDialog.this.dismiss();
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                TextView textView = new TextView(context);
                scrollView = new ScrollView(context);
                // A ScrollView takes a single direct child, so the whole report is one TextView
                // that scrolls as a block.
                scrollView.addView(textView);
                textView.setBackgroundColor(Color.WHITE);
                textView.setTextColor(Color.BLACK);
                textView.setPadding(30, 20, 0, 10);
                textView.setTextSize(11);
                StringBuilder sb = new StringBuilder();
                // Record i is loaded from the key "submitUserInfo" + i. For example, a count of 3
                // reads submitUserInfo0, submitUserInfo1 and submitUserInfo2, labelled as the 1st,
                // 2nd and 3rd call. A count of 0 leaves the text empty.
                for (int i = 0; i < CSMasterApplication.count; i++) {
                    CSMasterSaveData mastersaveData = SharedPreferencesUtil.getSaveData(context, "submitUserInfo" + i);
                    String str = "";
                    // Adds a readable label in front of the raw action. For example, LEVEL_UP
                    // gives "角色升级：LEVEL_UP". An action outside these five leaves str empty, so the
                    // action line shows only its key.
                    if (mastersaveData.getAction().equals("CREATE_ROLE")) {
                        str = "创建角色：" + mastersaveData.getAction();
                    } else if (mastersaveData.getAction().equals("ENTER_SERVER")) {
                        str = "进入游戏：" + mastersaveData.getAction();
                    } else if (mastersaveData.getAction().equals("LEVEL_UP")) {
                        str = "角色升级：" + mastersaveData.getAction();
                    } else if (mastersaveData.getAction().equals("LOGIN")) {
                        str = "角色登录：" + mastersaveData.getAction();
                    } else if (mastersaveData.getAction().equals("ROLE_LOGOUT")) {
                        str = "角色登出：" + mastersaveData.getAction();
                    }
                    // The game id is read on every pass, so each record repeats the same current
                    // value.
                    sb.append("GameId: " + ConfigUtil.getAppgameAppId(context)).append("\n");
                    sb.append("调用次数:第" + (i + 1) + "次").append("\n");
                    sb.append("接口:" + mastersaveData.getMethod()).append("\n");
                    sb.append("action:" + str).append("\n");
                    sb.append("userName:" + mastersaveData.getUserName()).append("\n");
                    sb.append("zoneId:" + mastersaveData.getZoneId()).append("\n");
                    sb.append("zoneName:" + mastersaveData.getZoneName()).append("\n");
                    sb.append("roleId:" + mastersaveData.getRoleId()).append("\n");
                    sb.append("roleName:" + mastersaveData.getRoleName()).append("\n");
                    sb.append("gameLevel:" + mastersaveData.getGameLevel()).append("\n");
                    sb.append("vipLevel:" + mastersaveData.getVipLevel()).append("\n");
                    sb.append("power:" + mastersaveData.getPower()).append("\n");
                    sb.append("roleCTime:" + mastersaveData.getRoleCTime()).append("\n");
                    sb.append("profession:" + mastersaveData.getProfession()).append("\n");
                    sb.append("gender:" + mastersaveData.getGender()).append("\n");
                    sb.append("guildName:" + mastersaveData.getGuildName()).append("\n");
                    sb.append("guildTitleName:" + mastersaveData.getGuildTitleName()).append("\n");
                    sb.append("guildId:" + mastersaveData.getGuildId()).append("\n");
                    sb.append("guildTitleId:" + mastersaveData.getGuildTitleId()).append("\n");
                    sb.append("professionId:" + mastersaveData.getProfessionId()).append("\n");
                    // A dashed line closes each record so that consecutive submissions stay
                    // visually apart.
                    sb.append("friend:" + mastersaveData.getFriend()).append("\n------------------------------------------------------------------------\n");
                }
                textView.setText(sb);
                dialog.setView(scrollView);
                // The only button is a negative "cancel" that just dismisses the report; the menu
                // is not reopened.
                dialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.create().show();
            }
        });
    }

    /**
     * The asset and resource lookups below run once, when the menu is built. The click handler
     * captures their results, so the report shows the state at construction time and not at click
     * time.
     */
    private void staticCheckFun() {

        // Assets are checked by file name. The later entries are checked by resource type plus
        // name through hasResource.
        boolean master_float = ResApkUtil.checkAssetsFileExist(context,"master_float.png");
        boolean sdk_properties = ResApkUtil.checkAssetsFileExist(context,"sdk.properties");

        //anim:
       boolean csgame_anim_translate_leftin =  ResApkUtil.hasResource(context, "anim", "csgame_anim_translate_leftin");
       boolean csgame_anim_translate_leftout =  ResApkUtil.hasResource(context, "anim", "csgame_anim_translate_leftout");

        //drawabaLe:
       boolean cagame_new_float_close =  ResApkUtil.hasResource(context, "drawable", "cagame_new_float_close");
       boolean cagame_new_login_btn_selector =  ResApkUtil.hasResource(context, "drawable", "cagame_new_login_btn_selector");
       boolean cagame_new_login_dialog_backgroud =  ResApkUtil.hasResource(context, "drawable", "cagame_new_login_dialog_backgroud");
       boolean cagame_new_textview_selector =  ResApkUtil.hasResource(context, "drawable", "cagame_new_textview_selector");
       boolean csgame_new_cancel_btn_selector =  ResApkUtil.hasResource(context, "drawable", "csgame_new_cancel_btn_selector");
       boolean csgame_progressbar =  ResApkUtil.hasResource(context, "drawable", "csgame_progressbar");
       boolean csgame_update_probar_bg =  ResApkUtil.hasResource(context, "drawable", "csgame_update_probar_bg");
       boolean csgame_update_probar_front =  ResApkUtil.hasResource(context, "drawable", "csgame_update_probar_front");
       boolean csgame_update_bg =  ResApkUtil.hasResource(context, "drawable", "csgame_update_bg");
       boolean csgame_update_start =  ResApkUtil.hasResource(context, "drawable", "csgame_update_start");
       boolean csgame_update_stop =  ResApkUtil.hasResource(context, "drawable", "csgame_update_stop");
       boolean white_back =  ResApkUtil.hasResource(context, "drawable", "white_back");

        //layout:
           boolean com_tencent_ysdk_lg =  ResApkUtil.hasResource(context, "layout", "com_tencent_ysdk_lg");
           boolean cs_layout =  ResApkUtil.hasResource(context, "layout", "cs_layout");
           boolean csgame_new_agreement_view =  ResApkUtil.hasResource(context, "layout", "csgame_new_agreement_view");
           boolean csgame_new_webview_agreement =  ResApkUtil.hasResource(context, "layout", "csgame_new_webview_agreement");
           boolean csgame_popup_dialog =  ResApkUtil.hasResource(context, "layout", "csgame_popup_dialog");
           boolean csgame_update_dialog =  ResApkUtil.hasResource(context, "layout", "csgame_update_dialog");
           boolean csmaster_splash_9377 =  ResApkUtil.hasResource(context, "layout", "csmaster_splash_9377");

        //style:
           boolean csgame_style =  ResApkUtil.hasResource(context, "style", "PopupDialogStyle");

        //xml:
           boolean cs_file_path =  ResApkUtil.hasResource(context, "xml", "cs_file_path");

          // The app id is captured here, at construction time, for the manifest section. The
          // report header at click time reads the id again.
          String APPGAME_APPID = ConfigUtil.getAppgameAppId(context);

        // Builds a report with four sections: assets, res entries, manifest declarations and
        // recorded SDK calls. Each line ends with either "configured" or a not-configured mark.
        staticCheck.setOnClickListener(new View.OnClickListener() {//静态检测的点击
            @Override
            public void onClick(View v) {
                TestDialog.this.dismiss();
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                TextView textView = new TextView(context);
                // A new ScrollView each time: the previous report dialog still holds the last one.
                scrollView = new ScrollView(context);
                scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                scrollView.addView(textView);
                textView.setBackgroundColor(Color.WHITE);
                textView.setTextColor(Color.BLACK);
                textView.setPadding(30, 20, 0, 10);
                textView.setTextSize(11);
                StringBuilder sb = new StringBuilder();
                // The header reads the app id fresh, unlike the APPGAME_APPID value captured at
                // construction.
                sb.append("开始检测 " + ConfigUtil.getAppgameAppId(context)).append("\n");
                sb.append("assets 配置" +"\n");
                // Each line follows the same pattern: the path, then " 资源已配置" when the check
                // returned true, or the starred 尚未配置 marker when it returned false.
                sb.append("\t\tassets\\master_float.png:" + (master_float?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");
                sb.append("\t\tassets\\sdk.properties:" + (sdk_properties?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");

                sb.append("\n"+"res 配置" +"\n");
                sb.append("\t\tres\\anim\\csgame_anim_translate_leftin" +(csgame_anim_translate_leftin?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");
                sb.append("\t\tres\\anim\\csgame_anim_translate_leftout" +(csgame_anim_translate_leftout?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");
                sb.append("\t\tres\\drawable\\cagame_new_float_close" +(cagame_new_float_close?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");
                sb.append("\t\tres\\drawable\\cagame_new_login_btn_selector" +(cagame_new_login_btn_selector?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");
                sb.append("\t\tres\\drawable\\cagame_new_login_dialog_backgroud" +(cagame_new_login_dialog_backgroud?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");
                sb.append("\t\tres\\drawable\\cagame_new_textview_selector" +(cagame_new_textview_selector?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");
                sb.append("\t\tres\\drawable\\csgame_new_cancel_btn_selector" +(csgame_new_cancel_btn_selector?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");
                sb.append("\t\tres\\drawable\\csgame_progressbar" +(csgame_progressbar?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");
                sb.append("\t\tres\\drawable\\csgame_update_probar_bg" +(csgame_update_probar_bg?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");
                sb.append("\t\tres\\drawable\\csgame_update_probar_front" +(csgame_update_probar_front?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");
                sb.append("\t\tres\\drawable\\csgame_update_bg" +(csgame_update_bg?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");
                sb.append("\t\tres\\drawable\\csgame_update_start" +(csgame_update_start?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");
                sb.append("\t\tres\\drawable\\csgame_update_stop" +(csgame_update_stop?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");
                sb.append("\t\tres\\drawable\\white_back" +(white_back?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");

                sb.append("\t\tres\\layout\\com_tencent_ysdk_lg" +(com_tencent_ysdk_lg?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");
                sb.append("\t\tres\\layout\\cs_layout" +(cs_layout?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");
                sb.append("\t\tres\\layout\\csgame_new_agreement_view" +(csgame_new_agreement_view?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");
                sb.append("\t\tres\\layout\\csgame_new_webview_agreement" +(csgame_new_webview_agreement?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");
                sb.append("\t\tres\\layout\\csgame_popup_dialog" +(csgame_popup_dialog?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");
                sb.append("\t\tres\\layout\\csgame_update_dialog" +(csgame_update_dialog?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");
                sb.append("\t\tres\\layout\\csmaster_splash_9377" +(csmaster_splash_9377?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");

                sb.append("\t\tres\\style\\csgame_style" +(csgame_style?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");

                sb.append("\t\tres\\xml\\cs_file_path" +(cs_file_path?" 资源已配置":" ※※※※※尚未配置※※※※※")).append("\n");

                sb.append("\nAndroidManifest.xml 配置"+"\n");
                // An app id of "-1" or "0" counts as not configured; any other string counts as
                // configured.
                sb.append("\t\tAPPGAME_APPID: " + ((APPGAME_APPID.equals("-1") || APPGAME_APPID.equals("0") ) ? " ※※※※※尚未配置※※※※※" : "已配置")).append("\n");
                // Unlike the res checks, manifest declarations are looked up at click time. Each
                // check is negated, so a false result prints the starred marker.
                sb.append("\t\tcom.lib.csmaster.ui.CSLoginActivity: " + (!ResApkUtil.checkManifestActivity(context,"com.lib.csmaster.ui.CSLoginActivity") ? " ※※※※※尚未配置※※※※※x" : "已配置")).append("\n");
                sb.append("\t\tcom.cs.master.widget.CSMasterWebviewActivity: " + (!ResApkUtil.checkManifestActivity(context,"com.cs.master.widget.CSMasterWebviewActivity") ? " ※※※※※尚未配置※※※※※x" : "已配置")).append("\n");
                sb.append("\t\tcom.cs.master.widget.agreementView.CSAgreement: " + (!ResApkUtil.checkManifestActivity(context,"com.cs.master.widget.agreementView.CSAgreement") ? " ※※※※※尚未配置※※※※※x" : "已配置")).append("\n");

                // The provider and service names come from the classes themselves through getName,
                // so they change automatically if those classes move.
                sb.append("\t\tcom.cs.mastersdk.support.v4.content.FileProvide: " + (!ResApkUtil.checkManifestProvider(context, FileProvider.class.getName()) ? " ※※※※※尚未配置※※※※※x" : "已配置")).append("\n");
                sb.append("\t\tcom.cs.master.utils.UpdateService: " + (!ResApkUtil.checkManifestService(context, UpdateService.class.getName()) ? " ※※※※※尚未配置※※※※※" : "已配置")).append("\n");

                sb.append("\nSDK接入检测"+"\n");
                // Each call-record line is text returned by readMethonDate for the named SDK
                // method, with the given label in front. The last argument is 1 for the first
                // three entries and 0 for all the others.
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "初始化接口 ", "initGameActivity", 1)).append("\n");
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "监听悬浮窗切换账号回调 ", "setFloatViewSwitchAccountListener", 1)).append("\n");//setFloatViewSwitchAccountListener
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "生命周期方法 ", "onCreate", 1)).append("\n");
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "生命周期方法 ", "onStart", 0)).append("\n");
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "生命周期方法 ", "onResume", 0)).append("\n");
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "生命周期方法 ", "onPause", 0)).append("\n");
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "生命周期方法 ", "onStop", 0)).append("\n");
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "生命周期方法 ", "onDestroy", 0)).append("\n");
                // These five entries pass an empty label, so their lines start directly with
                // readMethonDate's own text.
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "", "onSaveInstanceState", 0)).append("\n");
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "", "onConfigurationChanged", 0)).append("\n");//onConfigurationChanged
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "", "onNewIntent", 0)).append("\n");//onNewIntent
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "", "onActivityResult", 0)).append("\n");//onActivityResult
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "", "onWindowFocusChanged", 0)).append("\n");//onWindowFocusChanged
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "SDK销毁接口 ", "destroySDK", 0)).append("\n");//destroySDK
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "游戏授权回调 ", "onRequestPermissionsResult", 0)).append("\n");//onRequestPermissionsResult
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "SDK退出接口 ", "quit", 0)).append("\n");//quit
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "SDK登出/注销账号接口 ", "logout", 0)).append("\n");//logout
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "SDK登录接口 ", "login", 0)).append("\n");//login
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "提交玩家当日在线时长 ", "submitUserOnlineTime", 0)).append("\n");//submitUserOnlineTime
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "SDK强更接口 ", "onCheckUpdate", 0)).append("\n");//onCheckUpdate
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "提交礼包码接口（选接） ", "submitGiftCode", 0)).append("\n");//submitGiftCode

                // This is the last entry; the "optional" tag in its label and in submitGiftCode's
                // label is part of the displayed text.
                sb.append("\t\t" + SharedPreferencesUtil.readMethonDate(context, "SDK截图接口（选接）","setScreenCapturer", 0)).append("\n");//setScreenCapturer

                textView.setText(sb);
                dialog.setView(scrollView);
                // Same single dismiss-only button as the role-record report.
                dialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.create().show();
            }
        });
    }

    /**
     * The only way to obtain an instance, because the constructor is private; the dialog is
     * returned without being shown.
     */
    public static  TestDialog createDialog(Context context, CSMasterGotUserInfo user) {
        return new TestDialog(context, user);
    }

    // 创建一行选项文字
    private TextView createTextView(){
        // Every row shares vgParams and the black text color, so black must already be set. The
        // 20px left padding is a raw pixel value, while the row height is in dp.
        TextView textView = new TextView(context);
        textView.setLayoutParams(vgParams);
        textView.setTextColor(black);
        textView.setPadding(20, 0, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }

    private View createView(){
        // Builds one full-width divider, 1dp high, in the gray resolved by the constructor.
        View v = new View(context);
        v.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(context, 1)));
        v.setBackgroundColor(gray);
        return v;
    }
    /**
     * Delegates to the standard dismiss-listener setter and returns this, so the call can be
     * chained after createDialog.
     */
    public TestDialog setOnDismissListener2(
            DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        return this;
    }
}
