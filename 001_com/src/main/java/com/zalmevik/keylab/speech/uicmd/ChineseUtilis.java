package com.zalmevik.keylab.speech.uicmd;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.Locale;

/**
 * Spelling for sound-alike matching: each Chinese character becomes its (first) pinyin reading in
 * lower case without tone, every other character is kept in lower case, with nothing between.
 */
public class ChineseUtilis {

    public static String chinese2Pinyin(String chinese) {
        return Pinyin.toPinyin(chinese, "").toLowerCase(Locale.ROOT);
    }
}
