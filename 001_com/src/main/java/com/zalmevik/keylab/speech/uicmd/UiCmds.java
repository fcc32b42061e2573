/*
 * Matches a recognised speech title against two registries of screen command titles, local and
 * global, each keyed by the raw title with a normalised form as the value. Normalisation strips
 * every character outside Latin letters, digits, Cyrillic and the common CJK range, then transToCN
 * rewrites digits and Roman numerals through TransNumbers. doMatchWork(String, String) reads a
 * JSON command and tries local before global at each step: exact normalised value, Levenshtein
 * candidates scored by pinyin similarity, then substring containment. doMatchWork(String) uses the
 * original local list and a pinyin map. Results live in fields of one shared instance that each
 * call overwrites, so callers read the getters right after a match and before the next one.
 */
package com.zalmevik.keylab.speech.uicmd;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.BoxOfC.LevenshteinAutomaton.LevenshteinAutomaton;
import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UiCmds {
    private final String TAG = "speechtrans_UiCmds";
    /**
     * Held in a volatile field so the double-checked locking in getInstance publishes a fully
     * built object to other threads.
     */
    private static volatile UiCmds mUiCmds = null;
    /**
     * The codes getCmdType reports: 0 means the match came from mLocal, 1 from mGlobal, and -1
     * means no title match or a match on action, index or extracmd alone.
     */
    private final int CMD_LOCAL_TYPE = 0, CMD_GLOBAL_TYPE = 1, CMD_DEFAULT_TYPE = -1;
    /**
     * mMatchedCmd holds the raw key (the stored title, not its normalised value) of the last
     * match, or "" when nothing matched.
     */
    private String mAction = null, mMatchedCmd = null;
    private int mVideoIndex = -1;
    private String mExtraCmd = null;
    /**
     * A "priority" of 10 in the JSON makes doMatchWork(String, String) stop before any matching
     * and return false.
     */
    private int mPara1 = -1, mNlpPriorFlag = 0, mCmdType = CMD_DEFAULT_TYPE;
    private ConcurrentHashMap<String, String> mGlobal;
    private ConcurrentHashMap<String, String> mLocal;
    private ConcurrentHashMap<String, String> mLocalCmdData;
    public static String PROPERTY_SPEECH_DEBUG = "speech.log.switch";
    /**
     * Matches one digit at a time, so "12" yields the two matches "1" and "2".
     */
    private static final String ARABIC = "\\d";
    /**
     * Covers the Roman numerals 1 to 99, where XCIX (99) is the largest. Every part is optional,
     * so the pattern can also match an empty string, which patternCheck drops.
     */
    private static final String ROMA = "(XC|XL|L?X?X?X?)(IX|IV|V?I?I?I?)";
    // 匹配非中英俄文数字的字符 (Cyrillic kept: the app's titles are Russian)
    private static final String EXCLUDEMARK = "[^a-zA-Z0-9\\u0400-\\u04ff\\u4e00-\\u9fa5]";
    /**
     * Gates most of the debug logging. The Log.i calls, and several Log.d calls in the matching
     * code, run regardless of it.
     */
    public boolean isLogOpen = false;
    //存放所有的本地指令
    private List<String> mOriginalLocal;
    //存放拼音和指令之间的映射关系
    private ConcurrentHashMap<String, String> mLocalPy;

    /**
     * Only allocates empty concurrent maps. Because ConcurrentHashMap rejects null keys and
     * values, the writers skip null titles.
     */
    private UiCmds(Context ctx) {
        mGlobal = new ConcurrentHashMap<String, String>();
        mLocal = new ConcurrentHashMap<String, String>();
        mLocalCmdData = new ConcurrentHashMap<String, String>();
        mOriginalLocal = new ArrayList<>();
        mLocalPy = new ConcurrentHashMap<>();
    }

    /**
     * The first call builds the shared instance. Later calls return that same instance whatever
     * ctx they pass.
     */
    public static UiCmds getInstance(Context ctx) {
        if (mUiCmds == null) {
            synchronized (UiCmds.class) {
                if (mUiCmds == null) {
                    mUiCmds = new UiCmds(ctx);
                }
            }
        }
        return mUiCmds;
    }

    /**
     * Adds to mGlobal without clearing it first. Null and empty titles are skipped, a repeated
     * title overwrites its earlier normalised value, and a null list throws.
     */
    protected void writeGlobal(List<String> list) {
        String strTmp;
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            strTmp = it.next();
            if (strTmp != null && !strTmp.equals("")) {
                String title_trans = transToCN(strTmp.replaceAll(EXCLUDEMARK, ""));
                mGlobal.put(strTmp, title_trans);
            }
        }
    }

    /**
     * Returns true only when the title was already present: put returns the previous value. A
     * first add returns false, and a second add of the same title returns true.
     */
    protected boolean addGlobal(String title) {
        if (isLogOpen) {
            Log.d(TAG, "addGlobal title: " + title);
        }
        String title_trans = "";
        String old = null;
        if ((title != null && !title.equals(""))) {
            title_trans = transToCN(title.replaceAll(EXCLUDEMARK, ""));
            old = mGlobal.put(title, title_trans);
        }
        return old != null;
    }

    /**
     * A null title makes ConcurrentHashMap.remove throw.
     */
    protected boolean removeGlobal(String title) {
        if (isLogOpen) {
            Log.d(TAG, "removeGlobal start,title: " + title);
        }
        String old = mGlobal.remove(title);
        if (isLogOpen) {
            Log.d(TAG, "removeGlobal end");
        }
        return old != null;

    }

    /**
     * With a null list it clears mGlobal and returns the size after clearing, which is 0. With a
     * non-null list it only returns that list's size and leaves mGlobal unchanged.
     */
    protected int removeGlobalList(List<String> list) {
        if (isLogOpen) {
            Log.d(TAG, "removeGlobalList start");
        }
        if (list == null) {
            mGlobal.clear();
            int size = mGlobal.size();
            if (isLogOpen) {
                Log.d(TAG, "removeGlobalList,then size:" + size);
            }
            return size;
        } else {
            return list.size();
        }
    }

    /**
     * Keeps the caller's list itself; doMatchWork(String) matches its entries exactly while they
     * are still local commands (removeLocal and removeLocalList take them out of mLocal).
     * mLocal and mLocalPy are not cleared first. Empty strings are kept here, unlike writeGlobal.
     * A null list throws at size().
     */
    protected void writeLocal(List<String> list) {
        String strTmp;
        mOriginalLocal = list;
        int size = mOriginalLocal.size();
        Log.i(TAG, "writeLocal-start,size: " + size);
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            strTmp = it.next();
            if (strTmp != null) {
                String title_trans = transToCN(strTmp.replaceAll(EXCLUDEMARK, ""));
                if (isLogOpen) {
                    Log.d(TAG, "strtmp--" + strTmp + ";title_trans--" + title_trans);
                }
                mLocal.put(strTmp, title_trans);
                // Pinyin is taken from the normalised title with an empty separator, so
                // doMatchWork(String) compares one unbroken string of syllables. Characters that
                // are not Chinese stay in the string.
                String pinyinTmp = Pinyin.toPinyin(title_trans, "");
                mLocalPy.put(strTmp, pinyinTmp);
            }
        }
        Log.i(TAG, "writeLocal-end");

    }

    /**
     * Merges into the existing entries, and a key that repeats takes the new value. A null map
     * throws.
     */
    protected void writeLocalCmdData(ConcurrentHashMap<String, String> list) {
        mLocalCmdData.putAll(list);
    }

    /**
     * Returns null for a key that writeLocalCmdData never stored.
     */
    protected String getLocalCmdPara(String key) {
        return mLocalCmdData.get(key);
    }

    /**
     * Updates only mLocal, not mLocalPy or mOriginalLocal. A title added here can therefore match
     * in doMatchWork(String, String) and in the Levenshtein step of doMatchWork(String), but not
     * in that method's exact step or its pinyin loops.
     */
    public boolean addLocal(String title) {
        if (isLogOpen) {
            Log.d(TAG, "\n addLocal: " + title);
        }
        String title_trans = "";
        String old = null;
        if ((title != null && !title.equals(""))) {
            title_trans = transToCN(title.replaceAll(EXCLUDEMARK, ""));
            old = mLocal.put(title, title_trans);
        }
        return old != null;
    }

    /**
     * Removes the entry from both local maps. mOriginalLocal still holds the title, but the exact
     * step of doMatchWork(String) also checks mLocal.containsKey, so it no longer matches there.
     */
    protected boolean removeLocal(String title) {
        String old = mLocal.remove(title);
        mLocalPy.remove(title);
        return old != null;
    }

    /**
     * Same contract as removeGlobalList: a null list clears mLocal and mLocalPy and returns 0, and
     * a non-null list only returns its size.
     */
    protected int removeLocalList(List<String> list) {
        if (list == null) {
            mLocal.clear();
            mLocalPy.clear();
            int size = mLocal.size();
            Log.d(TAG, "removeLocalList,then size:" + size);
            return size;
        } else {
            return list.size();
        }
    }

    /**
     * A null list clears all command parameters and returns 0. Otherwise it returns the list's
     * size and removes nothing.
     */
    protected int removeLocalCmdData(List<String> list) {
        if (list == null) {
            mLocalCmdData.clear();

            return mLocalCmdData.size();
        } else {
            return list.size();
        }
    }

    /**
     * Compiles the pattern on every call and returns the non-empty matches in input order. The
     * length check matters for ROMA, whose pattern also matches zero-length strings.
     */
    private List<String> patternCheck(String pattern, String input) {
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(input);
        List<String> stringList = new ArrayList<String>();
        while (m.find()) {
            //找到放在list中
            String result = m.group();
            if (result.length() > 0) {
                stringList.add(result);
            }
        }
        return stringList;
    }


    /**
     * Runs two passes: digits are replaced by trans1's text, then Roman numerals are replaced,
     * unless the text contains "IP" or "TV". The matches are passed to replaceAll as regexes,
     * which is safe here because digits and the letters IVXLC have no special meaning in a regex.
     */
    public String transToCN(String title_temp) {
        // 匹配阿拉伯数字
        List<String> arabic = patternCheck(ARABIC, title_temp);
        if (arabic != null && arabic.size() > 0) {
            for (int i = 0; i < arabic.size(); i++) {
                if (isLogOpen) {
                    Log.i(TAG, "time_aisdk arabic.get(" + i + ") start:" + arabic.get(i));
                }
                // Each replaceAll replaces every copy of that digit. For "101" the list is
                // ["1","0","1"], and the second "1" finds nothing left to replace. Multi-digit
                // numbers are therefore converted digit by digit.
                title_temp = title_temp.replaceAll(arabic.get(i), TransNumbers.getInstance().trans1(arabic.get(i)));
                if (isLogOpen) {
                    Log.i(TAG, "time_aisdk arabic.get(" + i + ") end");
                }
            }
        }
        if (title_temp.contains("IP") || title_temp.contains("TV")) {
            return title_temp;
        }
        // 匹配罗马数字
        List<String> roma = patternCheck(ROMA, title_temp);
        if (roma != null && roma.size() > 0) {
            // Matches are handled from the last to the first. Each one is turned into its Arabic
            // value by romaToArabic and then into text by trans1; for "PartII" the match "II" is
            // replaced in place.
            for (int i = roma.size() - 1; i > -1; i--) {
                if (isLogOpen) {
                    Log.i(TAG, "time_aisdk roma.get(" + i + ") start:" + roma.get(i));
                }
                title_temp = title_temp.replaceAll(roma.get(i), TransNumbers.getInstance().trans1(TransNumbers.getInstance().romaToArabic(roma.get(i))));
                if (isLogOpen) {
                    Log.i(TAG, "time_aisdk roma.get(" + i + ") end");
                }
            }
        }
        return title_temp;
    }

    /**
     * Like the getters below, this reflects only the most recent doMatchWork call.
     */
    public String getMatchCmd() {
        return mMatchedCmd;
    }

    protected int getCmdType() {
        return mCmdType;
    }

    protected int getCmdPara1() {
        return mPara1;
    }

    protected String getActionName() {
        return mAction;
    }

    protected int getVideoIndex() {
        return mVideoIndex;

    }

    protected String getExtraCmd() {
        return mExtraCmd;
    }

    /*
     *return: true:matched
     *return: false:not matched
     *para:
     *jsonStr:cmd json
     */
    protected boolean doMatchWork(String jsonStr, String segJsonStr) {
        boolean isExtraCmdMatch = false;
        String SORT = "";
        String title = "";
        String title_trans = "";
        boolean search = false;
        // Emptiness is read once per call, so a concurrent add or remove during matching does not
        // change which steps run.
        boolean isGlobalEmpty = mGlobal.isEmpty();
        boolean isLocalEmpty = mLocal.isEmpty();
        Log.i(TAG, "time_aisdk global size:" + mGlobal.size() + ";local size:" + mLocal.size());
        if (isLogOpen) {
            for (Map.Entry<String, String> entry : mGlobal.entrySet()) {
                Log.d(TAG, "time_debug_aisdk mGlobal,entry.getKey()--" + entry.getKey() + "entry.getValue():" + entry.getValue());
            }
            for (Map.Entry<String, String> entry : mLocal.entrySet()) {
                Log.d(TAG, "time_debug_aisdk mLocal,entry.getKey()--" + entry.getKey() + "entry.getValue():" + entry.getValue());
            }
        }
        int cmdLength = 0;
        // These results are reset before parsing. mAction and mExtraCmd are reset only later, so
        // on the priority-10 return they keep the previous call's values.
        mVideoIndex = -1;
        mPara1 = -1;
        mCmdType = CMD_DEFAULT_TYPE;
        mMatchedCmd = "";
        try {
            // Malformed JSON, or a non-empty extracmd that is not a JSON object, throws here and
            // lands in the catch below, and the call returns false.
            JSONObject json = new JSONObject(jsonStr);
            mNlpPriorFlag = json.optInt("priority", 0);
            if (mNlpPriorFlag == 10) {
                return search;
            }

            mAction = json.optString("action", "");
            title = json.optString("title", "");
            // The spoken title goes through the same stripping and transToCN as the stored titles,
            // so the two can compare equal character for character.
            title = title.replaceAll(EXCLUDEMARK, "");
            title_trans = transToCN(title);
            // A missing "index" or "para1" becomes 0, not the reset value of -1.
            mVideoIndex = json.optInt("index", 0);
            mPara1 = json.optInt("para1", 0);
            mExtraCmd = json.optString("extracmd", "");
            if ((mExtraCmd.equals(""))) {
                SORT = "";
            } else {
                JSONObject jsonExtra = new JSONObject(mExtraCmd);
                SORT = jsonExtra.optString("sort", "");
            }

            // The length is measured after normalisation; it gates the containment steps, which
            // need at least 2 characters.
            cmdLength = title_trans.length();
            if (title_trans != null && !title_trans.equals("")) {
                List<String> list = new ArrayList<String>();

                if (!isLocalEmpty) {
                    if (isLogOpen) {
                        Log.d(TAG, "time_aisdk 1.1containsValue start");
                    }
                    // Step one finds an exact normalised match. When two titles share a normalised
                    // value, the first one met in the map's iteration order wins.
                    if (mLocal.containsValue(title_trans)) {
                        if (isLogOpen) {
                            Log.d(TAG, "time_aisdk containsValue end");
                        }
                        for (Map.Entry<String, String> entry : mLocal.entrySet()) {
                            if (isLogOpen) {
                                Log.d(TAG, "time_aisdk entry.getKey()--" + entry.getKey());
                            }
                            if (title_trans.equals(entry.getValue())) {
                                mMatchedCmd = entry.getKey();
                                break;
                            }
                        }
                        mCmdType = CMD_LOCAL_TYPE;
                        search = true;
                    }
                    if (isLogOpen) {
                        Log.d(TAG, "time_aisdk 1.1containsValue end");
                    }
                }

                // Global titles are checked only after local titles have failed.
                if (!search && !isGlobalEmpty) {
                    if (isLogOpen) {
                        Log.d(TAG, "time_aisdk 1.2containsValue end");
                    }
                    if (mGlobal.containsValue(title_trans)) {
                        for (Map.Entry<String, String> entry : mGlobal.entrySet()) {
                            if (title_trans.equals(entry.getValue())) {
                                mMatchedCmd = entry.getKey();
                                break;
                            }
                        }
                        mCmdType = CMD_GLOBAL_TYPE;
                        search = true;
                    }
                    if (isLogOpen) {
                        Log.d(TAG, "time_aisdk 1.2containsValue end");
                    }
                }

                // Step three keeps local values within edit distance 2 of the spoken form, then
                // accepts the first whose pinyin similarity is below 0.15.
                if (!search && !isLocalEmpty) {
                    Log.d(TAG, "time_aisdk 1.3 local sim-levenshteinAuto  start");
                    list = levenshteinAuto(2, title_trans, mLocal);
                    Log.d(TAG, "time_aisdk 1.3 local levenshteinAuto end");
                    for (String key : list) {
                        if (isLogOpen) {
                            Log.d(TAG, "time_aisdk containsValue start");
                        }
                        double simnew = SimilarityUtil.sim(ChineseUtilis.chinese2Pinyin(key), ChineseUtilis.chinese2Pinyin(title_trans));
                        if (isLogOpen) {
                            Log.d(TAG, "time_aisdk mLocal simular_pinyin distance:" + simnew);
                        }
                        if (simnew < 0.15) {
                            // The candidate is a normalised value, so it is mapped back to the
                            // first raw key that stores it.
                            mMatchedCmd = getMapKeyByValue(mLocal, key);
                            mCmdType = CMD_LOCAL_TYPE;
                            search = true;
                            break;
                        }
                    }
                    if (isLogOpen) {
                        Log.d(TAG, "time_aisdk 1.3 local sim-chinese2Pinyin  end");
                    }
                }

                // Same test as the local step above, run against the global titles.
                if (!search && !isGlobalEmpty) {
                    Log.d(TAG, "time_aisdk 1.4 Global sim-levenshteinAuto  start");
                    list = levenshteinAuto(2, title_trans, mGlobal);
                    Log.d(TAG, "time_aisdk 1.4 Global sim-levenshteinAuto  end");
                    for (String key : list) {
                        double simnew = SimilarityUtil.sim(ChineseUtilis.chinese2Pinyin(key), ChineseUtilis.chinese2Pinyin(title_trans));
                        if (simnew < 0.15) {
                            mMatchedCmd = getMapKeyByValue(mGlobal, key);
                            mCmdType = CMD_GLOBAL_TYPE;
                            search = true;
                            break;
                        }
                    }
                    if (isLogOpen) {
                        Log.d(TAG, "time_aisdk 1.4 Global sim-chinese2Pinyin  end");
                    }
                }

                // Step five widens the edit distance to 3 and accepts a candidate that contains
                // the whole spoken form. For example, a spoken "ab" matches a stored value "xab"
                // because "xab" contains "ab".
                if (!search && !isLocalEmpty && cmdLength >= 2) {
                    if (isLogOpen) {
                        Log.d(TAG, "time_aisdk 1.5 local contains  for start");
                    }
                    list = levenshteinAuto(3, title_trans, mLocal);
                    for (String key : list) {
                        if (key.contains(title_trans)) {
                            mMatchedCmd = getMapKeyByValue(mLocal, key);
                            mCmdType = CMD_LOCAL_TYPE;
                            search = true;
                            break;
                        }
                    }
                    if (isLogOpen) {
                        Log.d(TAG, "time_aisdk 1.5 local contains  for end");
                    }
                }

                // Global counterpart of the containment step, reached only when every earlier step
                // failed.
                if (!search && !isGlobalEmpty && cmdLength >= 2) {
                    if (isLogOpen) {
                        Log.d(TAG, "time_aisdk 1.5 global contains  for start");
                    }
                    list = levenshteinAuto(3, title_trans, mGlobal);
                    for (String key : list) {
                        if (key.contains(title_trans)) {
                            mMatchedCmd = getMapKeyByValue(mGlobal, key);
                            mCmdType = CMD_GLOBAL_TYPE;
                            search = true;
                            break;
                        }
                    }
                    if (isLogOpen) {
                        Log.d(TAG, "time_aisdk 1.5 global contains  for end");
                    }
                }
            } else {
                // 没有标题时，只有action或index也视为匹配
                if ((mAction == null || mAction.equals("")) && mVideoIndex <= 0) {
                    return false;
                }
                mCmdType = CMD_DEFAULT_TYPE;
                search = true;
                Log.d(TAG, "Match OK! only action or index,mAction:" + mAction + ";mVideoIndex:" + mVideoIndex);
                return search;
            }
            if (search) {
                return search;
            } else if (!SORT.equals("")) {
                Log.d(TAG, "Match OK! only extracmd:" + mExtraCmd);
                mCmdType = CMD_DEFAULT_TYPE;
                isExtraCmdMatch = true;
                return isExtraCmdMatch;
            } else {
                return search;
            }
        } catch (Exception ex) {
            Log.d(TAG, "ex:" + ex);
            ex.printStackTrace();
        }

        return search;

    }

    /**
     * The map parameter shadows the mLocal field and may be either registry. The search runs over
     * the normalised values, not the keys, and the results are copied into a new list.
     */
    private List<String> levenshteinAuto(int distance, String title_trans, ConcurrentHashMap<String, String> mLocal) {
        List<String> list = new LinkedList<String>();
        List<String> fuzzySearch = LevenshteinAutomaton.fuzzySearchNonAutomaton(distance, title_trans, mLocal.values());
        list.addAll(fuzzySearch);
        return list;

    }


    /**
     * Returns the first key met in iteration order, or "" when no entry holds the value.
     */
    private String getMapKeyByValue(Map<String, String> map, String value) {
        String key = "";
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                // 返回第一个找到的key值
                return entry.getKey();
            }
        }
        return key;
    }


    /**
     * Matches against local titles only and leaves mCmdType untouched. It returns false for an
     * empty title, or when writeLocal has stored nothing, even if addLocal filled mLocal.
     */
    public boolean doMatchWork(String title) {
        if (TextUtils.isEmpty(title) || mOriginalLocal.isEmpty()) {
            return false;
        }

        //记录总的时间
        Log.d(TAG, "111----total--start: " + System.currentTimeMillis());
        // The first check compares the raw spoken title with the list writeLocal stored, without
        // any normalisation, and the title must still be in mLocal.
        for (String s : mOriginalLocal) {
            if (TextUtils.equals(s, title) && mLocal.containsKey(s)) {
                mMatchedCmd = s;
                return true;
            }
        }

        Log.d(TAG, "111----total--end: " + System.currentTimeMillis());

        String titleTrans = transToCN(title.replaceAll(EXCLUDEMARK, ""));

        String pinyin = Pinyin.toPinyin(titleTrans, "");

        // The Levenshtein step runs only when more than 15 local titles exist. It uses distance 3
        // and a stricter pinyin threshold of 0.12.
        if (mLocal.size() > 15) {
            Log.d(TAG, "111----fuzzySearchNonAutomaton--start: " + System.currentTimeMillis());
            int distance = 3;
            List<String> list = LevenshteinAutomaton.fuzzySearchNonAutomaton(distance, titleTrans, mLocal.values());
            Log.d(TAG, "111----fuzzySearchNonAutomaton--end: " + System.currentTimeMillis() + " || " + list.size());

            for (String s : list) {
                double sim = SimilarityUtil.sim(Pinyin.toPinyin(s, ""), pinyin);
                if (sim < 0.12) {
                    mMatchedCmd = getMapKeyByValue(mLocal, s);
                    Log.d(TAG, "mMatchedCmd111: " + mMatchedCmd + "  " + sim);
                    return true;
                }
            }
        }

        Log.d(TAG, "111----fuzzySearchNonAutomaton--SimilarityUtil--end: " + System.currentTimeMillis());

        Set<Map.Entry<String, String>> entries = mLocalPy.entrySet();
        Iterator<Map.Entry<String, String>> it = entries.iterator();

        // Next, every stored pinyin is scored against the spoken pinyin, and the first one under
        // 0.15 in iteration order wins.
        while (it.hasNext()) {
            Map.Entry<String, String> next = it.next();
            double sim = SimilarityUtil.sim(pinyin, next.getValue());

            if (sim < 0.15) {
                mMatchedCmd = next.getKey();
                Log.d(TAG, "mMatchedCmd222: " + mMatchedCmd + "  " + sim);
                return true;
            }
        }

        Log.d(TAG, "111----distance--end: " + System.currentTimeMillis());

        // The length test uses the raw title, while containment works in both directions. A spoken
        // pinyin "abc" matches a stored "xabcx", and the reverse also matches.
        if (title.length() >= 2 && !pinyin.isEmpty()) {
            for (Map.Entry<String, String> entry : mLocalPy.entrySet()) {
                if (entry.getValue().contains(pinyin) || pinyin.contains(entry.getValue())) {
                    mMatchedCmd = entry.getKey();
                    Log.d(TAG, "contains");
                    return true;
                }
            }
        }

        Log.d(TAG, "111----contains--end: " + System.currentTimeMillis());
        return false;
    }

    /**
     * 输出log开关状态
     */
    public void checkLogState() {
        Log.i(TAG, "isLogOpen:" + isLogOpen);
    }

}
