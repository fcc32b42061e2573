/*
 * The main settings screen, built in code as a scrolling column of focusable rows. buildUi creates
 * each row through row() and keeps the subtitle views of the rows whose state it shows. refresh()
 * copies current state from the stores into those subtitles, on resume, after ADB jobs, and on
 * preference or pair-code changes. Work that needs ADB runs through adb() on a worker thread, and
 * its text is posted back to the main thread. Button remapping goes from capture through three
 * action dialogs to a save; startup apps go through one or two dialogs into saveStartup.
 */
package com.pelvalor.ru.universal;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The launcher screen: one D-pad row per settings group, each calling the existing class that does
 * the work.
 */
public final class SettingsHubActivity extends PelvalorActivity {
    /**
     * Action types a captured button can take without a further choice (apps need one; scenarios are
     * offered one by one). "Режим мыши" is left out: no code of the app switches a pointer mode.
     */
    private static final String[] REMAP_TYPES = {ButtonRemapStore.ACTION_HOME, ButtonRemapStore.ACTION_BACK,
            ButtonRemapStore.ACTION_RECENTS, ButtonRemapStore.ACTION_QUICK_MENU, ButtonRemapStore.ACTION_SETTINGS,
            ButtonRemapStore.ACTION_MEDIA_PLAY_PAUSE, ButtonRemapStore.ACTION_MEDIA_NEXT,
            ButtonRemapStore.ACTION_MEDIA_PREVIOUS, ButtonRemapStore.ACTION_SCREENSHOT,
            ButtonRemapStore.ACTION_SCREEN_RECORD_TOGGLE};
    /**
     * Indexed by step 0 to 2, the same index used for the picked array and the Mapping's three
     * actions.
     */
    private static final String[] REMAP_STEPS = {" · нажатие", " · двойное нажатие", " · долгое нажатие"};

