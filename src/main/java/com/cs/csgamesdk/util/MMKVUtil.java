/*
 * Wraps one shared default MMKV store behind static helpers that save and read values by key. init
 * must run first. It sets the shared kv field. On the first run only, it copies the old "myData"
 * SharedPreferences into the store, clears them and sets the "sharedData2mmkv" flag so the copy is
 * not repeated. savePreference picks the MMKV encode overload from the runtime type of the value
 * and turns other Serializable objects into a Base64 string of their Java serialization.
 * getPreference reverses this by picking the decode call from the type of the default value. The
 * typed encode/decode helpers call the store directly.
 */
package com.cs.csgamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mmkv.MMKV;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

public class MMKVUtil {
    private static final String TAG = MMKVUtil.class.getSimpleName();
    /**
     * Shared by every static method and null until init. savePreference and getPreference return
     * early while it is null. The direct helpers below have no such check, so init must come
     * before them.
     */
    private static MMKV kv;

    /** 初始化MMKV，需要先初始化后才能使用 */
    public static void init(Context context) {
        MMKV.initialize(context);
        kv = MMKV.defaultMMKV();

        //如果是第一次初始化mmkv，则将原来sharedPreferences中的数据导入到mmkv中
        boolean migration = (boolean) getPreference(context,"sharedData2mmkv",false);
        if (!migration){
            //旧的myData中的数据导入到默认的mmkv(kv)中，之后清空旧数据
            SharedPreferences oldPreferences = context.getSharedPreferences("myData", Context.MODE_PRIVATE);
            kv.importFromSharedPreferences(oldPreferences);
            // commit() clears the old file synchronously, so it is emptied before the migration
            // flag is written.
            oldPreferences.edit().clear().commit();
            // Once this is stored, later init calls read true and skip the import.
            savePreference(context,"sharedData2mmkv",true);
        }
    }

    /**
     * @param value  支持基本类型、byte[]和Serializable类型数据存储，其他类型以toString保存
     */
    public static void savePreference(Context context, String key, Object value) {
        if (kv==null){
            Log.e(TAG,"MMKVUtil 尚未初始化，请先初始化化后再使用");
            return;
        }

        if (TextUtils.isEmpty(key)){
            Log.e(TAG,"key is null");
            return;
        }

        if (value == null){
            Log.e(TAG,"value is null");
            return;
        }

        // Order matters here. String, the boxed number and Boolean wrappers and byte[] are also
        // Serializable. Checking them first keeps them in native MMKV form instead of serialized
        // Base64 text.
        if (value instanceof String) {
            kv.encode(key, (String) value);
        }else if(value instanceof Integer){
            kv.encode(key,(int)value);
        }else if(value instanceof Boolean){
            kv.encode(key,(boolean)value);
        }else if(value instanceof Float){
            kv.encode(key,(float)value);
        }else if(value instanceof Long){
            kv.encode(key,(long)value);
        }else if(value instanceof Double){
            kv.encode(key,(double)value);
        }else if(value instanceof byte[]){
            kv.encode(key,(byte[])value);
        }else if(value instanceof Serializable){
            //将实现了Serializable接口的对象转成Base64字符串进行存储
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(value);
                // The serialized bytes become a string so they can be kept with encode(String,
                // String). getPreference reads the same key with decodeString and decodes it back.
                String string64 = new String(Base64.encode(baos.toByteArray()));
                System.out.println(TAG + " key:"+key+" , string64:"+ string64);
                kv.encode(key,string64);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG,"  保存 "+key+" 的数据出错了： " +e.getMessage());
            }
        }else{
            //不是上面已经支持的类型，就直接toString保存
            kv.encode(key, value.toString());
        }
    }

    /**
     * 注意基本类型读取的key值不能写成旧版本中new 的数据作为默认值，要用保存数据的时候的类型作为默认值（特别注意float/double），否者读取不出数据
     * @param defaultObject Set<String>、Parcelable和byte[]类型的数据不在这里读取
     */
    public static Object getPreference(Context context, String key, Object defaultObject){
        if (kv==null){
            Log.e(TAG,"MMKVUtil 尚未初始化，请先初始化化后再使用");
            return defaultObject;
        }

        if (TextUtils.isEmpty(key)){
            Log.e(TAG,"key is null");
            return defaultObject;
        }

        // The runtime type of the default picks the decoder. For example, getPreference(ctx, "k",
        // 0L) calls decodeLong even if "k" was saved as an int. A null default matches no branch
        // and reaches the IllegalArgumentException.
        if (defaultObject instanceof Integer) {
            return kv.decodeInt(key, (int) defaultObject);
        }else if(defaultObject instanceof Long){
            return kv.decodeLong(key, (long) defaultObject);
        } else if (defaultObject instanceof Float){
            return kv.decodeFloat(key, (float) defaultObject);
        } else if (defaultObject instanceof Double){
            return kv.decodeDouble(key, (double) defaultObject);
        }else if(defaultObject instanceof Boolean){
            return(kv.decodeBool(key, (boolean) defaultObject));
        }else if(defaultObject instanceof String){
            return kv.decodeString(key,String.valueOf(defaultObject));
        }else if(defaultObject instanceof Serializable){
            Object object = null;
            try {
                String string64 = kv.decodeString(key,"");
                // An absent key decodes to the empty string, so the caller's default is returned
                // without trying to deserialize nothing.
                if (string64.equals("")){
                    return defaultObject;
                }
                byte[] base64Bytes = Base64.decode(string64);
                ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                object = ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If Base64 decoding or readObject throws, object is still null, so null is returned
            // rather than defaultObject.
            return object;
        }else{
            throw new IllegalArgumentException("不能得到这种类型");
        }
    }

    public static boolean contains(Context context, String key) {
        return kv.contains(key);
    }

    public static void remove(Context context, String key) {
        if (contains(context, key)) {
            kv.remove(key);
        }
    }

    public static void storeProtocolState(Context context, boolean isChecked) {
        savePreference(context, "protocol_check_state", isChecked);
    }

    public static boolean getProtocolState(Context context) {
       // The false default selects decodeBool, and the cast unboxes the returned Boolean.
       return (boolean)getPreference(context, "protocol_check_state", false);
    }


    public static void encodeSet(String key, Set<String> sets){
        kv.encode(key, sets);
    }

    public static void encodeParcelable(String key, Parcelable obj){
        kv.encode(key, obj);
    }

    public static Integer decodeInt(String key){
        return kv.decodeInt(key, 0);
    }

    public static Double decodeDouble(String key){
        return kv.decodeDouble(key, 0);
    }

    public static Long decodeLong(String key){
        return kv.decodeLong(key, 0);
    }

    public static Boolean decodeBoolean(String key){
        return kv.decodeBool(key, false);
    }

    public static Float decodeFloat(String key){
        return kv.decodeFloat(key, 0F);
    }

    public static byte[] decodeBytes(String key){
        return kv.decodeBytes(key);
    }

    public static String decodeString(String key){
        return kv.decodeString(key, "");
    }

    public static Set<String> decodeStringSet(String key){
        // A missing key gives the immutable Collections.emptySet(), so callers must copy it before
        // adding elements.
        return kv.decodeStringSet(key, Collections.emptySet());
    }

    public static <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass){
        // The class's CREATOR rebuilds the object that encodeParcelable stored.
        return kv.decodeParcelable(key, tClass);
    }

    public static void removeKey(String key){
        kv.removeValueForKey(key);
    }

    public static void clearAll(){
        kv.clearAll();
    }

}
