/*
 * Called with a single flag about the permission request.
 */
package com.cs.master.callback;

public interface CSMasterPermissionCallBack {
    void requestPerMissionConfig(boolean requested);
}
