/*
 * Applies theme-specific backgrounds by comparing the public static SYSTEM_THEME_TYPE with the
 * theme constants. A view is changed only when the theme matches and is left untouched otherwise.
 * With the default value -1, no method changes any view.
 */
package com.zalmevik.multiscreen.screenhelper.utils;

import android.view.View;

import com.zalmevik.multiscreen.screenhelper.R;

/**
 * 适配不同主题
 */

public class MutilTheme {

     public static int YANJI_SCREEN_THEME_CUICAN_GREEN = 1;//激光电视催粲版主题
     public static int YANJI_SCREEN_THEME_X7H_GREEN = 2;//激光电视主题
     public static int YANJI_SCREEN_THEME_BLACK_AND_RED = -1;

     public static int SYSTEM_THEME_TYPE = YANJI_SCREEN_THEME_BLACK_AND_RED;

    public static void UseThemeLayoutBeackground(View view) {
        if (SYSTEM_THEME_TYPE == YANJI_SCREEN_THEME_CUICAN_GREEN) {
            view.setBackgroundResource(R.color.bg_black);
        }
    }

    public static void UseThemeButtonBackground(View view) {
        if (SYSTEM_THEME_TYPE == YANJI_SCREEN_THEME_CUICAN_GREEN) {
            view.setBackgroundResource(R.drawable.button_green_cuican_selector);
        }
    }

    /**
     * Both green themes share one selector here, while the other two methods act only for
     * CUICAN_GREEN.
     */
    public static void UseThemeMainFaqItemBackground(View view) {
        if (SYSTEM_THEME_TYPE == YANJI_SCREEN_THEME_CUICAN_GREEN) {
            view.setBackgroundResource(R.drawable.faq_item_mian_green_cuican_selector);
        }else if (SYSTEM_THEME_TYPE == YANJI_SCREEN_THEME_X7H_GREEN) {
            view.setBackgroundResource(R.drawable.faq_item_mian_green_cuican_selector);
        }
    }

}
