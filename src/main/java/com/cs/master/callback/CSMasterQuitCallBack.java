/*
 * Two outcomes with no arguments: the user quits or cancels.
 */
package com.cs.master.callback;

public interface CSMasterQuitCallBack {
    void quit();

    void cancel();
}
