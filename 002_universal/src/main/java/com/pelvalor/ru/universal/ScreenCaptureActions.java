/*
 * Runs screenshot and screen-recording commands through a local ADB shell and reports the outcome
 * with a toast. execute checks the action name, shows an immediate toast and queues the work on a
 * single background thread. On that thread, command() builds one shell script: a lock prelude,
 * then the script for the action. The last CAPTURE| line of the shell output is picked out by
 * marker(). publish() turns that line into a message, stores it in device-protected preferences
 * and hands it to show(), which posts the toast on the main thread. Recording state lives in a
 * shell-side state file, so a later stop or toggle call can find a recording made by an earlier
 * call.
 */
package com.pelvalor.ru.universal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class ScreenCaptureActions {
    static final int REVISION = 2;
    static final String SCREENSHOT_DIRECTORY = "/storage/emulated/0/Pictures/Screenshots";
    static final String RECORDING_DIRECTORY = "/storage/emulated/0/Movies/Screen recordings";
    /**
     * A directory rather than a file is used because mkdir either creates it or fails in a single
     * step; the owner file inside it holds the PID of the shell that took it.
     */
    private static final String LOCK = "/data/local/tmp/pelvalor-screen-capture.lock";
    private static final String STATE = "/data/local/tmp/pelvalor-screenrecord.state";
    private static final String LOG = "/data/local/tmp/pelvalor-screenrecord.log";
    /**
     * Passed to screenrecord's --time-limit, so a recording ends on its own after three minutes
     * even if stop is never sent; the STARTED toast states the same limit.
     */
    private static final int RECORDING_LIMIT_SECONDS = 180;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * With one thread, capture commands from this process run one after another. The shell lock
     * covers overlap with other processes, which surfaces as CAPTURE|BUSY.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(
            new ThreadFactory() {
                @Override public Thread newThread(Runnable task) {
                    Thread thread = new Thread(task, "pelvalor-screen-capture");
                    thread.setPriority(Thread.NORM_PRIORITY - 1);
                    return thread;
                }
            });

    /**
     * Returns false without doing anything for an unknown action. A true result only means the
     * command was queued; success or failure arrives later as a toast.
     */
    static boolean execute(Context context, String action) {
        if (!isCaptureAction(action)) return false;
        Context appContext = context.getApplicationContext();
        show(appContext, "screenshot".equals(action)
                ? "Создание скриншота…"
                : "Команда записи принята…");
        WORKER.execute(new Runnable() {
            @Override public void run() {
                String result;
                try {
                    String output = new AdbClient(appContext, null)
                            .shellQuick(command(action), 25000);
                    result = marker(output);
                } catch (Exception e) {
                    // Any exception from the ADB connection or shell call becomes an error marker,
                    // so publish always receives a string that starts with CAPTURE|.
                    result = "CAPTURE|ERROR|Локальный ADB недоступен";
                }
                publish(appContext, result);
            }
        });
        return true;
    }

    private static boolean isCaptureAction(String action) {
        return "screenshot".equals(action)
                || "screen_record_start".equals(action)
                || "screen_record_stop".equals(action)
                || "screen_record_toggle".equals(action);
    }

    private static String command(String action) {
        String script = "screenshot".equals(action) ? screenshot()
                : "screen_record_start".equals(action) ? start()
                : "screen_record_stop".equals(action) ? stop()
                : toggle();
        return lockPrelude() + script;
    }

    /**
     * If the lock directory already exists, it is held only while its owner PID is alive.
     * Otherwise the stale directory is removed and mkdir is tried once more, and a second failure
     * still reports BUSY. The EXIT/INT/TERM trap removes the lock on every exit path, including
     * the exit 0 calls inside the action scripts.
     */
    private static String lockPrelude() {
        return "LOCK='" + LOCK + "'; "
                + "if ! mkdir \"$LOCK\" 2>/dev/null; then "
                + "OWNER=$(cat \"$LOCK/owner\" 2>/dev/null); "
                + "if [ -n \"$OWNER\" ] && kill -0 \"$OWNER\" 2>/dev/null; then "
                + "echo 'CAPTURE|BUSY'; exit 0; fi; "
                + "rm -f \"$LOCK/owner\" 2>/dev/null; rmdir \"$LOCK\" 2>/dev/null; "
                + "if ! mkdir \"$LOCK\" 2>/dev/null; then echo 'CAPTURE|BUSY'; exit 0; fi; fi; "
                + "echo $$ > \"$LOCK/owner\"; "
                + "trap 'rm -f \"$LOCK/owner\"; rmdir \"$LOCK\" 2>/dev/null' EXIT INT TERM; ";
    }

    /**
     * live_recording succeeds only if the state file's first line is all digits, that PID is
     * alive, and its /proc cmdline contains screenrecord. The last check stops a reused PID from
     * being taken for the recorder. As a side effect it leaves PID set in the shell, and stop()
     * relies on that value.
     */
    private static String liveFunction() {
        return "STATE='" + STATE + "'; "
                + "live_recording() { "
                + "PID=$(sed -n '1p' \"$STATE\" 2>/dev/null); "
                + "case \"$PID\" in ''|*[!0-9]*) return 1;; esac; "
                + "kill -0 \"$PID\" 2>/dev/null || return 1; "
                + "tr '\\000' ' ' < \"/proc/$PID/cmdline\" 2>/dev/null "
                + "| grep -q 'screenrecord'; }; ";
    }

    /**
     * The PNG is reported only if screencap succeeds and the file is non-empty; otherwise the
     * partial file is deleted. The media-scanner broadcast makes the new file visible in the
     * gallery.
     */
    private static String screenshot() {
        return "DIR='" + SCREENSHOT_DIRECTORY + "'; "
                + "mkdir -p \"$DIR\" || { echo 'CAPTURE|ERROR|Не удалось создать папку снимков'; exit 0; }; "
                + "TS=$(date +%Y-%m-%d_%H-%M-%S); "
                + "FILE=\"$DIR/Screenshot_$TS.png\"; "
                + "if /system/bin/screencap -p \"$FILE\" && [ -s \"$FILE\" ]; then "
                + "am broadcast --user 0 -a android.intent.action.MEDIA_SCANNER_SCAN_FILE "
                + "-d \"file://$FILE\" >/dev/null 2>&1; "
                + "echo \"CAPTURE|SCREENSHOT|$FILE\"; "
                + "else rm -f \"$FILE\"; "
                + "echo 'CAPTURE|ERROR|Не удалось сделать скриншот'; fi";
    }

    /**
     * If a previous recording ended on its own, its file is still listed in the state file, so it
     * is media-scanned before the state is cleared. setsid and nohup are used when available so
     * the recorder outlives the ADB shell.
     */
    private static String start() {
        return liveFunction()
                + "if live_recording; then echo 'CAPTURE|ALREADY_RECORDING'; exit 0; fi; "
                + "OLD=$(sed -n '2p' \"$STATE\" 2>/dev/null); "
                + "if [ -n \"$OLD\" ] && [ -s \"$OLD\" ]; then "
                + "am broadcast --user 0 -a android.intent.action.MEDIA_SCANNER_SCAN_FILE "
                + "-d \"file://$OLD\" >/dev/null 2>&1; fi; "
                + "rm -f \"$STATE\"; "
                + "DIR='" + RECORDING_DIRECTORY + "'; "
                + "mkdir -p \"$DIR\" || { echo 'CAPTURE|ERROR|Не удалось создать папку видео'; exit 0; }; "
                + "TS=$(date +%Y-%m-%d_%H-%M-%S); "
                + "FILE=\"$DIR/Screen_recording_$TS.mp4\"; "
                + "rm -f '" + LOG + "'; "
                + "if command -v setsid >/dev/null 2>&1 && command -v nohup >/dev/null 2>&1; then "
                + "setsid nohup /system/bin/screenrecord --time-limit " + RECORDING_LIMIT_SECONDS
                + " \"$FILE\" </dev/null >'" + LOG + "' 2>&1 & "
                + "elif command -v nohup >/dev/null 2>&1; then "
                + "nohup /system/bin/screenrecord --time-limit " + RECORDING_LIMIT_SECONDS
                + " \"$FILE\" </dev/null >'" + LOG + "' 2>&1 & "
                + "else /system/bin/screenrecord --time-limit " + RECORDING_LIMIT_SECONDS
                + " \"$FILE\" </dev/null >'" + LOG + "' 2>&1 & fi; "
                + "PID=$!; sleep 1; "
                + "if kill -0 \"$PID\" 2>/dev/null; then "
                + "TMP=\"$STATE.$$\"; "
                + "printf '%s\\n%s\\n%s\\n' \"$PID\" \"$FILE\" \"$(date +%s)\" > \"$TMP\"; "
                + "mv \"$TMP\" \"$STATE\"; "
                + "echo \"CAPTURE|STARTED|$FILE\"; "
                + "else DETAIL=$(tail -n 1 '" + LOG + "' 2>/dev/null); "
                + "rm -f \"$FILE\"; "
                + "echo \"CAPTURE|ERROR|Не удалось начать запись: $DETAIL\"; fi";
    }

    /**
     * When nothing is live but the state file points to a non-empty video, for example one that
     * hit the time limit, that file is scanned and reported as STOPPED. Otherwise NOT_RECORDING is
     * reported.
     */
    private static String stop() {
        return liveFunction()
                + "if ! live_recording; then FILE=$(sed -n '2p' \"$STATE\" 2>/dev/null); rm -f \"$STATE\"; "
                + "if [ -n \"$FILE\" ] && [ -s \"$FILE\" ]; then "
                + "am broadcast --user 0 -a android.intent.action.MEDIA_SCANNER_SCAN_FILE "
                + "-d \"file://$FILE\" >/dev/null 2>&1; "
                + "echo \"CAPTURE|STOPPED|$FILE\"; exit 0; fi; "
                + "echo 'CAPTURE|NOT_RECORDING'; exit 0; fi; "
                + "FILE=$(sed -n '2p' \"$STATE\" 2>/dev/null); "
                + "kill -2 \"$PID\" 2>/dev/null; "
                + "N=0; while kill -0 \"$PID\" 2>/dev/null && [ \"$N\" -lt 4 ]; do "
                + "sleep 1; N=$((N + 1)); done; "
                + "if kill -0 \"$PID\" 2>/dev/null; then "
                + "tr '\\000' ' ' < \"/proc/$PID/cmdline\" 2>/dev/null "
                + "| grep -q 'screenrecord' && kill -15 \"$PID\" 2>/dev/null; "
                + "sleep 1; fi; rm -f \"$STATE\"; "
                + "if [ -n \"$FILE\" ] && [ -s \"$FILE\" ]; then "
                + "am broadcast --user 0 -a android.intent.action.MEDIA_SCANNER_SCAN_FILE "
                + "-d \"file://$FILE\" >/dev/null 2>&1; "
                + "echo \"CAPTURE|STOPPED|$FILE\"; "
                + "else echo 'CAPTURE|ERROR|Запись остановлена, но видео не сохранено'; fi";
    }

    /**
     * The stop or start branch is chosen inside the shell at run time, so the decision is made
     * while the lock is held.
     */
    private static String toggle() {
        String start = start();
        return liveFunction()
                + "if live_recording; then " + stop() + "; "
                + "else " + start + "; fi";
    }

    /**
     * Lines are scanned from the end, so the last CAPTURE| line wins. Replacing \r with \n turns
     * CRLF output into extra empty lines, which are skipped. For example, "x\r\nCAPTURE|BUSY\r\n"
     * gives "x", "", "CAPTURE|BUSY", and the method returns CAPTURE|BUSY.
     */
    private static String marker(String output) {
        if (output == null) {
            return "CAPTURE|ERROR|Нет ответа от системы";
        }
        String[] lines = output.replace('\r', '\n').split("\\n");
        for (int i = lines.length - 1; i >= 0; i--) {
            String line = lines[i].trim();
            if (line.startsWith("CAPTURE|")) return line;
        }
        return "CAPTURE|ERROR|Система не подтвердила выполнение";
    }

    private static void publish(Context context, String marker) {
        // screen_recording_expected is true only for STARTED and ALREADY_RECORDING, the two
        // outcomes after which a recorder is running.
        boolean recording = false;
        String text;
        if (marker.startsWith("CAPTURE|SCREENSHOT|")) {
            text = "Скриншот сохранён в Pictures/Screenshots";
        } else if (marker.startsWith("CAPTURE|STARTED|")) {
            recording = true;
            text = "Запись экрана начата (не более 3 минут)";
        } else if (marker.startsWith("CAPTURE|STOPPED|")) {
            text = "Видео сохранено в Movies/Screen recordings";
        } else if (marker.equals("CAPTURE|ALREADY_RECORDING")) {
            recording = true;
            text = "Запись экрана уже идёт";
        } else if (marker.equals("CAPTURE|NOT_RECORDING")) {
            text = "Активной записи экрана нет";
        } else if (marker.equals("CAPTURE|BUSY")) {
            text = "Предыдущая команда захвата ещё выполняется";
        } else if (marker.startsWith("CAPTURE|ERROR|")) {
            text = marker.substring("CAPTURE|ERROR|".length()).trim();
            // An ERROR marker with an empty detail falls back to the generic failure text.
            if (text.length() == 0) text = "Не удалось выполнить захват";
        } else {
            text = "Не удалось выполнить захват";
        }
        context.createDeviceProtectedStorageContext()
                .getSharedPreferences("state", Context.MODE_PRIVATE)
                .edit()
                .putString("screen_capture_last_status", marker)
                .putLong("screen_capture_last_time", System.currentTimeMillis())
                .putBoolean("screen_recording_expected", recording)
                .apply();
        show(context, text);
    }

    /**
     * Toasts need a Looper thread, and the worker thread has none, so every toast is posted to the
     * main looper.
     */
    private static void show(Context context, String message) {
        MAIN.post(new Runnable() {
            @Override public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private ScreenCaptureActions() {}
}
