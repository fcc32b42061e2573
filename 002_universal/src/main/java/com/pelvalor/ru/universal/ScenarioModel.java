/*
 * Holds one scenario: its id and name, enabled and scheduled flags, a time of day, a weekday
 * bitmask and an ordered list of typed actions with string values. copy makes the independent deep
 * copy that ScenarioExecutor runs.
 */
package com.pelvalor.ru.universal;

import java.util.ArrayList;
import java.util.UUID;

final class ScenarioModel {
    /**
     * One bit per weekday, from Monday in bit 0 to Sunday in bit 6. EVERY_DAY is therefore 127,
     * and a mask of 0 matches no day.
     */
    static final int MONDAY = 1 << 0;
    static final int TUESDAY = 1 << 1;
    static final int WEDNESDAY = 1 << 2;
    static final int THURSDAY = 1 << 3;
    static final int FRIDAY = 1 << 4;
    static final int SATURDAY = 1 << 5;
    static final int SUNDAY = 1 << 6;
    static final int WEEKDAYS = MONDAY | TUESDAY | WEDNESDAY | THURSDAY | FRIDAY;
    static final int WEEKEND = SATURDAY | SUNDAY;
    static final int EVERY_DAY = WEEKDAYS | WEEKEND;

    final String id;
    String name;
    boolean enabled;
    boolean scheduled;
    int hour;
    int minute;
    int daysMask;
    final ArrayList<ScenarioAction> actions = new ArrayList<>();

    /**
     * A null or empty id gets a random UUID, and a blank name gets a default name. A new scenario
     * starts disabled and unscheduled, at 22:00 on every day.
     */
    ScenarioModel(String id, String name) {
        this.id = id == null || id.length() == 0 ? UUID.randomUUID().toString() : id;
        this.name = name == null || name.trim().length() == 0 ? "Новый сценарий" : name.trim();
        this.enabled = false;
        this.scheduled = false;
        this.hour = 22;
        this.minute = 0;
        this.daysMask = EVERY_DAY;
    }

    /**
     * Each action gets a new ScenarioAction, so edits to the copy's list or actions leave the
     * original untouched.
     */
    ScenarioModel copy() {
        ScenarioModel model = new ScenarioModel(id, name);
        model.scheduled = scheduled;
        model.enabled = enabled;
        model.hour = hour;
        model.minute = minute;
        model.daysMask = daysMask;
        for (ScenarioAction action : actions) model.actions.add(action.copy());
        return model;
    }

    static final class ScenarioAction {
        static final String BRIGHTNESS = "brightness";
        static final String PICTURE_MODE = "picture_mode";
        static final String VOLUME = "volume";
        static final String LAUNCH_APP = "launch_app";
        static final String SCREEN_SLEEP = "screen_sleep";
        static final String HIBERNATE = "hibernate";
        static final String QUICK_MENU = "quick_menu";
        static final String SCREENSHOT = "screenshot";
        static final String RECORD_TOGGLE = "record_toggle";
        static final String TRANSLATION = "translation";
        static final String SETTINGS = "settings";
        static final String ADB = "adb";

        String type;
        String value;

        /**
         * The type is passed through normalize, and a null value becomes an empty string, so
         * neither field is ever null after construction.
         */
        ScenarioAction(String type, String value) {
            this.type = normalize(type);
            this.value = value == null ? "" : value;
        }

        ScenarioAction copy() {
            return new ScenarioAction(type, value);
        }

        /**
         * Any string other than the twelve known types, including null, becomes "", which
         * ScenarioExecutor.execute rejects.
         */
        static String normalize(String value) {
            return BRIGHTNESS.equals(value)
                    || PICTURE_MODE.equals(value)
                    || VOLUME.equals(value)
                    || LAUNCH_APP.equals(value)
                    || SCREEN_SLEEP.equals(value)
                    || HIBERNATE.equals(value)
                    || QUICK_MENU.equals(value)
                    || SCREENSHOT.equals(value)
                    || RECORD_TOGGLE.equals(value)
                    || TRANSLATION.equals(value)
                    || SETTINGS.equals(value)
                    || ADB.equals(value)
                    ? value : "";
        }
    }
}
