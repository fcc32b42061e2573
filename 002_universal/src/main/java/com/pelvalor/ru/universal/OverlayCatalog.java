/*
 * Holds a fixed, ordered table of overlay entries, each pairing a name and a target package with
 * an asset file, plus an optional alternate asset and flags that gate it on an "s" mode. A caller
 * first filters the table by that mode with activeItems, then either splits the result against a
 * set of installed packages with selectInstalledTargets or formats a count with moduleCountText.
 * Every result is rebuilt from ITEMS on each call, and no state is kept between calls, so the
 * methods can be called in any order.
 */
package com.pelvalor.ru.universal;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

final class OverlayCatalog {
    static final int REVISION = 128;

    /**
     * Order here is kept by activeItems and selectInstalledTargets. Targets repeat across entries,
     * for example nine entries share com.android.settings, so a target does not identify one item.
     * Every entry uses a constructor that sets required to true. Only the last entry is sOnly, and
     * three entries carry an alternate asset.
     */
    static final Item[] ITEMS = new Item[]{
            new Item("PelvalorRuQuickMenu", "com.zalmevik.quickmenu", "quickmenu.xml"),
            new Item("PelvalorRuTvSettings", "com.android.tv.settings", "tvsettings.xml"),
            new Item("ViddaRuTvSettings02", "com.android.tv.settings", "tvsettings-02.xml",
                "tvsettings-02-s.xml"),
            new Item("ViddaRuTvSettings03", "com.android.tv.settings", "tvsettings-03.xml"),
            new Item("ViddaRuTvSettings04", "com.android.tv.settings", "tvsettings-04.xml"),
            new Item("ViddaRuTvSettings05", "com.android.tv.settings", "tvsettings-05.xml"),
            new Item("PelvalorRuSysUI", "com.zalmevik.tv.inputs", "sysui.xml"),
            new Item("PelvalorRuWidget", "com.zalmevik.widget.pro", "widget.xml"),
            new Item("PelvalorRuMeeting", "com.meetingroom", "meeting.xml"),
            new Item("PelvalorRuBluetoothPair", "com.zalmevik.bluetoothpair", "bluetoothpair.xml"),
            new Item("PelvalorRuChildLock", "com.zalmevik.childlock", "childlock.xml"),
            new Item("PelvalorRuWeather", "com.zalmevik.tv.weather", "weather.xml"),
            new Item("PelvalorRuAdditions", "com.zalmevik.additions", "additions.xml"),
            new Item("PelvalorRuPermission", "com.vt.permission.manager", "permission.xml"),
            new Item("PelvalorRuTileTransition", "com.zalmevik.tv.tiletransition", "tiletransition.xml"),
            new Item("ViddaRuAndroidSettings01", "com.android.settings",
                "androidsettings-01.xml"),
            new Item("ViddaRuAndroidSettings02", "com.android.settings",
                "androidsettings-02.xml"),
            new Item("ViddaRuAndroidSettings03", "com.android.settings",
                "androidsettings-03.xml"),
            new Item("ViddaRuAndroidSettings04", "com.android.settings",
                "androidsettings-04.xml"),
            new Item("ViddaRuAndroidSettings05", "com.android.settings",
                "androidsettings-05.xml"),
            new Item("ViddaRuAndroidSettings06", "com.android.settings",
                "androidsettings-06.xml"),
            new Item("ViddaRuAndroidSettings07", "com.android.settings",
                "androidsettings-07.xml"),
            new Item("ViddaRuAndroidSettings08", "com.android.settings",
                "androidsettings-08.xml"),
            new Item("ViddaRuAndroidSettings09", "com.android.settings",
                "androidsettings-09.xml"),
            new Item("ViddaRuAndroidSystemUI01", "com.android.systemui",
                "androidsystemui-01.xml"),
            new Item("ViddaRuAndroidSystemUI02", "com.android.systemui",
                "androidsystemui-02.xml"),
            new Item("ViddaRuAndroidSystemUI03", "com.android.systemui",
                "androidsystemui-03.xml"),
            new Item("PelvalorRuFTE", "com.jamdeo.tv.fte", "fte.xml"),
            new Item("PelvalorRuLiveTV", "com.jamdeo.tv.livetv", "livetv.xml"),
            new Item("PelvalorRuMediaCenter", "com.jamdeo.tv.mediacenter", "mediacenter.xml"),
            new Item("ViddaRuMediaCenter02", "com.jamdeo.tv.mediacenter",
                "mediacenter-02.xml"),
            new Item("PelvalorRuElectronicTutorial", "com.zalmevik.electronictutorial",
                "electronictutorial.xml"),
            new Item("PelvalorRuUsbUpgrade", "com.zalmevik.usbupgrade", "usbupgrade.xml"),
            new Item("PelvalorRuVirtualAssistant", "com.zalmevik.tv.aivirtualassistant",
                "virtualassistant.xml"),
            new Item("PelvalorRuJUAI", "com.keylab.speech.view.vidaa", "juai.xml"),
            new Item("PelvalorRuMultiWindow", "com.zalmevik.multiwindow", "multiwindow.xml"),
            new Item("PelvalorRuScreen", "com.zalmevik.screen", "screen.xml", "screen-s.xml"),
            new Item("PelvalorRuAmbienceLife", "com.vt.ambiencelife", "ambiencelife.xml"),
            new Item("PelvalorRuDolbyWireless", "com.vt.dolbywirelessbox", "dolbywireless.xml"),
            new Item("PelvalorRuDemonstrate", "com.zalmevik.demonstrate", "demonstrate.xml"),
            new Item("PelvalorRuScreenHelper", "com.zalmevik.multiscreen.screenhelper",
                "screenhelper.xml", "screenhelper-s.xml"),
            new Item("PelvalorRuScreenSaver", "com.jamdeo.screensaver", "screensaver.xml"),
            new Item("PelvalorRuHotelMenu", "com.zalmevik.hotelmenu", "hotelmenu.xml"),
            new Item("PelvalorRuHiservice", "com.zalmevik.hiservice", "hiservice.xml"),
            new Item("PelvalorRuVidaaAssistant", "com.zalmevik.vidaaassistant",
                "vidaaassistant.xml"),
            new Item("PelvalorRuPackageInstaller", "com.android.packageinstaller",
                "packageinstaller.xml"),
            new Item("PelvalorRuDocumentsUI", "com.android.documentsui", "documentsui.xml"),
            new Item("PelvalorRuAiot", "com.zalmevik.aiot", "aiot.xml"),
            new Item("PelvalorRuAiArea", "com.hispeech.ai.area", "aiarea.xml"),
            new Item("PelvalorRuCalendar", "com.jamdeo.calendar", "calendar.xml"),
            new Item("PelvalorRuWeChatTv", "com.android.wechathci", "wechattv.xml"),
            new Item("PelvalorRuMembership", "com.zalmevik.hitv.hicloud.account",
                "membership.xml"),
            new Item("PelvalorRuAiBook", "com.vision.aibook", "aibook.xml"),
            new Item("PelvalorRuPalette", "com.vision.palette", "palette.xml"),
            new Item("PelvalorRuUCastApp", "com.ms.ucast.ucastapp", "ucastapp-s.xml", true),
    };

