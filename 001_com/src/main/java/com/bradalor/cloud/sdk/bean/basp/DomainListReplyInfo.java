/*
 * Holds a map from string keys to string lists under the inherited reply fields. The field is
 * typed as HashMap, so the setter accepts only a HashMap or a subclass of it.
 */
package com.bradalor.cloud.sdk.bean.basp;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import java.util.HashMap;
import java.util.List;

public class DomainListReplyInfo extends ReplyInfo {

    private static final long serialVersionUID = 1L;

    private HashMap<String, List<String>> domainMap;

    public HashMap<String, List<String>> getDomainMap() {
        return domainMap;
    }

    public void setDomainMap(HashMap<String, List<String>> domainMap) {
        this.domainMap = domainMap;
    }

}
