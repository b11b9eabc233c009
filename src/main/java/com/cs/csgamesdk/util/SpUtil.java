/*
 * Small persistence helpers: a role-data object kept only in a static field, plus string values in
 * three separate private SharedPreferences files for the Facebook user id, the e-mail address and
 * pay data.
 */
package com.cs.csgamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.csgamesdk.entity.Entrydata;

public class SpUtil {

    public static Entrydata entrydata;


    /**
     * 数据保存保存
     * @param context
     * @param data
     */
    public static void setRoleInfo(Context context,Entrydata data){
        // Only the in-memory reference is set and context is unused, so the data is gone when the
        // process ends, and getEntrydata returns null until this is called.
        entrydata = data;
    }
    public static Entrydata getEntrydata(){return entrydata ;}


    public final static String FACEBOOK_INFO = "facebook_info";
    public final static String FACEBOOK_USER_ID = "facebook_user_id";
    /**
     * 获取本地保存的fb用户id
     * @param context
     * @return
     */
    public static String getFacebookId(Context context){
        SharedPreferences sp = context.getSharedPreferences(FACEBOOK_INFO, Context.MODE_PRIVATE);
        // An id that was never saved reads as an empty string.
        return sp.getString(FACEBOOK_USER_ID, "");
    }

    /**
     * 设置本地保存的fb用户id
     * @param context
     * @param facebookId
     */
    public static void setFacebookId(Context context,String facebookId){
        SharedPreferences sp = context.getSharedPreferences(FACEBOOK_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(FACEBOOK_USER_ID, facebookId);
        edit.commit();
    }

    public final static String E_MAIL = "e_mail";
    public final static String EMAIL_ID = "email_id";
    /**
     * 获取本地保存的邮箱
     * @param context
     * @return
     */
    public static String getEmail(Context context){
        // The file is named by EMAIL_ID and the key by E_MAIL, the reverse of the Facebook pair;
        // the getter and setter use the same pairing, so they agree.
        SharedPreferences sp = context.getSharedPreferences(EMAIL_ID, Context.MODE_PRIVATE);
        return sp. getString(E_MAIL, "");
    }

    /**
     * 设置本地保存的邮箱
     * @param context
     * @param email
     */
    public static void setEmail(Context context,String email){
        SharedPreferences sp = context.getSharedPreferences(EMAIL_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(E_MAIL, email);
        edit.commit();
    }

    /**
     * 存储支付相关数据
     */

    public final static String PAY = "pay";
    /**
     * All keys share the "pay" file; commit writes synchronously on the calling thread, and
     * getData returns an empty string for a key never set.
     */
    public static void setData(Context context, String key, String value){
        //步骤1：创建一个SharedPreferences对象
        SharedPreferences sharedPreferences= context.getSharedPreferences(PAY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =sharedPreferences.edit();
        //步骤2： 实例化SharedPreferences.Editor对象
        //步骤3：将获取过来的值放入文件
        editor.putString(key, value);
        //步骤4：提交
        editor.commit();

    }
    public static String getData(Context context,String key){
        SharedPreferences sharedPreferences= context.getSharedPreferences(PAY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }


    /**
     * wx 支付保存的文件名
     */
     public final static  String WX_PAY = "wx_pay";

}
