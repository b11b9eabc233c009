/*
 * A static wrapper that forwards the text to MD5.getMD5 and returns that result.
 */
package com.cs.master.utils.decrypt;

import com.cs.master.utils.MD5;

/**
 * MD5 as 32 lowercase hex characters.
 */
public class MD5Util {

    public static String MD5Encode(String text) {
        return MD5.getMD5(text);
    }
}
