/*
 * Runs screenshot and screen-recording commands through a d_2 shell and reports each outcome as a
 * one-line CAPTURE| marker, which is saved to preferences and shown as a toast. Every piece of
 * shell work, including status polls and installing the runtime files, is queued on one
 * single-thread scheduled worker, so none of it overlaps. Recording commands must pass GATE.begin,
 * then bump GENERATION and call runRecording. runRecording first makes sure the script and
 * verifier in /data/local/tmp match the bundled assets, then invokes the script. A pending result
 * starts monitor, which polls the status until it settles or 30 attempts have run.
 */
package com.pelvalor.ru.universal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class E3 {
    static final int REVISION = 4;
    static final String SCREENSHOT_DIRECTORY = "/storage/emulated/0/Pictures/Screenshots";
    static final String RECORDING_DIRECTORY = "/storage/emulated/0/Movies/Screen recordings";
    private static final String SCRIPT = "/data/local/tmp/pelvalor-screenrecord-r3.sh";
    private static final String VERIFIER = "/data/local/tmp/pelvalor-recording-verifier-r3.jar";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Recording commands call begin before they are queued and complete after each result;
     * screenshots bypass it entirely.
     */
    private static final c2 GATE = new c2();
    /**
     * Incremented once per accepted recording command; a monitor chain keeps polling only while
     * the value it captured is still current, so older chains stop when a newer command arrives.
     */
    private static final AtomicInteger GENERATION = new AtomicInteger();
    /**
     * A single thread runs every capture task and poll in submission order; the slightly lowered
     * priority keeps this background work below normal threads.
     */
    private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "pelvalor-screen-capture");
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    });
    /**
     * These three fields are filled lazily by ensureRuntime and read without locking, which works
     * because ensureRuntime is only reached from tasks running on WORKER.
     */
    private static byte[] scriptBytes;
    private static byte[] verifierBytes;
    private static String runtimeCheck;

    private E3() {
    }

    static boolean execute(Context context, String action) {
        return execute(context, action, false);
    }

    static boolean executeRemote(Context context, String action) {
        return execute(context, action, true);
    }

    /**
     * Returns false only for unknown actions; for accepted actions it returns true straight away,
     * before any shell work runs, and the remote flag is only forwarded to d_2.
     */
    private static boolean execute(
            Context context, String action, boolean remote
    ) {
        if (!isCaptureAction(action)) {
            return false;
        }
        final Context application = context.getApplicationContext();
        // Screenshots run as one worker task with no gate or generation, and any exception from
        // d_2 becomes an error marker.
        if ("screenshot".equals(action)) {
            show(application, "Создание скриншота…");
            WORKER.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        d_2 adb = new d_2(
                                application, null, 15_000L, remote
                        );
                        String result = adb.shellQuick(
                                screenshot(), 10_000
                        );
                        publish(application, marker(result));
                    } catch (Exception error) {
                        publish(
                                application,
                                "CAPTURE|ERROR|Локальный ADB недоступен"
                        );
                    }
                }
            });
            return true;
        }

        // Toggle and stop count as stop gestures, so when the gate refuses, the user sees a "stop
        // accepted" message instead of "already running".
        boolean stopGesture =
                "screen_record_toggle".equals(action)
                        || "screen_record_stop".equals(action);
        if (!GATE.begin(stopGesture)) {
            show(
                    application,
                    stopGesture
                            ? "Команда остановки принята…"
                            : "Команда записи уже выполняется…"
            );
            return true;
        }

        // The generation is taken before queuing, so a monitor started by this command is tied to
        // it.
        final int generation = GENERATION.incrementAndGet();
        show(application, "Команда записи принята…");
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                String selected;
                if ("screen_record_start".equals(action)) {
                    selected = "start";
                } else if ("screen_record_stop".equals(action)) {
                    selected = "stop";
                } else {
                    selected = "toggle";
                }
                // After each run, if GATE.complete returns true for the result, the command is
                // repeated in stop mode. Otherwise the loop ends, first starting a monitor when
                // the result is pending.
                while (true) {
                    String result = runRecording(
                            application, selected, remote
                    );
                    publish(application, result);
                    if (!GATE.complete(result)) {
                        if (isPending(result)) {
                            monitor(application, generation, 0, remote);
                        }
                        return;
                    }
                    selected = "stop";
                }
            }
        });
        return true;
    }

    /**
     * Any failure is converted into an error marker rather than thrown. That includes the runtime
     * install, a missing shell and a timeout. The script receives the mode as its only argument:
     * start, stop, toggle or status.
     */
    private static String runRecording(
            final Context context, final String mode, boolean remote
    ) {
        try {
            d_2 adb = new d_2(
                    context, null, 20_000L, remote
            );
            ensureRuntime(context, adb);
            String result = adb.shellQuick(
                    "/system/bin/sh '" + SCRIPT + "' " + mode, 10_000
            );
            return marker(result);
        } catch (Exception error) {
            return "CAPTURE|ERROR|Нет подтверждения от ADB. "
                    + "Повторите команду после восстановления связи";
        }
    }

    // Polls the recording status until it leaves a pending state or the attempts run out.
    private static void monitor(
            final Context context,
            final int generation,
            final int attempt,
            final boolean remote
    ) {
        // Attempt 0 waits 700 ms and later attempts wait 2000 ms, so 30 attempts (0 to 29) span
        // about 0.7 + 29 × 2 = 58.7 seconds before the final toast.
        long delay = attempt == 0 ? 700L : 2_000L;
        WORKER.schedule(new Runnable() {
            @Override
            public void run() {
                // Exits silently if a newer recording command has bumped the generation; it checks
                // again after the status call because that call can take seconds.
                if (generation != GENERATION.get()) {
                    return;
                }
                // While the gate reports busy, this attempt skips the status query and simply
                // schedules the next one.
                if (!GATE.isBusy()) {
                    String result = runRecording(context, "status", remote);
                    if (generation != GENERATION.get()) {
                        return;
                    }
                    if (!isPending(result)) {
                        publish(context, result);
                        return;
                    }
                }
                // Reschedules itself rather than looping, which leaves the single worker free for
                // new commands between polls.
                if (attempt < 29) {
                    monitor(context, generation, attempt + 1, remote);
                    return;
                }
                show(
                        context,
                        "Сохранение ещё выполняется. "
                                + "Повторное нажатие проверит состояние"
                );
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Maps a marker to a toast text and, for start- and stop-like markers, to the expected
     * recording flag. BUSY, errors and unknown markers leave that flag untouched.
     */
    private static void publish(Context context, String result) {
        String message;
        Boolean expectedRecording = null;
        if (result.startsWith("CAPTURE|SCREENSHOT|")) {
            message = "Скриншот сохранён в Pictures/Screenshots";
        } else if (result.startsWith("CAPTURE|STARTED|")) {
            expectedRecording = Boolean.TRUE;
            message = "Запись экрана начата (не более 3 минут)";
        } else if (result.equals("CAPTURE|STARTING")) {
            expectedRecording = Boolean.TRUE;
            message = "Запись экрана запускается…";
        } else if (result.equals("CAPTURE|FINALIZING")) {
            expectedRecording = Boolean.TRUE;
            message = "Завершаю запись и сохраняю видео…";
        } else if (result.startsWith("CAPTURE|STOPPED|")) {
            expectedRecording = Boolean.FALSE;
            message = "Видео сохранено в Movies/Screen recordings";
        } else if (result.equals("CAPTURE|ALREADY_RECORDING")) {
            expectedRecording = Boolean.TRUE;
            message = "Запись экрана идёт";
        } else if (result.equals("CAPTURE|NOT_RECORDING")) {
            expectedRecording = Boolean.FALSE;
            message = "Активной записи экрана нет";
        } else if (result.equals("CAPTURE|BUSY")) {
            message = "Предыдущая команда захвата ещё выполняется";
        } else if (result.startsWith("CAPTURE|ERROR|")) {
            // 14 is the length of the "CAPTURE|ERROR|" prefix, so only the script's message text
            // remains; an empty remainder falls back to the generic failure text.
            message = result.substring(14).trim();
            if (message.isEmpty()) {
                message = "Не удалось выполнить захват";
            }
        } else {
            message = "Не удалось выполнить захват";
        }
        // Uses device-protected storage, so the last status, its timestamp and the expected flag
        // can be written even before the user unlocks the device.
        SharedPreferences preferences = context
                .createDeviceProtectedStorageContext()
                .getSharedPreferences("state", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences
                .edit()
                .putString("screen_capture_last_status", result)
                .putLong(
                        "screen_capture_last_time",
                        System.currentTimeMillis()
                );
        if (expectedRecording != null) {
            editor.putBoolean(
                    "screen_recording_expected",
                    expectedRecording
            );
        }
        editor.apply();
        show(context, message);
    }

    /**
     * These three markers mean the outcome is not final yet, so execute and monitor keep polling
     * on them.
     */
    private static boolean isPending(String result) {
        return "CAPTURE|FINALIZING".equals(result)
                || "CAPTURE|STARTING".equals(result)
                || "CAPTURE|BUSY".equals(result);
    }

    /**
     * Takes the last line that starts with CAPTURE|, so earlier shell noise or earlier markers are
     * ignored. For example, "warn\r\nCAPTURE|STARTING\nCAPTURE|STARTED|x" yields
     * "CAPTURE|STARTED|x".
     */
    private static String marker(String result) {
        if (result == null) {
            return "CAPTURE|ERROR|Нет ответа от системы";
        }
        // Turning carriage returns into newlines first means both \r\n and a lone \r split into
        // lines.
        String[] lines = result.replace('\r', '\n').split("\\n");
        for (int index = lines.length - 1; index >= 0; --index) {
            String line = lines[index].trim();
            if (line.startsWith("CAPTURE|")) {
                return line;
            }
        }
        return "CAPTURE|ERROR|Система не подтвердила выполнение";
    }

    /**
     * Makes sure the script and verifier on the device are regular files whose SHA-256 matches the
     * bundled assets, and installs them when they do not; any failure throws to runRecording.
     */
    private static void ensureRuntime(
            Context context, d_2 adb
    ) throws Exception {
        // The assets are read and the check command built once per process; the command then
        // compares the sha256sum output for each file with the hex hash of the asset bytes.
        if (scriptBytes == null) {
            scriptBytes = asset(
                    context, "capture/screenrecord-r3.sh"
            );
            verifierBytes = asset(
                    context, "capture/recording-verifier-r3.jar"
            );
            runtimeCheck =
                    "[ ! -L '" + SCRIPT + "' ] && "
                            + "[ ! -L '" + VERIFIER + "' ] && "
                            + "[ \"$(sha256sum '" + SCRIPT
                            + "' 2>/dev/null | cut -d ' ' -f 1)\" = '"
                            + hash(scriptBytes) + "' ] && "
                            + "[ \"$(sha256sum '" + VERIFIER
                            + "' 2>/dev/null | cut -d ' ' -f 1)\" = '"
                            + hash(verifierBytes) + "' ]";
        }
        // If both files already pass the check, nothing is pushed.
        if (adb.shellQuick(
                runtimeCheck + " && echo PELVALOR_CAPTURE_READY",
                5_000
        ).contains("PELVALOR_CAPTURE_READY")) {
            return;
        }
        // Uploads go to temporary names with this process id appended, and the real paths are only
        // replaced by mv after both pushes succeed.
        String pending = ".new." + Process.myPid();
        // Throws if either final path or either temporary path is a symbolic link.
        if (!adb.shellQuick(
                "[ ! -L '" + SCRIPT + "' ] && "
                        + "[ ! -L '" + VERIFIER + "' ] && "
                        + "[ ! -L '" + SCRIPT + pending + "' ] && "
                        + "[ ! -L '" + VERIFIER + pending + "' ] && "
                        + "echo PELVALOR_CAPTURE_SAFE",
                5_000
        ).contains("PELVALOR_CAPTURE_SAFE")) {
            throw new IllegalStateException(
                    "Unsafe capture runtime path"
            );
        }
        adb.push(SCRIPT + pending, scriptBytes);
        adb.push(VERIFIER + pending, verifierBytes);
        // The same check runs again after the moves, so a bad copy or a failed mv shows up as an
        // exception rather than a later script error.
        String installed = adb.shellQuick(
                "chmod 0644 '" + SCRIPT + pending
                        + "' '" + VERIFIER + pending + "' && "
                        + "mv '" + VERIFIER + pending
                        + "' '" + VERIFIER + "' && "
                        + "mv '" + SCRIPT + pending
                        + "' '" + SCRIPT + "' && "
                        + runtimeCheck + " && echo PELVALOR_CAPTURE_READY",
                5_000
        );
        if (!installed.contains("PELVALOR_CAPTURE_READY")) {
            throw new IllegalStateException(
                    "Capture runtime installation failed"
            );
        }
    }

    /**
     * Reads the whole asset into memory in 8 KB chunks; the stream is closed even if reading
     * fails.
     */
    private static byte[] asset(
            Context context, String name
    ) throws Exception {
        try (InputStream input = context.getAssets().open(name);
             ByteArrayOutputStream data =
                     new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                data.write(buffer, 0, count);
            }
            return data.toByteArray();
        }
    }

    /**
     * Produces 64 lowercase hex characters, matching the first field that sha256sum prints.
     */
    private static String hash(byte[] value) throws Exception {
        MessageDigest digest =
                MessageDigest.getInstance("SHA-256");
        StringBuilder output = new StringBuilder();
        for (byte item : digest.digest(value)) {
            output.append(
                    String.format(
                            Locale.ROOT, "%02x",
                            item & 0xff
                    )
            );
        }
        return output.toString();
    }

    private static boolean isCaptureAction(String action) {
        return "screenshot".equals(action)
                || "screen_record_start".equals(action)
                || "screen_record_stop".equals(action)
                || "screen_record_toggle".equals(action);
    }

    /**
     * Saves into a timestamped PNG, asks the media scanner to index it, and echoes its path. An
     * empty or failed capture is deleted and reported as an error marker, and a failed mkdir
     * reports its own error and exits with status 0.
     */
    private static String screenshot() {
        return
                "DIR='/storage/emulated/0/Pictures/Screenshots'; "
                        + "mkdir -p \"$DIR\" || { "
                        + "echo 'CAPTURE|ERROR|Не удалось создать "
                        + "папку снимков'; exit 0; }; "
                        + "TS=$(date +%Y-%m-%d_%H-%M-%S); "
                        + "FILE=\"$DIR/Screenshot_$TS.png\"; "
                        + "if /system/bin/screencap -p \"$FILE\" && "
                        + "[ -s \"$FILE\" ]; then "
                        + "am broadcast --user 0 "
                        + "-a android.intent.action.MEDIA_SCANNER_SCAN_FILE "
                        + "-d \"file://$FILE\" >/dev/null 2>&1; "
                        + "echo \"CAPTURE|SCREENSHOT|$FILE\"; "
                        + "else rm -f \"$FILE\"; "
                        + "echo 'CAPTURE|ERROR|Не удалось сделать "
                        + "скриншот'; fi";
    }

    /**
     * Callers run on the worker thread, so toasts are posted to the main looper.
     */
    private static void show(
            final Context context, final String message
    ) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(
                        context, message, Toast.LENGTH_LONG
                ).show();
            }
        });
    }
}
