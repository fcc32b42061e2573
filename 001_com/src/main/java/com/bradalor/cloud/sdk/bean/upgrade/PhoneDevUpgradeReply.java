/*
 * Carries just the inherited reply code, error and description; it declares no other fields.
 */
package com.bradalor.cloud.sdk.bean.upgrade;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;

/**
 * Reply of upgrade/detect_version.
 */
public class PhoneDevUpgradeReply extends ReplyInfo {

    private static final long serialVersionUID = 1L;

}