    /**
     * Two passes over ITEMS with the same predicate: the first sizes the array exactly, the second
     * fills it. If the two checks ever differed, the fill would overrun the array or leave null
     * slots. With sEnabled false, the single sOnly entry is left out and the result is one shorter
     * than ITEMS.
     */
    static Item[] activeItems(boolean sEnabled) {
        int count = 0;
        for (Item item : ITEMS) {
            if (item.activeFor(sEnabled)) {
                count++;
            }
        }

        Item[] active = new Item[count];
        int index = 0;
        for (Item item : ITEMS) {
            if (item.activeFor(sEnabled)) {
                active[index++] = item;
            }
        }
        return active;
    }

    /**
     * One catalog entry. All fields are final and set by the private constructor, to which the
     * package-visible constructors delegate.
     */
    static final class Item {
        final String name;
        final String target;
        final String asset;
        /**
         * Null when the entry has no alternate asset, in which case assetFor always falls back to
         * asset.
         */
        final String sAsset;
        /**
         * When true the entry is active only in "s" mode; see activeFor.
         */
        final boolean sOnly;
        /**
         * Read only by moduleCountText(Item[]), where a false value makes the entry add nothing to
         * the count.
         */
        final boolean required;

        /**
         * Plain entry: no alternate asset, active in both modes, and required.
         */
        Item(String name, String target, String asset) {
            this(name, target, asset, null, false, true);
        }

        Item(String name, String target, String asset, String sAsset) {
            this(name, target, asset, sAsset, false, true);
        }

        /**
         * Used for the entry that exists only in "s" mode; it takes no alternate asset, so
         * assetFor returns asset for it.
         */
        Item(String name, String target, String asset, boolean sOnly) {
            this(name, target, asset, null, sOnly, true);
        }

