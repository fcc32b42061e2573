/*
 * Adds no fields, so it carries only the inherited reply code, error and description.
 */
package com.bradalor.cloud.sdk.bean.upgrade;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;

/**
 * Reply of upgrade/check_app_diff_version.
 */
public class AppDiffUpgradeReply extends ReplyInfo {

    private static final long serialVersionUID = 1L;

}
