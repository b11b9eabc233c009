/*
 * A single flag that says whether an update was found.
 */
package com.cs.master.callback;

public interface CSMasterUpdateCallback {
    void checkFinish(boolean hasUpdate);
}
