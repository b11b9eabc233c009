/*
 * Hands RSA encryption of request text to the master SDK's CSRsaTool and returns its result
 * unchanged.
 */
package com.cs.csgamesdk.util;

import com.cs.master.utils.decrypt.CSRsaTool;

/**
 * RSA with the server's public key for the login and register bodies: the same key and blocks as
 * the master SDK's CSRsaTool.
 */
public class RsaTool {

    public static String encrypt(String plainText) {
        return CSRsaTool.encrypt(plainText);
    }
}
