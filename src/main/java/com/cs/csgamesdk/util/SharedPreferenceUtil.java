/*
 * Stores and reads typed key-value settings either through MMKVUtil or in the private
 * SharedPreferences file "cs_preference_file", chosen at each call by the static useMMKV flag.
 * Writes to that file run on one background thread in the order they were submitted, while reads,
 * contains and remove run on the calling thread. Integers, longs, floats, booleans and strings go
 * into the native typed slots. Other Serializable values are Java-serialized and kept as Base64
 * text, and getPreference picks the slot from the type of its default value. The protocol-check
 * helpers wrap one fixed key on top of the same switch.
 */
package com.cs.csgamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * @ClassName: SharedPreferenceUtil
 * @Description: (基于SharedPerferences 的一个偏好设置保存的工具类)
 */
public class SharedPreferenceUtil {

    /**
     * Read at every call, so changing it at runtime sends later reads and writes to the other
     * store without copying the data already stored; the four-argument save ignores it for its
     * first write.
     */
    public static boolean useMMKV=true;
    /** One worker thread for the "cs_preference_file" saves, so they are stored in the order made. */
    private static final Executor WRITER = Executors.newSingleThreadExecutor();
    /**
     * 保存值到SharedPreferences
     *
     * @param context 上下文
     * @param key     键
     * @param value   值
     */
    public static void savePreference(Context context,String key, Object value,boolean isDoubleType) {
        // Runs on the worker thread, so the call returns before anything is stored, and a read
        // made right after may still see the old value. This overload always writes
        // "cs_preference_file" whatever useMMKV says. With isDoubleType set, the value is then
        // also handed to the three-argument save, which goes to MMKVUtil when useMMKV is true.
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                try {
                    // A null value stores nothing and also skips the second save, because the
                    // return leaves run() early.
                    if (value == null) {    // 如果保存的值为 null 则直接返回
                        return;
                    }
                    // 得到SharedPreferences
                    SharedPreferences preferences = context.getSharedPreferences("cs_preference_file", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    // The first matching type wins; String is tested before Serializable, so text
                    // is stored as a plain string rather than serialized.
                    if (value instanceof Integer) {
                        editor.putInt(key, (Integer) value);
                    } else if (value instanceof Long) {
                        editor.putLong(key, (Long) value);
                    } else if (value instanceof Float) {
                        editor.putFloat(key, (Float) value);
                    } else if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) value);
                    } else if (value instanceof String) {
                        editor.putString(key, String.valueOf(value));
                    } else if (value instanceof Serializable) {
                        try {
                /* 对象ByteArrayOutputStream流 */
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            ObjectOutputStream oos = new ObjectOutputStream(baos);
                            oos.writeObject(value);

                            // getPreference turns this Base64 text back into an object only when
                            // it is given a non-String Serializable default.
                            String string64 = new String(Base64.encode(baos.toByteArray()));
                            System.out.println("SharedPreferenceUtil  key:"+key+" , string64:"+string64);
                            editor.putString(key, string64);
                        } catch (IOException e) {
                            // On a serialization error nothing is put for the key, but the commit
                            // below still runs.
                            e.printStackTrace();
                        }
                    } else {
                        // This exception is caught by the outer catch, so a non-Serializable value
                        // stores nothing and gets no second save.
                        throw new IllegalArgumentException("不能存储这种类型");
                    }
                    // commit writes synchronously on this worker thread, so the file is up to date
                    // before the second save starts.
                    editor.commit();
                    if(isDoubleType){
                        // This runs on the worker thread: with useMMKV false it queues another
                        // write of the same key to the same file behind the current task; with
                        // useMMKV true the value also goes to MMKVUtil.
                        savePreference(context,key, value);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        WRITER.execute(runnable);
    }