        /**
         * The only constructor that can set required to false; no entry in ITEMS calls it.
         */
        Item(String name, String target, String asset, boolean sOnly, boolean required) {
            this(name, target, asset, null, sOnly, required);
        }

        private Item(String name, String target, String asset, String sAsset,
                     boolean sOnly, boolean required) {
            this.name = name;
            this.target = target;
            this.asset = asset;
            this.sAsset = sAsset;
            this.sOnly = sOnly;
            this.required = required;
        }

        /**
         * Both the flag and a non-null sAsset are needed. For the screen entry, true gives
         * "screen-s.xml" and false gives "screen.xml". An entry without sAsset returns asset
         * either way.
         */
        String assetFor(boolean sEnabled) {
            return sEnabled && sAsset != null ? sAsset : asset;
        }

        /**
         * Entries that are not sOnly pass for both values. An sOnly entry passes only when
         * sEnabled is true.
         */
        boolean activeFor(boolean sEnabled) {
            return !sOnly || sEnabled;
        }

        /**
         * Both ids carry the "android:" prefix. The forced Chinese variant adds "ZhCN" to the
         * name, so "PelvalorRuWeather" gives "android:PelvalorRuWeatherZhCN".
         */
        String id() {
            return "android:" + name;
        }

        String forcedChineseName() {
            return name + "ZhCN";
        }

        String forcedChineseId() {
            return "android:" + forcedChineseName();
        }
    }

    /**
     * Result pair from selectInstalledTargets. skippedTargets is an empty string when every active
     * target was found.
     */
    static final class TargetSelection {
        final Item[] items;
        final String skippedTargets;

        TargetSelection(Item[] items, String skippedTargets) {
            this.items = items;
            this.skippedTargets = skippedTargets;
        }
    }

    /**
     * Walks the active items in catalog order and keeps each one whose target is in
     * installedTargets, which must not be null. A missing target goes into a LinkedHashSet, so a
     * package shared by several entries is listed once, at its first position. If
     * com.android.settings is absent, its nine entries are all dropped, yet the name shows up only
     * once.
     */
    static TargetSelection selectInstalledTargets(
            boolean sEnabled, Set<String> installedTargets) {
        ArrayList<Item> selected = new ArrayList<Item>();
        LinkedHashSet<String> skipped = new LinkedHashSet<String>();
        for (Item item : activeItems(sEnabled)) {
            if (installedTargets.contains(item.target)) {
                selected.add(item);
            } else {
                skipped.add(item.target);
            }
        }

        // Adds a comma before every name except the first, so two missing targets give "a,b" with
        // no trailing separator.
        StringBuilder skippedText = new StringBuilder();
        for (String target : skipped) {
            if (skippedText.length() > 0) {
                skippedText.append(',');
            }
            skippedText.append(target);
        }
        // selected stays in catalog order because the ArrayList is filled in the same order as the
        // walk.
        return new TargetSelection(selected.toArray(new Item[selected.size()]),
            skippedText.toString());
    }

    /**
     * Counts every active item, whether or not its target is installed. To count only installed
     * items, pass TargetSelection.items to the array overload.
     */
    static String moduleCountText(boolean sEnabled) {
        return moduleCountText(activeItems(sEnabled));
    }

    /**
     * Each required item adds 2 and any other item adds 0. Three required items give 6, which
     * falls through to the last phrase form below.
     */
    static String moduleCountText(Item[] items) {
        int installCount = 0;
        for (Item item : items) {
            if (item.required) {
                installCount += 2;
            }
        }
        return moduleCountText(installCount);
    }

    // Russian plural rules are distinct for one/few/many.
    static String moduleCountText(int count) {
        // Traced cases: 21 has units 1 and tens 21, so it takes the first form. 11 has tens 11, so
        // it skips the first test, and units 1 also fails the second, leaving the last form. 22
        // takes the second form. 112 has tens 12, so it takes the last form.
        int tens = count % 100;
        int units = count % 10;
        if (units == 1 && tens != 11) {
            return count + " \u0440\u0443\u0441\u0441\u043a\u0438\u0439 \u043c\u043e\u0434\u0443\u043b\u044c";
        }
        if (units >= 2 && units <= 4 && (tens < 12 || tens > 14)) {
            return count + " \u0440\u0443\u0441\u0441\u043a\u0438\u0445 \u043c\u043e\u0434\u0443\u043b\u044f";
        }
        return count + " \u0440\u0443\u0441\u0441\u043a\u0438\u0445 \u043c\u043e\u0434\u0443\u043b\u0435\u0439";
    }

    /**
     * Private and empty, so the class is used only through its static members.
     */
    private OverlayCatalog() {
    }
}
