/*
 * Manages the SDK's runtime permission requests and reads its settings from the manifest's
 * application meta-data. At class load, the meta-data key CS_Apply_Permission_Type decides which
 * groups go into the static permissionGroups list. One of the two init methods then collects the
 * permissions in those groups that are not yet granted. It requests them either directly, behind
 * an explanation dialog, or one group at a time behind a per-group dialog. The host activity must
 * forward onRequestPermissionsResult here, and that method closes the flow: it records that the
 * first request has happened, fires the stored callback once and starts activation. Every piece of
 * state, including scan cursors, dialogs, the callback and a meta-data cache, is static and shared
 * by all callers.
 */
package com.cs.master.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.cs.master.api.CSMasterBaseSDK;
import com.cs.master.callback.CSMasterPermissionCallBack;
import com.cs.master.widget.CSMasterPermissionKuaiShouDialog;
import com.cs.master.widget.CSPermissionDialog;
import com.cs.mastersdk.support.v4.app.ActivityCompat;
import com.cs.mastersdk.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

/**
 * 动态系统权限申请管理类
 */
public class CSPermissionUtil {
	private static final String TAG = CSPermissionUtil.class.getSimpleName();

	/**
	 * Set only by the two init methods once they get past their early returns; openAppDetails and
	 * initMiuiPermission read it without a null check, so they rely on an init call having
	 * happened first.
	 */
	private static Activity mActivity = null;
	private static String mChannel;
	public static CSMasterPermissionCallBack cspermissionCallBack;//权限结果回调
	/**
	 * Ordered list of permission groups to scan; entries are added by the static block and
	 * addPermissionGroup and may be removed by realApplyPermission, and scanning resumes from the
	 * index and indexInGroup cursors.
	 */
	private static ArrayList<String[]> permissionGroups = new ArrayList<>();//动态权限
	/**
	 * Lazily created cache shared by all three meta-data getters and keyed only by name, so a key
	 * must always be read through the same getter type or the cast on a cache hit fails.
	 */
	private static HashMap<String, Object> mdMap;
	private static CSMasterPermissionKuaiShouDialog readPhoneStateDialog;
	private static CSMasterPermissionKuaiShouDialog rwExternalStorageDialog;
	/**
	 * Cursor into permissionGroups and position inside the current group; both advance during a
	 * scan and are never reset.
	 */
	private static int index = 0;
	private static int indexInGroup = 0;
	private static AlertDialog openAppDetDialog = null;
	private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
	private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
	private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
	private static boolean inited = false;
	/**
	 * When false, both init methods skip all permission work and go straight to activation, and
	 * onRequestPermissionsResult ignores results.
	 */
	public static boolean isOpenAccredit = true;
	/**
	 * Three request codes tell the result handler which flow produced a result: 1001 for the
	 * combined request, and 10010 and 10011 for the phone and storage steps of the per-group
	 * dialog style.
	 */
	private static int CS_RequestCode = 1001;
	private static int CS_READ_PHONE_STATE_CODE = 10010;
	private static int CS_WRITER_READ_EXTERNAL_STORAGE_CODE = 10011;
	/**
	 * Set by isRequestPermission from the pending list so the result handler knows whether a
	 * storage step must follow the phone step.
	 */
	private static boolean hasRequestPhonePerMission;
	private static boolean hasRequestRWPerMission;
	/**
	 * Dialog texts for the per-group style; they start empty and are filled from meta-data or a
	 * built-in default in isRequestPermission.
	 */
	private static String phoneExplain = "";
	private static String rwExplain = "";

	static {
		// mChannel is still null when the class loads, so the channel test below always passes;
		// channel-based removal happens later in realApplyPermission.
		if (!inited) {
				if (!"oppo".equals(mChannel)) {
				// Reads through the shared meta-data cache with CSMasterBaseSDK.application, which
				// must already be set when this class loads. A missing key gives 2, which queues
				// STORAGE and then PHONE, so the storage group is scanned first.
				int permission_type = CSPermissionUtil.getMETADATA(CSMasterBaseSDK.application, "CS_Apply_Permission_Type", 2);
				switch (permission_type) {
					case 1:
						//不申请
						break;
					case 2:
						//申请电话和存储所有权限
						permissionGroups.add(CSPermissionGroup.STORAGE);
						permissionGroups.add(CSPermissionGroup.PHONE);
						break;
					case 3:
						//申请电话权限
						permissionGroups.add(CSPermissionGroup.PHONE);
						break;
					case 4:
						//申请存储权限
						permissionGroups.add(CSPermissionGroup.STORAGE);
						break;
					default:
						break;
				}

				}
			inited = true;
		}
	}

