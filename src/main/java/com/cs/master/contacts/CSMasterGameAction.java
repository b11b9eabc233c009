/*
 * Five fixed role events; the order of the constants sets their ordinal values.
 */
package com.cs.master.contacts;

/**
 * Role events a game reports through CSMasterBaseSDK.submitUserInfo.
 */
public enum CSMasterGameAction {
    ENTER_SERVER, LEVEL_UP, CREATE_ROLE, LOGIN, ROLE_LOGOUT
}