    /**
     * 保存值到SharedPreferences(不是双存)
     *
     * @param context 上下文
     * @param key     键
     * @param value   值
     */
    public static void savePreference(Context context,String key, Object value) {
        // With useMMKV true the call goes straight to MMKVUtil on the calling thread; otherwise
        // the write is queued on WRITER like the four-argument form, without the second save.
        if(useMMKV) {
            MMKVUtil.savePreference(context, key, value);
        }else{
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (value == null) {    // 如果保存的值为 null 则直接返回
                        return;
                    }
                    // 得到SharedPreferences
                    SharedPreferences preferences = context.getSharedPreferences("cs_preference_file", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    if (value instanceof Integer) {
                        editor.putInt(key, (Integer) value);
                    } else if (value instanceof Long) {
                        editor.putLong(key, (Long) value);
                    } else if (value instanceof Float) {
                        editor.putFloat(key, (Float) value);
                    } else if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) value);
                    } else if (value instanceof String) {
                        editor.putString(key, String.valueOf(value));
                    } else if (value instanceof Serializable) {
                        try {

                /* 对象ByteArrayOutputStream流 */
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            ObjectOutputStream oos = new ObjectOutputStream(baos);
                            oos.writeObject(value);

                            String string64 = new String(Base64.encode(baos.toByteArray()));
                            System.out.println("SharedPreferenceUtil  key:"+key+" , string64:"+string64);
                            editor.putString(key, string64);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        throw new IllegalArgumentException("不能存储这种类型");
                    }
                    editor.commit();
                }
            };
            WRITER.execute(runnable);
        }
    }

    /**
     * 从SharedPreferences中取值
     *
     * @param context      上下文
     * @param key          键
     * @param defaultValue 默认值
     * @return
     */
    public static Object getPreference(Context context,String key, Object defaultValue) {
        if(useMMKV){
            return MMKVUtil.getPreference(context,key,defaultValue);
        }else{
            SharedPreferences preferences = context.getSharedPreferences("cs_preference_file", Context.MODE_PRIVATE);

            // The default decides both the typed getter and the returned type, and the stored slot
            // must hold that same type. For example, a default of 0 reads with getInt and returns
            // an Integer, while a null default matches no branch and reaches the exception at the
            // end.
            if (defaultValue instanceof Integer) {
                return preferences.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Long) {
                return preferences.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                return preferences.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return preferences.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof String) {
                return preferences.getString(key, String.valueOf(defaultValue));
            } else if (defaultValue instanceof Serializable) {
                try {
                    String base64 = preferences.getString(key, "");
                    // An absent key and an empty stored string both return the default.
                    if (base64.equals("")) {
                        return defaultValue;
                    }
                    byte[] base64Bytes = Base64.decode(base64);
                    ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    return ois.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A decode or deserialization failure returns null, not the default.
                return null;
            }
            throw new IllegalArgumentException("不能得到这种类型");
        }
    }

    /**
     * 此项是否存在
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean contains(Context context,String key) {
        if(useMMKV) {
            return MMKVUtil.contains(context,key);
        }else {
            // 得到SharedPreferences
            SharedPreferences preferences = context.getSharedPreferences("cs_preference_file", Context.MODE_PRIVATE);
            return preferences.contains(key);
        }
    }

    /**
     * 删除SharedPreferences里指定key对应的键值。
     *
     * @param context
     * @param key
     */
    public static void remove(Context context,final String key) {
        if(useMMKV){
            MMKVUtil.remove(context,key);
        }else {
            // 得到SharedPreferences
            SharedPreferences preferences = context.getSharedPreferences("cs_preference_file", Context.MODE_PRIVATE);
            if (false == preferences.contains(key)) {
                //如果该“key”不存在，则不操作。
                return;
            }
            SharedPreferences.Editor e = preferences.edit();
            e.remove(key);
            // A save queued on WRITER before this call can still run afterwards and put the key
            // back.
            e.apply();
        }
    }
    public static void storeProtocolState(Context context,boolean checkState){
        if(useMMKV){
            MMKVUtil.storeProtocolState(context,checkState);
        }else {
            // Goes through the three-argument save, so the flag is written on the worker thread,
            // and getProtocolState called right after may still see the old value.
            savePreference(context, "protocol_check_state", checkState);
        }
    }
    public static boolean getProtocolState(Context context){
        if(useMMKV){
            return (boolean) MMKVUtil.getPreference(context,"protocol_check_state",false);
        }else {
            // A default of false makes getPreference use getBoolean, so an absent key reads as
            // false.
            return (boolean) getPreference(context, "protocol_check_state", false);
        }
    }

}//end SharedPreferenceUtil