	/**
	 * Cached packaging type; 0 means not read yet, see getCs_outapk_type.
	 */
	private static int cs_outapk_type = 0;//出包方式

	/**
	 * 静默申请权限，安卓6.0及以上判断是否需要动态申请权限（安装的时候默认不调用安卓申请权限）
	 */
	public static void initPermission(final Activity activity, final String channel) {
		// Clears any callback left by an earlier call, so this entry point never reports back and
		// the realApplyPermission calls below pass null.
		cspermissionCallBack = null;
		if (!isOpenAccredit) {
			Log.i("libMaster", "initPermission 请求初始化激活数据 not open accredit");
			if (!"9377".equals(channel)) {
				DataAnalysis.initActivation(activity, channel, false);
			}
			return;
		}
		mChannel = channel;
		mActivity = activity;
		// Runtime permissions exist only from API 23, so older devices go directly to activation.
		if (Build.VERSION.SDK_INT < 23) {//小于 6.0
			Log.i("libMaster", "initPermission 请求初始化激活数据 < 23");
			if (!"9377".equals(channel)) {
				DataAnalysis.initActivation(activity, mChannel, false);
			}
			return;
		}

		// Stays true until a result arrives for one of this class's request codes or the user
		// declines the explanation dialog; afterwards the server check uses TYPE_SECOND inside
		// realApplyPermission.
		boolean isFirstRequestPerMission = (boolean) SharedPreferenceUtil.getPreference(activity, "isFirstRequestPerMission", true);
		if (isFirstRequestPerMission) {//第一次请求，应用运行不在前台弹窗，只在后台申请
			CSPermissionRequest.applyPermissionType(activity, CSPermissionRequest.TYPE_FIRST, new CSPermissionRequest.IPermissionCallback() {
				@Override
				public void isOpenPermission(boolean isOpen) {
					Log.i("libMaster", "applyPermissionType isOpenPermission :" + isOpen);
					if (isOpen) {
						//只在后台开启后,才允许申请权限
						realApplyPermission(activity, channel, null);
					}
				}
			});
		} else {
			realApplyPermission(activity, channel, null);
		}

	}

	/**
	 * 申请权限，安卓6.0及以上判断是否需要动态申请权限（安装的时候默认不调用安卓申请权限）
	 */
	public static void initPermissionCallBack(final Activity activity, final String channel, CSMasterPermissionCallBack listenerCallback) {
		// On the two early-return paths below, listenerCallback is invoked without a null check,
		// so callers must pass a non-null callback.
		cspermissionCallBack = listenerCallback;
		if (!isOpenAccredit) {
			Log.i("libMaster", "initPermissionCallBack 请求初始化激活数据 not open accredit");
			if (!"9377".equals(channel)) {
				DataAnalysis.initActivation(activity, channel, false);
			}
			// Reports false to mean no permission dialog was shown, then drops the reference so
			// the callback fires at most once.
			cspermissionCallBack.requestPerMissionConfig(false);
			cspermissionCallBack = null;
			return;
		}
		mChannel = channel;
		mActivity = activity;
		if (Build.VERSION.SDK_INT < 23) {//小于 6.0
			Log.i("libMaster", "initPermissionCallBack 请求初始化激活数据 < 23");
			if (!"9377".equals(channel)) {
				DataAnalysis.initActivation(activity, mChannel, false);
			}
			cspermissionCallBack.requestPerMissionConfig(false);
			cspermissionCallBack = null;
			return;
		}

		boolean isFirstRequestPerMission = (boolean) SharedPreferenceUtil.getPreference(activity, "isFirstRequestPerMission", true);
		if (isFirstRequestPerMission) {//第一次请求，应用运行不在前台弹窗，只在后台申请
			CSPermissionRequest.applyPermissionType(activity, CSPermissionRequest.TYPE_FIRST, new CSPermissionRequest.IPermissionCallback() {
				@Override
				public void isOpenPermission(boolean isOpen) {
					Log.i("libMaster", "applyPermissionType isOpenPermission :" + isOpen);
					if (isOpen) {
						//只在后台开启后,才允许申请权限
						realApplyPermission(activity, channel, cspermissionCallBack);
					} else {
						if (cspermissionCallBack != null) {
							cspermissionCallBack.requestPerMissionConfig(false);
							cspermissionCallBack = null;
						}
					}
				}
			});
		} else {
			realApplyPermission(activity, channel, cspermissionCallBack);
		}

	}

