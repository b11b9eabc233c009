/*
 * Fixed permission arrays, grouped so a caller can request storage or phone-state access in one
 * call.
 */
package com.cs.master.utils;

import android.Manifest;

/**
 * 权限组
 */
public class CSPermissionGroup {
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};
}
