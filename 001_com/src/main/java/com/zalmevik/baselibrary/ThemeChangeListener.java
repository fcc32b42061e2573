/*
 * Called on a theme-style broadcast; returning true tells ThemeChangeHelper not to finish the
 * activity.
 */
package com.zalmevik.baselibrary;

public interface ThemeChangeListener {
    boolean onThemeChange();
}
