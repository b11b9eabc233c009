/*
 * Static helpers shared by the SDK's screens: config lookup from assets/sdk.properties and
 * manifest meta-data, screen metrics, input checks that toast their first failure, and the
 * saved-login list. Saved logins live as one fastjson array in the preference under the given file
 * key. save and updateLoginAccount read the whole list through getAllAccount, change it and write
 * it back; both are synchronized on the class, so two writers cannot interleave. Most lookups read
 * the shared CSGameSDK.mContext and mGameParams.
 */
package com.cs.csgamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cs.csgamesdk.application.CSApplication;
import com.cs.csgamesdk.entity.Account;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.master.utils.decrypt.DecryptUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

public class CommonUtil {
    /**
     * Only addPasswordFilters needs the instance; every other helper is static.
     */
    private static final CommonUtil INSTANCE = new CommonUtil();
    /**
     * The alphabet for generateRandomString: 26 lowercase letters and 10 digits.
     */
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    public static CommonUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The value of key from assets/sdk.properties, else from the manifest meta-data, as the type of
     * def (String or Integer); def when neither has it.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValueFromProAndManif(Context context, String key, T def) {
        // Properties win. The manifest is read only when the property is missing or empty, or when
        // the file could not be opened (property then gives null).
        Object value = property(context, key);
        if (value == null || TextUtils.isEmpty(value.toString())) {
            try {
                Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                // metaData is null when the application declares no meta-data.
                value = meta == null ? null : meta.get(key);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        if (value == null || TextUtils.isEmpty(value.toString())) {
            return def;
        }
        // With an Integer default the value is parsed after trimming: " 12" gives 12, "abc" gives
        // the default. Meta-data already stored as an int goes through toString first.
        if (def instanceof Integer) {
            try {
                return (T) Integer.valueOf(value.toString().trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        // A String default turns any value into text, so int meta-data 5 becomes "5". Any other
        // default returns the raw value through an unchecked cast, so a mismatched T fails only
        // where the caller uses the result.
        return (T) (def instanceof String ? value.toString() : value);
    }

    /**
     * The value of key in assets/sdk.properties ("" when absent), read through the game's context.
     */
    public static String getProperties(String key) {
        // Falls back to the application object when the SDK has no context yet.
        Context context = CSGameSDK.mContext != null ? CSGameSDK.mContext : CSApplication.application;
        String value = property(context, key);
        return value == null ? "" : value;
    }

    private static String property(Context context, String key) {
        // try-with-resources closes the asset stream, and the whole file is loaded again for every
        // lookup.
        try (InputStream is = context.getAssets().open("sdk.properties")) {
            Properties pro = new Properties();
            pro.load(is);
            // The key and the trimmed raw text go to DecryptUtil.decrypt, whose result is returned
            // unchanged.
            return DecryptUtil.decrypt(key, pro.getProperty(key, "").trim());
        } catch (IOException e) {
            // A missing or unreadable file gives null, which both callers treat as not set.
            return null;
        }
    }

    /**
     * A role or server value for the requests: trimmed, "" for null; the same value again gives
     * itself.
     */
    public static String encodeValue(String value) {
        // Trimming is the only change, so encoding twice gives the same text.
        return value == null ? "" : value.trim();
    }

    /**
     * Whether registering by user name is closed (the SDK config's close_username_register "1"):
     * then the phone login stands in for it.
     */
    public static boolean getCloseUserNameRegisrUI(Context context) {
        // Any stored value other than "1", or no value at all, means registration by name stays
        // open.
        return "1".equals(SharedPreferenceUtil.getPreference(context, "close_username_register", "0"));
    }

    /**
     * The screen's orientation: 1 portrait, 2 landscape.
     */
    public static int getScreenDirection(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int getWidthMetrics(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getHeightMetrics(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * The screen's width in dp.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = metrics(context);
        // Truncates: 1080 px at density 3.0 gives 360, and at 2.75 gives 392 (392.7 cut down).
        return (int) (dm.widthPixels / dm.density);
    }

    /**
     * The screen's height in dp.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = metrics(context);
        return (int) (dm.heightPixels / dm.density);
    }

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 is 27.5, giving 28.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static boolean isDestroy(Activity activity) {
        // null counts as destroyed, so callers can skip UI work with one check.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isPhoneNumber(String phone) {
        // The whole string must match: exactly 11 digits, a 1 followed by 3–9; spaces or a country
        // prefix fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * The number with its middle four digits hidden: 138****8000.
     */
    public static String getNotCompletePhoneNumber(String phone) {
        if (phone == null || phone.length() < 11) {
            // null and strings shorter than 11 come back unchanged.
            return phone;
        }
        // Keeps the first three and last four characters, so the result is always 11 characters; a
        // 12-character input "123456789012" gives "123****9012".
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * A password: 6 to 20 characters, no spaces.
     */
    public static boolean checkPwdValidate(String password) {
        // \S excludes every kind of whitespace, tabs and newlines too; null fails.
        return password != null && password.matches("\\S{6,20}");
    }

    /**
     * The new password and its repeat: both given, valid and the same; says what is wrong.
     */
    public static boolean checkPasswordSameFormat(Context context, String password, String repeat) {
        // Checks stop at the first failure, so only one toast shows, in the order empty, then
        // format, then match.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(repeat)) {
            showMessage(context, "新密码不能为空");
            return false;
        }
        if (!checkPwdValidate(password)) {
            showMessage(context, "新密码需为6-20位字符，不能含空格");
            return false;
        }
        if (!password.equals(repeat)) {
            showMessage(context, "两次输入的新密码不一致");
            return false;
        }
        return true;
    }

    /**
     * An SMS code: 4 to 6 digits; says what is wrong.
     */
    public static boolean checkAuthCode(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            showMessage(context, "请输入验证码");
            return false;
        }
        // Digits only, 4 to 6 of them: "12345" passes, "123" and "12a4" fail.
        if (!code.matches("\\d{4,6}")) {
            showMessage(context, "验证码格式不正确");
            return false;
        }
        return true;
    }

    /**
     * A new account: a name of 4 to 20 letters, digits or _ and a valid password; says what is
     * wrong.
     */
    public static boolean checkFormat(Context context, String userName, String password) {
        if (TextUtils.isEmpty(userName)) {
            showMessage(context, "账号不能为空");
            return false;
        }
        // Only ASCII letters count, so a name with other scripts is rejected here.
        if (!userName.matches("[A-Za-z0-9_]{4,20}")) {
            showMessage(context, "账号需为4-20位字母、数字或下划线");
            return false;
        }
        // The password follows the checkPwdValidate rule, so a null password fails with this
        // message.
        if (!checkPwdValidate(password)) {
            showMessage(context, "密码需为6-20位字符，不能含空格");
            return false;
        }
        return true;
    }

    public static void showMessage(Context context, String msg) {
        // Short duration for validation messages; showToast below uses the long one.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static String generateRandomString(int length) {
        // A new Random per call; a length of 0 or less gives "".
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * The time now (logged with the tag, for timing a login's steps).
     */
    public static String getCurrentTime(int tag) {
        // The locale is fixed, so the format does not change with the device language.
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA).format(new Date());
        Logger.d("CommonUtil", "time " + tag + ": " + time);
        return time;
    }

    /**
     * Keeps the login first in the list under the preference file (one entry per name), with this
     * game's id, the time, the login type (login_type preference) and the login token.
     */
    public static void saveLoginAccount(Context context, String userName, String password, String token, String file) {
        Account account = new Account(userName, password);
        // Tags the entry with the current game so getLastAccountFormGameid can find it; the id is
        // "" without game params.
        account.setGameid(CSGameSDK.mGameParams == null ? "" : CSGameSDK.mGameParams.getGameId());
        account.setLoginTime(String.valueOf(System.currentTimeMillis()));
        // login_type is read at save time, so it must already be stored before this is called.
        account.setType((String) SharedPreferenceUtil.getPreference(context, "login_type", ""));
        account.setPhoneToekn(token);
        save(context, account, file);
    }

    public static void saveLoginAccount(Context context, String userName, String password, String file) {
        // Same save with an empty token.
        saveLoginAccount(context, userName, password, "", file);
    }

    public static void saveAccount(Account account, String file) {
        // Writes through CSGameSDK.mContext rather than a caller's context.
        save(CSGameSDK.mContext, account, file);
    }

    private static synchronized void save(Context context, Account account, String file) {
        // Loaded fresh each time; an unreadable list reads as empty and is replaced by just this
        // account.
        List<Account> accounts = getAllAccount(file);
        for (Iterator<Account> it = accounts.iterator(); it.hasNext(); ) {
            // Removes every entry with this name, whatever its game, so one entry per name
            // remains: saving a into [b, a] gives [a, b].
            if (it.next().getUserName().equals(account.getUserName())) {
                it.remove();
            }
        }
        // The latest-first order is what getLastAccountFormGameid relies on.
        accounts.add(0, account);
        SharedPreferenceUtil.savePreference(context, file, JSON.toJSONString(accounts));
    }

    /**
     * A new password for the saved logins of that name.
     */
    public static synchronized void updateLoginAccount(String userName, String password, String file) {
        List<Account> accounts = getAllAccount(file);
        // Every entry with that name changes; order, game ids and other fields stay as they were.
        for (Account account : accounts) {
            if (account.getUserName().equals(userName)) {
                account.setPassword(password);
            }
        }
        SharedPreferenceUtil.savePreference(CSGameSDK.mContext, file, JSON.toJSONString(accounts));
    }

    /**
     * The latest saved login of this game, or null.
     */
    public static Account getLastAccountFormGameid(String file) {
        String gameId = CSGameSDK.mGameParams == null ? "" : CSGameSDK.mGameParams.getGameId();
        // The first match in the latest-first list is this game's most recent login. A name last
        // saved under another game no longer matches, because save replaced its entry.
        for (Account account : getAllAccount(file)) {
            if (gameId.equals(account.getGameid())) {
                return account;
            }
        }
        return null;
    }

    /**
     * The saved logins, latest first (none when the file is empty or unreadable).
     */
    public static List<Account> getAllAccount(String file) {
        String content = (String) SharedPreferenceUtil.getPreference(CSGameSDK.mContext, file, "");
        try {
            if (!TextUtils.isEmpty(content)) {
                // Copied into an ArrayList so save can remove and insert at 0 whatever list type
                // parseArray returns.
                return new ArrayList<>(JSON.parseArray(content, Account.class));
            }
        } catch (Exception e) {
            // Parse failures are logged and read as an empty list.
            Logger.e("CommonUtil", "accounts " + file + ": " + e);
        }
        return new ArrayList<>();
    }

    /**
     * A password field takes at most 20 characters and no spaces.
     */
    public void addPasswordFilters(EditText editText) {
        // The 20-character LengthFilter comes first; the second filter then strips whitespace from
        // what is typed or pasted.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20), (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                if (!Character.isWhitespace(source.charAt(i))) {
                    kept.append(source.charAt(i));
                }
            }
            // Returning null accepts the input unchanged when nothing was removed; otherwise only
            // the kept characters are inserted, so pasting "ab c" inserts "abc".
            return kept.length() == end - start ? null : kept;
        }});
    }
}
