/*
 * Parses the strategy JSON once into fixed flags, a tag set, an ext map and up to three per-type
 * sections, so callers never touch JSON. Absent keys fall back to org.json defaults: false for the
 * flags, empty for tags and ext, and null for a type section that is missing or not an object.
 * Callers must check for that null before use.
 */
package com.ju.lib.datareport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The report server's strategy for one app key, as StrategyHelper receives it:
 * {"compress":bool, "encrypt":bool, "tags":[event codes to report], "ext":{name:value},
 * "exception"|"debug"|"business":{"url":upload url, "duration":seconds a batch may wait,
 * "fileSize":events per batch, "status":whether the type is reported}}.
 */
public class Strategy {

    private final boolean mCompress;
    private final boolean mEncrypt;
    /**
     * A set, so a code listed twice in tags is kept once and lookup by event code takes constant
     * time.
     */
    private final Set<String> mTags = new HashSet<>();
    private final Map<String, String> mExt = new HashMap<>();
    private final TypeStrategy mException;
    private final TypeStrategy mDebug;
    private final TypeStrategy mBusiness;

    /**
     * Throws JSONException when the text is not a JSON object; StrategyHelper.parse turns that
     * into a null strategy.
     */
    Strategy(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        mCompress = jo.optBoolean("compress");
        mEncrypt = jo.optBoolean("encrypt");
        JSONArray tags = jo.optJSONArray("tags");
        // The null check in the loop condition makes a missing or non-array tags key give an empty
        // set instead of failing.
        for (int i = 0; tags != null && i < tags.length(); i++) {
            mTags.add(tags.getString(i));
        }
        JSONObject ext = jo.optJSONObject("ext");
        if (ext != null) {
            for (Iterator<String> it = ext.keys(); it.hasNext(); ) {
                String key = it.next();
                mExt.put(key, ext.getString(key));
            }
        }
        // Each section is parsed on its own, so {"debug":{...}} alone leaves the exception and
        // business strategies null.
        mException = TypeStrategy.of(jo.optJSONObject("exception"));
        mDebug = TypeStrategy.of(jo.optJSONObject("debug"));
        mBusiness = TypeStrategy.of(jo.optJSONObject("business"));
    }

    public boolean isCompress() {
        return mCompress;
    }

    public boolean isEncrypt() {
        return mEncrypt;
    }

    public TypeStrategy getExceptionStrategy() {
        return mException;
    }

    public TypeStrategy getDebugStrategy() {
        return mDebug;
    }

    public TypeStrategy getBusinessStrategy() {
        return mBusiness;
    }

    /**
     * Returns the set held by this strategy itself, so a caller that changes it changes what later
     * calls see.
     */
    public Set<String> getTags() {
        return mTags;
    }

    public Map<String, String> getExt() {
        return mExt;
    }

    public static class TypeStrategy {

        private final String mUrl;
        private final int mDuration;
        private final int mFileSize;
        private final boolean mStatus;

        private TypeStrategy(JSONObject jo) {
            // The null default keeps a missing url apart from an empty one. optInt gives 0 and
            // optBoolean false for absent keys, and optInt also accepts a numeric string, so "30"
            // reads as 30.
            mUrl = jo.optString("url", null);
            mDuration = jo.optInt("duration");
            mFileSize = jo.optInt("fileSize");
            mStatus = jo.optBoolean("status");
        }

        /**
         * Gives null for a missing section rather than a TypeStrategy filled with defaults.
         */
        static TypeStrategy of(JSONObject jo) {
            return jo == null ? null : new TypeStrategy(jo);
        }

        public String getUrl() {
            return mUrl;
        }

        /**
         * Seconds the oldest stored event may wait before its batch is sent.
         */
        public int getDuration() {
            return mDuration;
        }

        public int getFileSize() {
            return mFileSize;
        }

        public boolean isStatus() {
            return mStatus;
        }

        @Override
        public String toString() {
            return "TypeStrategy{url=" + mUrl + ", duration=" + mDuration + ", fileSize=" + mFileSize + ", status=" + mStatus + "}";
        }
    }
}
