/*
 * Holds the trace rules parsed from the rule file and decides, for each check type, whether a
 * DebugTrace matches them. getDebugTracePreInfo returns null when there is no match. On a match it
 * returns a prefix string, which the caller writes in front of the saved trace. The prefix is
 * empty for URL, body and code checks, and describes the problems for the param check. URL and
 * status-code checks test exact list membership, body checks search for key/value text, and param
 * checks report missing rule keys and keys that repeat when compared case-insensitively. The rule
 * fields start null, and a null rule set makes its check fail.
 */
package com.ju.lib.datacommunication.network.http.debug;

import android.text.TextUtils;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DebugConfig {
    /**
     * Parameter names that must be present with a non-empty value in a request's params.
     */
    List<String> paramRules;
    /**
     * Maps a key to its expected value; a body matches when any pair appears as JSON or XML text.
     */
    Map<String, String> respRules;
    /**
     * Status codes that mark a response for tracing, compared with contains against the boxed
     * code.
     */
    List<Integer> statusCodeRules;
    /**
     * URLs to trace; only exact full-string equality counts.
     */
    List<String> urlRules;


    /**
     * 获取 debug 的预信息
     *      1、符合规则，则返回 “" 空串，
     *      2、如果不符合规则，不是 debug 数据，则返回 null
     * @param trace 要验证的数据体
     * @return 返回 null 则表示不符合规则，反之则符合规则
     */
    String getDebugTracePreInfo(DebugCheckType checkType, DebugTrace trace) {
        boolean pass = false;

        switch (checkType) {
            case Url:
                pass = isValidUrl(trace.url);
                break;
            case Param:
                // The param check returns its own report directly: null when nothing is wrong,
                // otherwise the problem text.
                return getValidParamsPreInfo(trace.requestParams);
            case RespBody:
                pass = isValidBody(trace.respBody);
                break;
                case RespCode:
                    pass = isValidStatusCode(trace.respCode);
                    break;
            default:
                break;
        }

        // A match on the other checks needs no extra text, so it yields the empty prefix rather
        // than null.
        if(pass) {
            return "";
        } else {
            return null;
        }
    }

    private boolean isValidUrl(String url) {
        return urlRules != null && urlRules.contains(url);
    }

    private boolean isValidStatusCode(int statusCode) {
        return statusCodeRules != null && statusCodeRules.contains(statusCode);
    }


    /**
     * 校验参数数据是否有异常
     *      1、是否有 null 参数
     *      2、是否有重复参数
     */
    private String getValidParamsPreInfo(Map<String, String> map) {

        boolean hasDuplicate = false;
        StringBuilder sb;
        // Without params or rules there is nothing to check, and null means the trace is not
        // saved.
        if (map == null || paramRules == null) {
            HttpLog.w("DebugHelper", " map is null. ");
            return null;
        } else {
            sb = new StringBuilder();
            // Lists each rule key whose value is missing or empty; for example, rules [uid, token]
            // with only uid set give "token, are null; ".
            for (String rule : paramRules) {
                if (TextUtils.isEmpty(map.get(rule))) {
                    sb.append(rule).append(",");
                }
            }
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append(" are null; \n");
            }

            // Keys are compared lower-cased. A map holds each exact key only once, so only keys
            // that differ in case, such as Token and token, are reported, and the one reported is
            // whichever comes second in iteration order.
            Set<String> paramsSet = new HashSet<>();
            for(String key : map.keySet()) {
                if(TextUtils.isEmpty(key)) {
                    continue;
                }
                if(paramsSet.contains(key.toLowerCase())) {
                    sb.append(key).append(",");
                    hasDuplicate = true;
                } else {
                    paramsSet.add(key.toLowerCase());
                }
            }
            if (hasDuplicate) {
                sb.append(" are duplicate ").append("\n");
            }

            // An empty report means every check passed, so null is returned and the trace is
            // skipped.
            if(!TextUtils.isEmpty(sb.toString())) {
                return sb.toString();
            } else {
                return null;
            }
        }
    }


    /**
     * 根据 rule 校验规则判断是否是 trace 数据
     */
    private boolean isValidBody(String body) {
        // If either the body or the rules are null, there is no match. The first rule whose
        // pattern is a substring wins. For example, rule code=500 matches "code":500, "code":"500
        // or <code>500</, and rule code=50 would also match "code":500.
        if(body != null && respRules != null){
            HttpLog.i("DebugHelper", " body: " + body);
            for(Map.Entry<String, String> entry : respRules.entrySet()) {
                // 应对 json 的场景
                String checkContains = "\"" + entry.getKey() + "\":" + entry.getValue();
                // 应对 json 的场景
                String checkContainsStr = "\"" + entry.getKey() + "\":\"" + entry.getValue();
                // 应对 xml 的场景
                String checkXmlContains = "<" + entry.getKey() + ">" + entry.getValue() + "</";
                if(body.contains(checkContains) || body.contains(checkContainsStr) || body.contains(checkXmlContains)) {
                    return true;
                }
            }

        }

        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("paramRules: ").append(paramRules).append("\n")
                .append("respRules: ").append(respRules).append("\n")
                .append("statusCodeRules: ").append(statusCodeRules).append("\n")
                .append("urlRules: ").append(urlRules).append("\n");
        return sb.toString();
    }
}