	/**
	 * Builds the list of ungranted permissions from the unscanned part of permissionGroups. It
	 * then ends in one of three ways: reporting false when meta-data turns requesting off,
	 * requesting permissions, or, when nothing is pending, marking the SDK inited and starting
	 * activation. The parameter hides the static field of the same name, so the static one is
	 * cleared through the class name.
	 */
	private static void realApplyPermission(final Activity activity, String channel, final CSMasterPermissionCallBack cspermissionCallBack) {
		ArrayList<String> list = new ArrayList<String>();
		// remove(Object) compares with equals, which for arrays is identity, so this removes the
		// same constant arrays the static block added and only their first occurrence each.
		if ("oppo".equals(channel)) {
			//类加载时渠道未知，oppo渠道不申请电话和存储权限
			permissionGroups.remove(CSPermissionGroup.STORAGE);
			permissionGroups.remove(CSPermissionGroup.PHONE);
		}
		// index and indexInGroup are static cursors that persist across calls, so a permission that has
		// been scanned once is never scanned again. For example, with groups of 2 and 1 entries,
		// the first call ends with index 2 and indexInGroup 0, and a later call collects nothing and
		// takes the "already satisfied" branch.
		for (int i = index; i < permissionGroups.size(); i++) {
			String[] array = permissionGroups.get(i);
			for (int a = indexInGroup; a < array.length; a++) {
				indexInGroup += 1;
				if (indexInGroup >= array.length) {
					index += 1;
					indexInGroup = 0;
				}
				if (!checkPermission(activity, array[a])) {
					list.add(array[a]);
					continue;
				}
			}
		}
		// If every scanned permission is already granted, or the cursors are exhausted from an
		// earlier call, pers is empty and the already-satisfied branch below runs.
		final String[] pers = list.toArray(new String[0]);
		//获取是否在Manifest文件中关闭了权限申请
		boolean result = getMetaValue(activity, "CS_Permission", true);
		if (!result) {
			Log.i("libMaster", "该渠道不需要申请任何权限 CS_Permission == false");
			if (cspermissionCallBack != null) {
				cspermissionCallBack.requestPerMissionConfig(false);
				CSPermissionUtil.cspermissionCallBack = null;
			}
			return;
		} else {
			if (pers.length > 0) {
				//第一次启动时向玩家申请权限
				boolean isFirstRequestPerMission = (boolean) SharedPreferenceUtil.getPreference(activity, "isFirstRequestPerMission", true);
				// Only the first launch requests without asking the server; later launches ask the
				// applyPermissionType server check with TYPE_SECOND before requesting again.
				if (isFirstRequestPerMission) {
					Log.e("getPermission", "首次向玩家申请");
					isRequestPermission(activity, pers);
				} else {
					Log.e("getPermission", "非首次向玩家申请");
					CSPermissionRequest.applyPermissionType(activity, CSPermissionRequest.TYPE_SECOND, new CSPermissionRequest.IPermissionCallback() {
						@Override
						public void isOpenPermission(boolean isOpen) {
							if (isOpen) {
								Log.e("getPermission", "玩家首次拒绝权限后重新申请");
								isRequestPermission(activity, pers);
							} else {
								Log.e("getPermission", "玩家首次拒绝权限后服务器不要求再申请");
								if (cspermissionCallBack != null) {
									cspermissionCallBack.requestPerMissionConfig(false);
									CSPermissionUtil.cspermissionCallBack = null;
								}
							}
						}
					});
				}
			} else {
				// Reached when no permission is pending; the callback still gets false because no
				// system dialog was shown.
				AppPreference.getInstance(activity).putBoolean("brearcatinited", true);
				Log.i("libMaster", "权限已满足，初始化激活数据");
				if (!"9377".equals(channel)) {
					DataAnalysis.initActivation(activity, mChannel, false);
				}
				if (cspermissionCallBack != null) {
					cspermissionCallBack.requestPerMissionConfig(false);
					CSPermissionUtil.cspermissionCallBack = null;
				}
			}
		}
	}

