/*
 * Holds one shared device descriptor: an id, a manufacturer-model string, the OS name and the OS
 * version, all read through DeviceUtil. getInstance creates the shared object with only a context.
 * The other fields stay null until buildDeviceInfo runs, so it must be called before the getters
 * or toString. buildDeviceInfo falls back from the IMEI to a device UUID. It also strips
 * whitespace from the manufacturer and model and URL-encodes them.
 */
package com.cs.master.entity;

import android.content.Context;
import android.text.TextUtils;

import com.cs.master.utils.DeviceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CSMasterDeviceInfo {
  private Context context;
  private static Object[] lock = new Object[0];
  private String deviceId;
  private String device;
  private String os;
  private String osVersion;

  private static CSMasterDeviceInfo deviceInfo;

  public static CSMasterDeviceInfo getInstance(Context context) {
    // Once an instance exists, later calls return it and ignore their context argument.
    if (deviceInfo == null) {
      synchronized (lock) {
        deviceInfo = new CSMasterDeviceInfo(context);
      }
    }
    return deviceInfo;
  }

  private CSMasterDeviceInfo(Context context) {
    this.context = context;
  }

  public CSMasterDeviceInfo buildDeviceInfo() {

    this.deviceId = DeviceUtil.getIMEI(context);
    if(TextUtils.isEmpty(this.deviceId)){
      this.deviceId = DeviceUtil.getDeviceUUID(context);
    }
    String mobileManufacturer = DeviceUtil.getMobileManufacturer();
    String mobileModel = DeviceUtil.getMobileModel();
    // Joins the two cleaned parts with a hyphen, e.g. "Foo Bar" and "X 2" become "FooBar-X2".
    this.device = cleanAndEncode(mobileManufacturer) + "-" + cleanAndEncode(mobileModel);
    this.os = "android";
    this.osVersion = DeviceUtil.getSystemVersionRelease();
    // Returns the static instance rather than this; they are the same object whenever the instance
    // came from getInstance.
    return deviceInfo;
  }

  @Override
  public String toString() {
    StringBuilder deviceInfo = new StringBuilder();
    deviceInfo.append("deviceId:").append(deviceId);
    deviceInfo.append("\n").append("device:").append(device);
    deviceInfo.append("\n").append("os:").append(os);
    deviceInfo.append("\n").append("osVersion:").append(osVersion);
    return deviceInfo.toString();
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getDevice() {
    return device;
  }

  public String getOs() {
    return os;
  }

  public String getOsVersion() {
    return osVersion;
  }

  /**
   * Removes tabs, line breaks and spaces, then URL-encodes the result as UTF-8. An empty item
   * yields "unknown".
   */
  private String cleanAndEncode(String item) {
    String fallback = "unknown";
    String cleaned = item.replaceAll("\\\\s*|\\t|\\r|\\n", "");
    cleaned = cleaned.replaceAll(" ", "");
    String encoded = "unknown";
    try {
      // If UTF-8 encoding is rejected, the exception is swallowed and "unknown" is returned.
      encoded = URLEncoder.encode(cleaned, "utf-8");
    } catch (UnsupportedEncodingException e) {
    }
    return !TextUtils.isEmpty(item) ? encoded : fallback;
  }
}
