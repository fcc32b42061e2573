/*
 * Wraps a list of Callcenter entries under the inherited reply fields. The setter keeps the given
 * list reference, and the getter returns null if no list was set.
 */
package com.bradalor.cloud.sdk.bean.basp;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import java.util.List;

public class CallCenterReplyInfo extends ReplyInfo {

    private static final long serialVersionUID = 1L;

    private List<Callcenter> callcenterlist;

    public List<Callcenter> getCallcenterlist() {
        return callcenterlist;
    }

    public void setCallcenterlist(List<Callcenter> callcenterlist) {
        this.callcenterlist = callcenterlist;
    }

}