	/**
	 * Picks one of three request styles from meta-data. The per-group style shows a custom dialog
	 * next to each system request and chains phone then storage through
	 * onRequestPermissionsResult. The other two styles request everything in pers under code 1001,
	 * either directly or after the user accepts CSPermissionDialog.
	 */
	private static void isRequestPermission(final Activity activity, final String[] pers) {
		//快手渠道特殊 判断是否开启快手渠道权限弹窗
		boolean isKuaishouStyle = CSPermissionUtil.getMetaValue(activity, "CS_Kuaishou_Permission_Style", false);
		if (isKuaishouStyle) {
			/*申请电话权限---存储权限*/
			Log.e("getPermission", "CS_Channel_Kuaishou 是否快手渠道的权限样式 true");
			phoneExplain = CSPermissionUtil.getMETADATA(activity, "CS_Kuaishou_PhoneExplain");
			rwExplain = CSPermissionUtil.getMETADATA(activity, "CS_Kuaishou_RWExplain");
			if (TextUtils.isEmpty(phoneExplain)) {
				phoneExplain = "信息标识\n允许APP获取取设备ID，方便您找回丢失的账号密码，为您的游戏账号获得更安全的数据保障";
			}
			if (TextUtils.isEmpty(rwExplain)) {
				rwExplain = "储存空间\n用于访问您的储存空间，向您提供游戏资源缓存、下载游戏资源包等基础服务";
			}
			// Storage is detected only by READ_EXTERNAL_STORAGE being in pers, but the storage
			// step always requests both read and write.
			hasRequestPhonePerMission = Arrays.asList(pers).contains(Manifest.permission.READ_PHONE_STATE);
			hasRequestRWPerMission = Arrays.asList(pers).contains(Manifest.permission.READ_EXTERNAL_STORAGE);
			Log.e("kuaishou", "hasphone:" + hasRequestPhonePerMission + " hasWR:" + hasRequestRWPerMission + " pers:" + pers.length + " isXiaomI:" + isMIUI());
			// Phone goes first when it is pending; the storage step then starts from the 10010
			// result handler. Only if phone is not pending does storage start here. Permissions in
			// pers outside these two are not requested in this style.
			if (pers.length >= 1 && hasRequestPhonePerMission) {
				//申请电话
				requestPermission(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, CS_READ_PHONE_STATE_CODE);
				//显示快手弹窗
				readPhoneStateDialog = new CSMasterPermissionKuaiShouDialog(activity, phoneExplain);
				readPhoneStateDialog.show();
			} else if (pers.length >= 1 && hasRequestRWPerMission) {
				//申请存储空间
				CSPermissionUtil.requestPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CS_WRITER_READ_EXTERNAL_STORAGE_CODE);
				//显示快手弹窗
				rwExternalStorageDialog = new CSMasterPermissionKuaiShouDialog(activity, rwExplain);
				rwExternalStorageDialog.show();
			}
		} else {
			//是否关闭权限申请说明弹窗
			boolean isClosePermissionExplainDialog = CSPermissionUtil.getMetaValue(activity, "CS_Close_Permission_Dialog", true);
			if (isClosePermissionExplainDialog) {
				Log.e("getPermission", "是否关闭权限申请说明弹窗 CS_Close_Permission_Dialog: true");
				//申请权限
				CSPermissionUtil.requestPermission(activity, pers, CS_RequestCode);
			} else {
				Log.e("getPermission", "是否关闭权限申请说明弹窗 CS_Close_Permission_Dialog: false");
				// Declining here reports false and also clears the first-request flag, so the next
				// launch goes through the server check instead of requesting at once.
				CSPermissionDialog permissionDialog = new CSPermissionDialog(activity, new IAgreemPermissionCallback() {
					@Override
					public void isAgreemPermission(boolean isAgreem) {
						if (isAgreem) {
							Log.e("getPermission", "玩家同意权限申请说明弹窗 : true");
							//申请权限
							CSPermissionUtil.requestPermission(activity, pers, CS_RequestCode);
						} else {
							Log.e("getPermission", "玩家拒绝权限申请说明弹窗 : false");
							if (cspermissionCallBack != null) {
								cspermissionCallBack.requestPerMissionConfig(false);
								cspermissionCallBack = null;
							}
							//保存配置
							SharedPreferenceUtil.savePreference(activity, "isFirstRequestPerMission", false);
						}
					}
				});
				permissionDialog.show();
			}
		}
	}

	/**
	 * Ignored below API 23. A group added after a scan is still picked up by a later
	 * realApplyPermission call, because the cursors point past only the groups already scanned.
	 */
	public static void addPermissionGroup(String[] groupPermission) {
		if (Build.VERSION.SDK_INT < 23) {
			return;
		}
		permissionGroups.add(groupPermission);
	}

	/**
	 * True only for PERMISSION_GRANTED; any other result counts as not granted and puts the
	 * permission in the pending list.
	 */
	public static boolean checkPermission(Activity context, String permission) {
		int result = ContextCompat.checkSelfPermission(context, permission);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	/**
	 * 申请权限
	 */
	public static void requestPermission(Activity mContext, String[] pers, int requestCode) {
		ActivityCompat.requestPermissions(mContext, pers, requestCode);
	}

	public static void requestPermissionCp(Activity mContext, String[] pers, int requestCode) {
		ActivityCompat.requestPermissions(mContext, pers, requestCode);
	}

	private static void writerAndAndroidID(final Activity context) {

	}

	/**
	 * 请求权限回调
	 */
	public static void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		// Logs each permission with its result; grantResults is indexed with the same positions as
		// permissions.
		LogUtil.d("requestCode(1001) = " + requestCode);
		for (int index = 0; index < permissions.length; index++) {
			LogUtil.d(TAG, "permissions[" + index + "]:" + permissions[index] + " grantResults[" + index + "]:" + grantResults[index]);
		}

		if (!isOpenAccredit) {//是否开启授权
			return;
		}

		if (Build.VERSION.SDK_INT < 23) {
			return;
		}

		// Combined request: the flag is saved and the callback gets true whatever the user chose;
		// only grantResults[0] is checked, and only for the log line.
		if (requestCode == CS_RequestCode) {
			//保存配置
			SharedPreferenceUtil.savePreference(activity, "isFirstRequestPerMission", false);
			if (cspermissionCallBack != null) {
				cspermissionCallBack.requestPerMissionConfig(true);
				cspermissionCallBack = null;
			}
			writerAndAndroidID(activity);

			if (requestCode == CS_RequestCode) {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 同意授权
					Log.i("libMaster", "同意授权");
				} else {
					Log.i("libMaster", "不同意授权");
				}

				Log.i("libMaster", "请求授权完激活数据");
				if (!"9377".equals(mChannel)) {
					DataAnalysis.initActivation(activity, mChannel, false);//初始化激活函数
				}
			}
		} else if (requestCode == CS_READ_PHONE_STATE_CODE) {
			//申请电话权限
			if (readPhoneStateDialog != null) {
				// Closes the phone explanation dialog. If storage was also pending, the flow
				// continues with the 10011 request and its dialog, and the callback and activation
				// wait for that result. Otherwise the flow finishes here.
				readPhoneStateDialog.dimiss();
			}
			//继续申请存储权限
			if (hasRequestRWPerMission) {
				//申请存储空间
				requestPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CS_WRITER_READ_EXTERNAL_STORAGE_CODE);
				//显示快手弹窗
				rwExternalStorageDialog = new CSMasterPermissionKuaiShouDialog(activity, rwExplain);
				rwExternalStorageDialog.show();
			} else {
				//保存配置
				SharedPreferenceUtil.savePreference(activity, "isFirstRequestPerMission", false);
				if (cspermissionCallBack != null) {
					cspermissionCallBack.requestPerMissionConfig(true);
					cspermissionCallBack = null;
				}

				writerAndAndroidID(activity);

				if (requestCode == CS_READ_PHONE_STATE_CODE) {
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 同意授权
						Log.i("libMaster", "同意授权");
					} else {
						Log.i("libMaster", "不同意授权");
					}

					Log.i("libMaster", "请求授权完激活数据");
					if (!"9377".equals(mChannel)) {
						DataAnalysis.initActivation(activity, mChannel, false);//初始化激活函数
					}
				}
			}
		} else if (requestCode == CS_WRITER_READ_EXTERNAL_STORAGE_CODE) {
			//dimiss弹窗
			if (rwExternalStorageDialog != null) {
				// Last step of the per-group chain: the storage dialog is closed and the flow
				// finishes the same way as the combined request.
				rwExternalStorageDialog.dimiss();
			}
			//保存配置
			SharedPreferenceUtil.savePreference(activity, "isFirstRequestPerMission", false);
			if (cspermissionCallBack != null) {
				cspermissionCallBack.requestPerMissionConfig(true);
				cspermissionCallBack = null;
			}

			writerAndAndroidID(activity);

			if (requestCode == CS_WRITER_READ_EXTERNAL_STORAGE_CODE) {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 同意授权
					Log.i("libMaster", "同意授权");
				} else {
					Log.i("libMaster", "不同意授权");
				}

				Log.i("libMaster", "请求授权完激活数据");
				if (!"9377".equals(mChannel)) {
					DataAnalysis.initActivation(activity, mChannel, false);//初始化激活函数
				}
			}
		}
	}

	/**
	 * Shows a non-cancelable dialog naming the app; confirm opens the system app-management screen
	 * and then exits the process, and cancel exits at once.
	 */
	private static void openAppDetails() {
		android.util.Log.i("libMaster", "openAppDetails");
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		DevicesUtil util = new DevicesUtil();
		builder.setMessage("您需要通过设置，点击\" 已安装的游戏 \"-->选择\" " + util.getAppName(mActivity, mActivity.getPackageName()) + " \"-->开启权限进入游戏");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent;
				intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
				mActivity.startActivity(intent);
				System.exit(0);

			}
		});
		builder.setCancelable(false);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		// The dialog is built only once, so later calls reuse the first instance, and show is
		// skipped while it is visible.
		if (openAppDetDialog == null) {
			openAppDetDialog = builder.create();
		}
		if (openAppDetDialog != null && !openAppDetDialog.isShowing()) {
			openAppDetDialog.show();
		}


	}

	/**
	 * 判断是否为MIUI系统
	 *
	 * @return true:是MIUI， false:不是MIUI
	 */
	private static boolean isMIUI() {
		// Used here only for logging. It returns true when the manufacturer is exactly "Xiaomi"
		// and the system build.prop defines any of the three KEY_MIUI properties; a read failure
		// returns false.
		String property = System.getProperty("ro.miui.ui.version.name");
		Log.i("libMaster", "property:" + property + " BRAND:" + Build.BRAND + " MANUFACTURER:" + Build.MANUFACTURER);
		Log.i("libMaster", "DEVICE:" + Build.DEVICE + " MODEL:" + Build.MODEL + " MANUFACTURER:" + Build.HARDWARE);

		String manufacturer = Build.MANUFACTURER;
		Log.i("libMaster", "isMIUI" + manufacturer);
		if (manufacturer.equals("Xiaomi")) {
			Properties prop = new Properties();
			try {
				prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("libMaster", e.toString());
				return false;
			}
			return prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
					|| prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
		} else {
			return false;
		}
	}

	/**
	 * Checks the phone-state, read-storage and write-storage app ops in order and returns false at
	 * the first MODE_IGNORED; errors and the absence of any ignored op give true.
	 */
	private static boolean initMiuiPermission() {
		Log.i("libMaster", "initMiuiPermission");
		try {
			AppOpsManager appOpsManager = (AppOpsManager) mActivity.getSystemService(Context.APP_OPS_SERVICE);
			int phoneOp = 0;
			// Below API 19 each op value stays 0, which equals MODE_ALLOWED, so that check passes.
			if (Build.VERSION.SDK_INT >= 19) {
				phoneOp = appOpsManager.checkOp(AppOpsManager.OPSTR_READ_PHONE_STATE, Binder.getCallingUid(), mActivity.getPackageName());
			}
			if (phoneOp == AppOpsManager.MODE_IGNORED) {
				return false;
			}
			int readSdcard = 0;
			if (Build.VERSION.SDK_INT >= 19) {
				readSdcard = appOpsManager.checkOp(AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE, Binder.getCallingUid(), mActivity.getPackageName());
			}
			if (readSdcard == AppOpsManager.MODE_IGNORED) {
				return false;
			}

			int writeSdcard = 0;
			if (Build.VERSION.SDK_INT >= 19) {
				writeSdcard = appOpsManager.checkOp(AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE, Binder.getCallingUid(), mActivity.getPackageName());
			}
			if (writeSdcard == AppOpsManager.MODE_IGNORED) {
				return false;
			}
		} catch (Exception e) {
			// Any failure in the lookup, including a null mActivity, is treated as allowed.
			return true;
		}
		return true;
	}

	public interface PermissionOnListenerCallback {
		void isAgreemPermission(boolean isAgreem);
	}

	/**
	 * 读取配置Manifest的Boolean值
	 */
	public static boolean getMetaValue(Context context, String key, boolean defValue) {
		// Cached: the first read of a key stores the result, including the default when meta-data
		// is missing, so a later call with a different defValue gets the first value back.
		if (mdMap != null && mdMap.containsKey(key))
			return (boolean) mdMap.get(key);
		else if (mdMap == null) {
			mdMap = new HashMap<String, Object>();
		}
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			appInfo = null;
		}
		// With no package info or meta-data, the default is cached too, so the package manager is
		// not asked again for this key.
		if (appInfo == null || appInfo.metaData == null) {
			mdMap.put(key, defValue);
			return defValue;
		}
		boolean value = appInfo.metaData.getBoolean(key, defValue);
		mdMap.put(key, value);
		Log.e(TAG, "获取Manifest中的"+ key+ "==" + value);
		return value;
	}

	/**
	 * 读取配置Manifest的String值
	 */
	public static String getMETADATA(Context context, String key) {
		// Same caching as getMetaValue, with the empty string as the value for a missing key or
		// missing meta-data; the stored String is returned directly on later calls.
		if (mdMap != null && mdMap.containsKey(key))
			return (String) mdMap.get(key);
		else if (mdMap == null) {
			mdMap = new HashMap<String, Object>();
		}
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			appInfo = null;
		}
		if (appInfo == null || appInfo.metaData == null) {
			mdMap.put(key, "");
			return "";
		}
		// getString with a default returns "" when the key is absent, which is how callers such as
		// isRequestPermission detect an unset text.
		String value = appInfo.metaData.getString(key, "");
		mdMap.put(key, value);
		return value;
	}

	/**
	 * 读取配置Manifest的整型值
	 */
	public static int getMETADATA(Context context, String key, int defValue) {
		// On a cache hit the stored Object is unboxed as an Integer, so a key first cached by
		// getMetaValue or the String getter would fail here.
		if (mdMap != null && mdMap.containsKey(key))
			return (int) mdMap.get(key);
		else if (mdMap == null) {
			mdMap = new HashMap<String, Object>();
		}
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			// Unlike the other getters, this path does not cache the default, so the next call
			// asks the package manager again.
			Log.e(TAG, "getMETADATA key ： " + key + "  e:" + e.toString() + "\n return defaultValue:" + defValue);
			return defValue;
		}
		if (appInfo == null || appInfo.metaData == null) {
			mdMap.put(key, defValue);
			return defValue;
		}
		int value = appInfo.metaData.getInt(key, defValue);
		mdMap.put(key, value);
		return value;
	}

	/**
	 * 获取出包方式
	 */
	public static int getCs_outapk_type(Context context, int defValue) {
		// Only values above 0 are kept in the field; a 0 or negative result is read again each
		// time, though mdMap then answers from its cache.
		if (cs_outapk_type > 0) {
			Log.e(TAG, " 出包方式 cs_outapk_type = " + cs_outapk_type);
			return cs_outapk_type;
		}
		cs_outapk_type = getMETADATA(context, "cs_outapk_type", defValue);
		Log.e(TAG, " 出包方式 cs_outapk_type = " + cs_outapk_type);
		return cs_outapk_type;
	}

	/**
	 * 是否同意权限申请
	 */
	public interface IAgreemPermissionCallback {
		/**
		 * Called by CSPermissionDialog with true when the user accepts the explanation and false
		 * when the user declines.
		 */
		void isAgreemPermission(boolean isAgreem);
	}


}
