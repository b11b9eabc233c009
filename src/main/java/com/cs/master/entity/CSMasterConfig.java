/*
 * Holds a single boolean option for SDK start-up; it defaults to true, so a config the game never
 * changes leaves runtime permission requests on.
 */
package com.cs.master.entity;

/**
 * Options the game passes to CSMasterBaseSDK.initApplication.
 */
public class CSMasterConfig {
    /** false: the SDK asks for no runtime permission (CSPermissionUtil.isOpenAccredit). */
    private boolean openAccredit = true;

    public boolean isOpenAccredit() {
        return openAccredit;
    }

    public void setOpenAccredit(boolean openAccredit) {
        this.openAccredit = openAccredit;
    }

    @Override
    public String toString() {
        return "CSMasterConfig{openAccredit=" + openAccredit + "}";
    }
}
