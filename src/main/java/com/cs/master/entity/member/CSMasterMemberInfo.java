package com.cs.master.entity.member;

/**
 * Member rights of the logged-in user; CSMasterBaseSDK.onGetMemberInfo has none to give.
 */
public class CSMasterMemberInfo {
}
