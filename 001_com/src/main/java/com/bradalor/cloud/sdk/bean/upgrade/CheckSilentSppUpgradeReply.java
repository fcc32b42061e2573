/*
 * Same shape as ReplyInfo: only the inherited code, error and description hold data.
 */
package com.bradalor.cloud.sdk.bean.upgrade;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;

/**
 * Reply of upgrade/check_silent_app_upgrade.
 */
public class CheckSilentSppUpgradeReply extends ReplyInfo {

    private static final long serialVersionUID = 1L;

}