    /**
     * The root frame holds the scroll view and, when shown, the pairing overlay on top of it.
     */
    private FrameLayout root;
    private LinearLayout list;
    /**
     * Subtitle views of the rows whose state refresh() shows; model is the device model line.
     */
    private TextView model, quickMenu, volumePanel, translation, remap, startup, updates, alice;
    /**
     * Non-null while the pairing overlay is on screen.
     */
    private AlicePairingOverlay pairing;
    private final BroadcastReceiver pairCode = new BroadcastReceiver() {
        // A new pairing code can change the link state and can call for the pairing prompt.
        @Override public void onReceive(Context context, Intent intent) { refresh(); showPairingIfNeeded(); }
    };
    /** The volume panel's overlay is confirmed off the main thread; its row follows, its failure too. */
    private final SharedPreferences.OnSharedPreferenceChangeListener panelState = new SharedPreferences.OnSharedPreferenceChangeListener() {
        // Only the two volume panel keys refresh the screen; other keys in that store are ignored.
        @Override public void onSharedPreferenceChanged(SharedPreferences prefs, String key) { if (VolumePanelMode.PREF_ACTIVE.equals(key) || VolumePanelMode.PREF_ERROR.equals(key)) refresh(); }
    };

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        // detectModel runs after buildUi because it writes into the model view that buildUi
        // creates.
        UpdateCheckScheduler.schedule(this);
        AliceControlService.startIfEnabled(this);
        buildUi();
        detectModel();
    }

    @Override protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the screen reacts only while visible. The
        // refresh below picks up changes made while it was paused.
        registerReceiver(pairCode, new IntentFilter(AliceControlService.ACTION_PAIR_CODE));
        VolumePanelMode.state(this).registerOnSharedPreferenceChangeListener(panelState);
        AppUpdateManager.resumePendingInstall(this);
        refresh();
        showPairingIfNeeded();
    }

    @Override protected void onPause() {
        super.onPause();
        // This mirrors onResume: each resume registers once and each pause removes once.
        unregisterReceiver(pairCode);
        VolumePanelMode.state(this).unregisterOnSharedPreferenceChangeListener(panelState);
    }

    private void buildUi() {
        // Immersive full screen, with the status and navigation bars hidden.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        root = new FrameLayout(this);
        root.setBackgroundColor(PANEL);
        DpadScrollView scroll = new DpadScrollView(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // Sizes are in design pixels, scaled by px() to the real screen.
        list.setPadding(px(64), px(54), px(64), px(42));
        list.addView(text("PELVALOR Nova", 42, TEXT), new LinearLayout.LayoutParams(-1, -2));
        TextView sub = text("Настройки", 23, MUTED);
        LinearLayout.LayoutParams subLp = new LinearLayout.LayoutParams(-1, -2);
        subLp.setMargins(0, px(6), 0, px(30)); list.addView(sub, subLp);

        // Starts with the label this process can read locally. detectModel replaces it when the
        // ADB answer arrives.
        model = text(DeviceProfile.detectLocal(this).modelLabel(), 20, MUTED);
        LinearLayout.LayoutParams modelLp = new LinearLayout.LayoutParams(-1, -2);
        modelLp.setMargins(0, 0, 0, px(24)); list.addView(model, modelLp);

        // Kept so this row can take the first focus at the end of buildUi.
        LinearLayout first = row("В", "Видеобуфер", "Буфер чтения видеофайлов", new Runnable() { @Override public void run() {
            startActivity(new Intent(SettingsHubActivity.this, VideoBufferActivity.class));
        }});
        // The result text replaces this row's subtitle.
        quickMenu = subtitle(row("Б", "Быстрые настройки", "Кнопка быстрого меню открывает PELVALOR Nova", new Runnable() { @Override public void run() {
            adb(quickMenu, new AdbJob() { @Override public String run(AdbClient adb) { QuickMenuRouter.Result r = QuickMenuRouter.apply(adb); return r.ok ? "Назначено" : "Не удалось назначить"; }});
        }}));
        // Passes quickMenu as its target, so the restore result also appears in the quick-menu
        // row's subtitle.
        row("Б", "Штатное быстрое меню", "Вернуть кнопке штатное действие", new Runnable() { @Override public void run() {
            adb(quickMenu, new AdbJob() { @Override public String run(AdbClient adb) { QuickMenuRouter.Result r = QuickMenuRouter.restore(adb); return r.ok ? "Штатное меню восстановлено" : "Не удалось восстановить"; }});
        }});
        // There is no target row, so the diagnostic text appears in a dialog.
        row("Б", "Диагностика быстрого меню", "Состояние кнопки и обработчиков", new Runnable() { @Override public void run() {
            adb(null, new AdbJob() { @Override public String run(AdbClient adb) { return QuickMenuRouter.describe(adb); }});
        }});
        volumePanel = subtitle(row("Г", "Панель громкости", "", new Runnable() { @Override public void run() {
            // The toggle follows the desired state, not the active one, so a click while an enable
            // is still pending turns it off. Enabling only starts the bridge service; the subtitle
            // reads "Включается" until panelState reports the active flag or an error.
            if (VolumePanelMode.isDesired(SettingsHubActivity.this)) {
                VolumePanelMode.deactivateImmediately(SettingsHubActivity.this);
            } else {
                VolumePanelMode.prepareEnable(SettingsHubActivity.this);
                VolumePanelBridgeService.start(SettingsHubActivity.this);
            }
            refresh();
        }}));
        translation = subtitle(row("П", "Перевод", "", new Runnable() { @Override public void run() {
            // The new state is computed on the main thread before the job starts. On success the
            // job returns null, so the subtitle keeps refresh()'s text, which then shows the new
            // state.
            final boolean enable = !QuickMenuRouter.translationEnabled(SettingsHubActivity.this);
            adb(translation, new AdbJob() { @Override public String run(AdbClient adb) {
                return ScenarioExecutor.setTranslation(SettingsHubActivity.this, enable)
                        ? null : "Не удалось применить";
            }});
        }}));
        // The subtitle first gives the hint, then the capture prompt, then the saved mapping.
        remap = subtitle(row("К", "Переназначение кнопок", "Нажмите, затем нажмите кнопку пульта", new Runnable() { @Override public void run() {
            captureButton();
        }}));
        // Scenario rows are built only when the activity is created. Their subtitles carry the
        // scenario id as a tag, so refresh() can fill them from the store.
        for (final ScenarioModel scenario : ScenarioStore.list(this)) {
            subtitle(row("С", scenario.name, ScenarioStore.summary(this, scenario), new Runnable() { @Override public void run() {
                ScenarioExecutor.run(SettingsHubActivity.this, scenario.id, true);
            }})).setTag(scenario.id);
            // Only scheduled scenarios get a schedule row.
            if (!scenario.scheduled) continue;
            final TextView schedule = subtitle(row("Р", "Расписание: " + scenario.name, "", new Runnable() { @Override public void run() {
                // The stored scenario is reloaded so the toggle saves the latest copy, not the one
                // captured when the row was built.
                ScenarioModel stored = ScenarioStore.find(SettingsHubActivity.this, scenario.id);
                if (stored == null) return;
                stored.enabled = !stored.enabled;
                ScenarioStore.save(SettingsHubActivity.this, stored);
                refresh();
            }}));
            // Same id tag as the scenario row, so refresh() writes the scenario summary here too.
            schedule.setTag(scenario.id);
        }
        startup = subtitle(row("А", "Автозапуск приложений", "", new Runnable() { @Override public void run() {
            chooseStartupApps();
        }}));
        // Shown only when the manufacturer's startup manager is available, and it has no state
        // subtitle.
        if (OemStartupManager.available(this)) {
            row("А", "Автозапуск (менеджер производителя)", "", new Runnable() { @Override public void run() {
                OemStartupManager.open(SettingsHubActivity.this);
            }});
        }
        updates = subtitle(row("О", "Обновления", "", new Runnable() { @Override public void run() {
            // An update that was already found is opened. Otherwise a check runs, and the row
            // refreshes when it finishes.
            if (AppUpdateManager.cachedState(SettingsHubActivity.this).available) {
                AppUpdateManager.openAvailableUpdate(SettingsHubActivity.this);
            } else {
                AppUpdateManager.check(SettingsHubActivity.this, new AppUpdateManager.Callback() {
                    @Override public void onFinished() { refresh(); }
                });
            }
        }}));
        alice = subtitle(row("Я", "Алиса", "", new Runnable() { @Override public void run() {
            // Flips the enabled flag read from AliceControlPreferences.
            AliceControlService.setEnabled(SettingsHubActivity.this, !AliceControlPreferences.isEnabled(SettingsHubActivity.this));
            refresh();
        }}));
        row("Н", "Восстановить настройки", "Системные настройки ТВ и разрешения PELVALOR Nova", new Runnable() { @Override public void run() {
            // Runs SettingsRestorer's command and judges success from its output through
            // SettingsRestorer.isEnabled. The result appears in a dialog.
            adb(null, new AdbJob() { @Override public String run(AdbClient adb) throws Exception {
                return SettingsRestorer.isEnabled(adb.shell(SettingsRestorer.command()))
                        ? "Настройки восстановлены" : "Не удалось восстановить настройки";
            }});
        }});

        scroll.addView(list, new FrameLayout.LayoutParams(-1, -2));
        root.addView(scroll, new FrameLayout.LayoutParams(-1, -1)); setContentView(root);
        // Gives the D-pad a starting row.
        first.requestFocus();
    }

    /** Copies each group's state into its row. */
    private void refresh() {
        // The volume panel subtitle is chosen in order: the own panel when active, the stock panel
        // when not wanted, then the stored error. While the panel is wanted but neither active nor
        // failed, for example desired and inactive with error "", it shows "Включается".
        String panelError = VolumePanelMode.state(this).getString(VolumePanelMode.PREF_ERROR, "");
        volumePanel.setText(VolumePanelMode.isActive(this) ? "Своя панель громкости"
                : !VolumePanelMode.isDesired(this) ? "Штатная панель громкости"
                : panelError.isEmpty() ? "Включается" : panelError);
        translation.setText(QuickMenuRouter.translationEnabled(this) ? "Включён" : "Выключен");
        ArrayList<String> entries = new ArrayList<>();
        // Only enabled entries are listed. Apps show their package, with "(в фоне)" when started
        // in the background; commands are prefixed with "$ ".
        for (StartupEntries.Entry entry : StartupEntryStore.entries(this)) {
            if (entry.enabled) entries.add(entry.isApp() ? entry.value + (entry.background ? " (в фоне)" : "") : "$ " + entry.value);
        }
        startup.setText(entries.isEmpty() ? "Не выбрано" : android.text.TextUtils.join(", ", entries));
        AppUpdateManager.State update = AppUpdateManager.cachedState(this);
        // An available update takes priority over a stored error. With neither, the row offers a
        // check.
        updates.setText(update.available ? "Доступна версия " + update.versionName
                : update.error.length() > 0 ? update.error : "Проверить обновления");
        alice.setText(AliceControlPreferences.linkState(this));
        // Each row's tag is its subtitle view, and only scenario subtitles carry a String tag, the
        // scenario id. A scenario that has since been deleted gets an empty subtitle.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof TextView && ((TextView) tag).getTag() instanceof String) {
                ScenarioModel stored = ScenarioStore.find(this, (String) ((TextView) tag).getTag());
                ((TextView) tag).setText(stored == null ? "" : ScenarioStore.summary(this, stored));
            }
        }
    }

    /** The model line: what this process can read at once, then what the device reports over ADB. */
    private void detectModel() {
        // ADB detection blocks, so it runs on its own thread, and the label is set back on the
        // main thread.
        new Thread(new Runnable() { @Override public void run() {
            // On any failure the local label stays.
            try {
                final DeviceProfile.Result result = DeviceProfile.detect(new AdbClient(SettingsHubActivity.this, null));
                DeviceProfile.remember(SettingsHubActivity.this, result);
                runOnUiThread(new Runnable() { @Override public void run() { model.setText(result.modelLabel()); }});
            } catch (Exception ignored) {}
        }}, "pelvalor-device-profile").start();
    }

    private void captureButton() {
        // beginCapture returns false when capture cannot start. The subtitle then says the
        // accessibility service is not connected.
        boolean capturing = ButtonRemapEngine.beginCapture(new ButtonRemapEngine.CaptureListener() {
            @Override public void onButtonCaptured(final int keyCode, final int scanCode) {
                // Capture ends with the first captured key, so later presses go back to normal
                // handling.
                ButtonRemapEngine.endCapture(this);
                // The three slots are filled by steps 0, 1 and 2.
                chooseRemapAction(keyCode, scanCode, new ButtonRemapStore.RemapAction[3], 0);
            }
        });
        remap.setText(capturing ? "Нажмите кнопку пульта" : "Служба специальных возможностей PELVALOR Nova не подключена");
    }

    /** Asks for the single-, then the double- and the long-press action ("none" allowed after the first); the last saves the mapping. */
    private void chooseRemapAction(final int keyCode, final int scanCode, final ButtonRemapStore.RemapAction[] picked, final int step) {
        final ArrayList<ButtonRemapStore.RemapAction> actions = new ArrayList<>();
        // "None" is offered only from the second step on, so a mapping always has a single-press
        // action.
        if (step > 0) actions.add(new ButtonRemapStore.RemapAction(ButtonRemapStore.ACTION_NONE, ""));
        for (String type : REMAP_TYPES) actions.add(new ButtonRemapStore.RemapAction(type, ""));
        // Each scenario is its own entry carrying its id. With two scenarios, for example, step 0
        // lists 12 entries and steps 1 and 2 list 13.
        for (ScenarioModel scenario : ScenarioStore.list(this)) actions.add(new ButtonRemapStore.RemapAction(ButtonRemapStore.ACTION_SCENARIO, scenario.id));
        final String[] labels = new String[actions.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = ButtonRemapStore.actionLabel(this, actions.get(i));
        final String key = ButtonRemapStore.keyLabel(keyCode, scanCode);
        // The title is the key label plus the current step's suffix.
        new AlertDialog.Builder(this).setTitle(key + REMAP_STEPS[step])
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        picked[step] = actions.get(which);
                        // Each choice opens the next step's dialog; the choice in the third dialog
                        // saves the mapping.
                        if (step < 2) { chooseRemapAction(keyCode, scanCode, picked, step + 1); return; }
                        ButtonRemapStore.put(SettingsHubActivity.this, new ButtonRemapStore.Mapping(keyCode, scanCode, picked[0], picked[1], picked[2]));
                        // Saving a mapping also switches remapping on.
                        ButtonRemapStore.setEnabled(SettingsHubActivity.this, true);
                        // labels[which] is the label of picked[2], chosen in this dialog.
                        remap.setText(key + " → " + ButtonRemapStore.actionLabel(SettingsHubActivity.this, picked[0]) + " / "
                                + ButtonRemapStore.actionLabel(SettingsHubActivity.this, picked[1]) + " / " + labels[which]);
                    }
                }).show();
    }

    private void chooseStartupApps() {
        // Apps from the TV launcher come first, followed by those from the ordinary launcher.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        List<ResolveInfo> found = new ArrayList<>(getPackageManager().queryIntentActivities(launcher, 0));
        found.addAll(getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0));
        final ArrayList<String> packages = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        for (ResolveInfo info : found) {
            String pkg = info.activityInfo.packageName;
            // Skipping this app and repeated packages keeps packages and the first labels at the
            // same indices.
            if (pkg.equals(getPackageName()) || packages.contains(pkg)) continue;
            packages.add(pkg);
            labels.add(String.valueOf(info.loadLabel(getPackageManager())));
        }
        final LinkedHashSet<String> chosen = StartupAppsManager.selected(this);
        final HashSet<String> background = new HashSet<>();
        final ArrayList<String> commands = new ArrayList<>();
        // The command entries follow the apps as checked items; unchecking one removes it.
        for (StartupEntries.Entry entry : StartupEntryStore.entries(this)) {
            if (!entry.isApp()) { commands.add(entry.id); labels.add("$ " + entry.value); }
            else if (entry.background) background.add(entry.value);
        }
        final boolean[] checked = new boolean[labels.size()];
        // Apps start checked when they are already selected. Command entries follow the apps in
        // labels and always start checked. With 3 apps and 2 commands, for example, the commands
        // sit at indices 3 and 4.
        for (int i = 0; i < checked.length; i++) checked[i] = i >= packages.size() || chosen.contains(packages.get(i));
        // An optional new command can be typed into the same dialog.
        final EditText command = new EditText(this);
        command.setSingleLine(true); command.setHint("Команда ADB при запуске");
        // "Позже" closes without saving.
        new AlertDialog.Builder(this).setTitle("Автозапуск приложений").setView(command)
                .setMultiChoiceItems(labels.toArray(new String[0]), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                        // Command rows change only checked; app rows also edit chosen.
                        if (which >= packages.size()) return;
                        if (isChecked) chosen.add(packages.get(which)); else chosen.remove(packages.get(which));
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        final HashSet<String> removed = new HashSet<>();
                        // Command i sits at index packages.size() + i, and unchecked commands are
                        // removed.
                        for (int i = 0; i < commands.size(); i++) if (!checked[packages.size() + i]) removed.add(commands.get(i));
                        final String added = command.getText().toString().trim();
                        // Then each chosen app: start it behind the current screen or in front.
                        final ArrayList<String> apps = new ArrayList<>();
                        ArrayList<String> names = new ArrayList<>();
                        for (int i = 0; i < packages.size(); i++) {
                            if (chosen.contains(packages.get(i))) { apps.add(packages.get(i)); names.add(labels.get(i)); }
                        }
                        boolean[] behind = new boolean[apps.size()];
                        // Apps already marked to start in the background start checked.
                        for (int i = 0; i < behind.length; i++) behind[i] = background.contains(apps.get(i));
                        DialogInterface.OnClickListener save = new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) { saveStartup(chosen, background, removed, added); }
                        };
                        // With no app chosen, the background dialog is skipped and the choice is
                        // saved at once.
                        if (apps.isEmpty()) { save.onClick(dialog, which); return; }
                        new AlertDialog.Builder(SettingsHubActivity.this).setTitle("Запуск в фоне")
                                .setMultiChoiceItems(names.toArray(new String[0]), behind, new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                        if (isChecked) background.add(apps.get(which)); else background.remove(apps.get(which));
                                    }
                                })
                                .setPositiveButton("OK", save).show();
                    }
                })
                .setNegativeButton("Позже", null).show();
    }

    /** Saves the choice as StartupEntryStore entries: apps keep their place, removed commands go, a typed command is added last. */
    private void saveStartup(LinkedHashSet<String> chosen, Set<String> background, Set<String> removed, String command) {
        // The selection is stored before the entry list is rebuilt.
        StartupAppsManager.setSelected(this, chosen);
        ArrayList<StartupEntries.Entry> entries = new ArrayList<>();
        for (StartupEntries.Entry entry : StartupEntryStore.entries(this)) {
            // Each app entry keeps its id and position. Its enabled and background flags are
            // rewritten from the dialogs.
            if (entry.isApp()) entries.add(new StartupEntries.Entry(entry.id, entry.type, entry.value, chosen.contains(entry.value), background.contains(entry.value)));
            else if (!removed.contains(entry.id)) entries.add(entry);
        }
        // The new command's id is made unique by the current time in milliseconds.
        if (command.length() > 0) entries.add(new StartupEntries.Entry("command:" + System.currentTimeMillis(), StartupEntries.COMMAND, command, true, false));
        StartupEntryStore.save(this, entries);
        refresh();
    }

    private void showPairingIfNeeded() {
        // Returns when an overlay is already up or the preferences say not to prompt.
        // markPairingPromptShown is called before the overlay is added.
        if (pairing != null || !AliceControlPreferences.shouldShowPairingPrompt(this)) return;
        AliceControlPreferences.markPairingPromptShown(this);
        // The overlay's closing callback removes it and clears the field, which allows a later
        // prompt.
        pairing = new AlicePairingOverlay(this, AliceControlPreferences.pairCode(this), new Runnable() {
            @Override public void run() { root.removeView(pairing); pairing = null; }
        });
        root.addView(pairing, new FrameLayout.LayoutParams(-1, -1));
        // Focus moves to the overlay so the D-pad acts on it.
        pairing.requestFocus();
        refresh();
    }

    /**
     * A job returns the row's text, or null to keep refresh()'s text, and it may throw.
     */
    private interface AdbJob { String run(AdbClient adb) throws Exception; }

    /**
     * Runs one ADB job off the main thread; its text goes to the row (null: the row keeps what refresh()
     * shows), or to a dialog when there is none.
     */
    private void adb(final TextView target, final AdbJob job) {
        new Thread(new Runnable() { @Override public void run() {
            String text;
            // If the job throws, the exception's text becomes the result.
            try { text = job.run(new AdbClient(SettingsHubActivity.this, null)); }
            catch (Exception e) { text = e.toString(); }
            final String result = text;
            runOnUiThread(new Runnable() { @Override public void run() {
                // Nothing is done once the activity is finishing, so no dialog opens on a closing
                // screen.
                if (isFinishing()) return;
                // refresh() runs first, so the job's text, when there is one, replaces the
                // refreshed subtitle.
                if (target != null) { refresh(); if (result != null) target.setText(result); return; }
                new AlertDialog.Builder(SettingsHubActivity.this).setMessage(result).setPositiveButton("OK", null).show();
            }});
        }}, "pelvalor-hub-adb").start();
    }

    /** A focusable row; returns it with its subtitle view as tag, so a group can show its state there. */
    private LinearLayout row(String badge, String title, String subtitle, final Runnable action) {
        final LinearLayout row = new LinearLayout(this); row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(px(20), px(12), px(16), px(12)); row.setFocusable(true); row.setClickable(true);
        row.setBackground(background(Color.TRANSPARENT));
        // The focused row gets the focus colour; the others stay transparent.
        row.setOnFocusChangeListener(new View.OnFocusChangeListener() { @Override public void onFocusChange(View v, boolean hasFocus) {
            row.setBackground(background(hasFocus ? FOCUS : Color.TRANSPARENT));
        }});
        TextView mark = text(badge, 24, TEXT); mark.setGravity(Gravity.CENTER); mark.setBackground(background(BADGE));
        // The badge is a 64 by 64 design-pixel square.
        row.addView(mark, new LinearLayout.LayoutParams(px(64), px(64)));
        LinearLayout col = new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL);
        col.addView(text(title, 29, TEXT), new LinearLayout.LayoutParams(-1, -2));
        TextView second = text(subtitle, 18, MUTED); col.addView(second, new LinearLayout.LayoutParams(-1, -2));
        // Width 0 with weight 1 lets the text column take the rest of the row.
        LinearLayout.LayoutParams colLp = new LinearLayout.LayoutParams(0, -2, 1); colLp.setMargins(px(20), 0, px(12), 0);
        row.addView(col, colLp);
        // subtitle() returns this tag, and refresh() walks these tags.
        row.setTag(second);
        row.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { action.run(); }});
        // Each row has a fixed height of 112 design pixels plus 8 below it.
        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(-1, px(112)); rowLp.setMargins(0, 0, 0, px(8));
        list.addView(row, rowLp);
        return row;
    }

    /**
     * Valid only for views made by row(), whose tag is their subtitle TextView.
     */
    private static TextView subtitle(LinearLayout row) { return (TextView) row.getTag(); }
}
