/*
 * Checks an HTTPS update manifest, caches the result in device-protected preferences, and runs a
 * download, verify and install flow for a newer APK of the same package. Silent checks and the
 * interactive check both run fetchManifest on a worker thread. They record the outcome through
 * persistSuccess or persistFailure, which schedule the next automatic check and broadcast a status
 * change. The interactive path continues through confirmDownload, download and downloadAndVerify,
 * then requestInstall hands the verified file to the system installer. The BUSY flag keeps checks
 * and downloads from overlapping, and a pending-install flag lets resumePendingInstall finish an
 * install after the user grants the install permission.
 */
package com.pelvalor.ru.universal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Holds only static members; the private constructor stops instantiation.
 */
final class AppUpdateManager {
    /**
     * check calls this after a check, on the UI thread, whatever the outcome. If another operation
     * holds BUSY, check calls it straight away on the caller's thread instead.
     */
    interface Callback { void onFinished(); }
    /**
     * Always posted to the main looper. success is true also when the check was skipped because it
     * was not due or because another operation was running.
     */
    interface SilentCallback { void onFinished(boolean success); }

    /**
     * Broadcast after every persisted check result; notifyStatusChanged limits delivery to this
     * package.
     */
    static final String ACTION_STATUS_CHANGED =
        "com.pelvalor.ru.universal.action.UPDATE_STATUS_CHANGED";

    /**
     * Subdirectory of the cache dir. It holds both the in-progress download and the final verified
     * APK.
     */
    private static final String VERIFIED_DIRECTORY = "verified-updates";
    /**
     * Only downloadAndVerify's final rename creates this name, so it exists only after every check
     * passed.
     */
    private static final String APK_NAME = "PELVALOR_Nova_update.apk";
    /**
     * Receives the streamed bytes; it is deleted on any failure.
     */
    private static final String PART_NAME = "PELVALOR_Nova_update.part";
    /**
     * Ordinary preferences holding only the pending-install flag, which is separate from the
     * status file below.
     */
    private static final String PREFS = "app_updates";
    private static final String PREF_PENDING_INSTALL = "pending_install";
    /**
     * Status preferences, opened through statusPreferences, which uses device-protected storage
     * where available.
     */
    private static final String STATUS_PREFS = "app_update_status";
    /**
     * Gate for the cached update fields; cachedUpdate reads the other keys only when this is true.
     */
    private static final String PREF_AVAILABLE = "available";
    private static final String PREF_VERSION_CODE = "version_code";
    private static final String PREF_VERSION_NAME = "version_name";
    private static final String PREF_CHANNEL = "channel";
    private static final String PREF_NOTES = "notes";
    private static final String PREF_APK_URL = "apk_url";
    private static final String PREF_SIZE = "size";
    private static final String PREF_SHA256 = "sha256";
    private static final String PREF_PACKAGE_NAME = "package_name";
    private static final String PREF_LAST_ATTEMPT = "last_attempt";
    private static final String PREF_LAST_SUCCESS = "last_success";
    /**
     * Epoch milliseconds before which isAutomaticCheckDue reports false. It is absent (0) until
     * the first check, so the first call is always due.
     */
    private static final String PREF_NEXT_CHECK = "next_check";
    private static final String PREF_LAST_ERROR = "last_error";
    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms between checks after a success.
     */
    private static final long SUCCESS_INTERVAL_MS = 12L * 60L * 60L * 1000L;
    /**
     * 3,600,000 ms, i.e. a one-hour retry after a failed check.
     */
    private static final long FAILURE_RETRY_MS = 60L * 60L * 1000L;
    /**
     * 65,536 bytes, enforced both on the declared Content-Length and on the bytes actually read.
     */
    private static final int MAX_MANIFEST_BYTES = 64 * 1024;
    /**
     * 268,435,456 bytes (256 MiB), an upper bound shared by manifest validation and the download.
     */
    private static final long MAX_APK_BYTES = 256L * 1024L * 1024L;
    /**
     * Shared by check, checkSilently and download. compareAndSet lets exactly one caller start
     * work, and each worker resets it before posting its result to the UI.
     */
    private static final AtomicBoolean BUSY = new AtomicBoolean(false);

    /**
     * Immutable snapshot for the UI. checkedAt is the last successful check, not the last attempt.
     * error is an empty string after a success or before any failure.
     */
    static final class State {
        final boolean available;
        final long versionCode;
        final String versionName;
        final String channel;
        final String notes;
        final long checkedAt;
        final String error;

        State(boolean available, long versionCode, String versionName, String channel,
              String notes, long checkedAt, String error) {
            this.available = available;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.channel = channel;
            this.notes = notes;
            this.checkedAt = checkedAt;
            this.error = error;
        }
    }

    private AppUpdateManager() {}

    /**
     * With no stored next-check time the default 0 makes the check due immediately.
     */
    static boolean isAutomaticCheckDue(Context context) {
        return System.currentTimeMillis() >= statusPreferences(context).getLong(PREF_NEXT_CHECK, 0L);
    }

    /**
     * When not due, reports success without touching the network, so callers treat "not yet due"
     * like a completed check.
     */
    static void checkSilentlyIfDue(final Context context, final SilentCallback callback) {
        if (!isAutomaticCheckDue(context)) {
            postSilentCallback(callback, true);
            return;
        }
        checkSilently(context, null, callback);
    }

    static void checkSilently(Context context, SilentCallback callback) {
        checkSilently(context, null, callback);
    }

    /**
     * network, when non-null, routes the request over that Network; null uses the default route.
     * The application context is used so the worker thread keeps no Activity reference.
     */
    static void checkSilently(final Context context, final Network network,
                              final SilentCallback callback) {
        final Context app = context.getApplicationContext();
        if (!BUSY.compareAndSet(false, true)) {
            postSilentCallback(callback, true);
            return;
        }
        new Thread(new Runnable() {
            @Override public void run() {
                // Starts true and only an exception clears it. The finally block releases BUSY
                // before posting, so the callback may start another operation.
                boolean success = true;
                try {
                    UpdateInfo update = fetchManifest(app, network);
                    persistSuccess(app, update);
                } catch (Exception e) {
                    success = false;
                    persistFailure(app, readableError(e));
                } finally {
                    BUSY.set(false);
                    postSilentCallback(callback, success);
                }
            }
        }, "pelvalor-update-check-silent").start();
    }

    /**
     * Building the snapshot goes through cachedUpdate, which can clear the available flag as a
     * side effect when the cached version is no longer newer than the installed one.
     */
    static State cachedState(Context context) {
        SharedPreferences prefs = statusPreferences(context);
        UpdateInfo info = cachedUpdate(context, prefs);
        return new State(
            info != null,
            info == null ? 0L : info.versionCode,
            info == null ? "" : info.versionName,
            info == null ? "" : info.channel,
            info == null ? "" : info.notes,
            prefs.getLong(PREF_LAST_SUCCESS, 0L),
            prefs.getString(PREF_LAST_ERROR, "")
        );
    }

    /**
     * With nothing usable cached, falls back to a full interactive check; otherwise it offers the
     * cached update without a network request.
     */
    static void openAvailableUpdate(Activity activity) {
        UpdateInfo update = cachedUpdate(activity, statusPreferences(activity));
        if (update == null) { check(activity, null); return; }
        confirmDownload(activity, update);
    }

    /**
     * Unlike checkSilently, this uses the Activity itself as context. A busy state is reported
     * with a toast rather than silently.
     */
    static void check(final Activity activity, final Callback callback) {
        if (!BUSY.compareAndSet(false, true)) {
            Toast.makeText(activity, "Проверка уже выполняется",
                Toast.LENGTH_SHORT).show();
            if (callback != null) callback.onFinished();
            return;
        }

        new Thread(new Runnable() {
            @Override public void run() {
                UpdateInfo update = null;
                String error = null;
                try {
                    update = fetchManifest(activity, null);
                    persistSuccess(activity, update);
                } catch (Exception e) {
                    error = readableError(e);
                    persistFailure(activity, error);
                }
                // Released before the UI runnable so that the download started from
                // confirmDownload can acquire BUSY.
                BUSY.set(false);
                final String failure = error;
                final UpdateInfo available = update;
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // The callback runs before the isFinishing test, so callers are notified
                        // even when no dialog can be shown.
                        if (callback != null) callback.onFinished();
                        if (activity.isFinishing()) return;
                        if (failure != null) {
                            showMessage(activity, "Проверка обновлений",
                                "Не удалось проверить обновления. " + failure);
                        } else if (available == null) {
                            showMessage(activity, "Обновления",
                                "Установлена последняя версия PELVALOR Nova.");
                        } else {
                            confirmDownload(activity, available);
                        }
                    }
                });
            }
        }, "pelvalor-update-check").start();
    }

    /**
     * Completes an install deferred by requestInstall. On Android O and later without install
     * permission it returns with the flag still set, so a later call can retry. A missing file or
     * any verification or launch failure clears the flag; a failure also deletes the file.
     */
    static void resumePendingInstall(Activity activity) {
        SharedPreferences prefs =
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.getBoolean(PREF_PENDING_INSTALL, false)) return;
        if (!updateFile(activity).isFile()) {
            clearPending(activity);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !activity.getPackageManager().canRequestPackageInstalls()) {
            return;
        }
        try { installVerifiedApk(activity); }
        catch (Exception ignored) {
            clearPending(activity);
            updateFile(activity).delete();
            Toast.makeText(activity, "Файл обновления больше недействителен",
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the support page in any handling app. If starting the activity throws, for example
     * when nothing resolves the intent, the link is copied to the clipboard instead and a toast
     * reports it.
     */
    static void openSupport(Context context) {
        String url = "https://app.lava.top/example-project?donate=open";
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ClipboardManager cm = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText("Поддержать проект", url));
            }
            Toast.makeText(context, "Ссылка скопирована", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One manifest entry. It is built either by parse from server JSON or by cachedUpdate from
     * stored preferences, and validateUpdateInfo checks it in both cases.
     */
    private static final class UpdateInfo {
        final long versionCode;
        final String versionName;
        final String channel;
        final String notes;
        final String apkUrl;
        final long sizeBytes;
        final String sha256;
        final String packageName;

        UpdateInfo(long versionCode, String versionName, String channel, String notes,
                String apkUrl, long sizeBytes, String sha256, String packageName) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.channel = channel;
            this.notes = notes;
            this.apkUrl = apkUrl;
            this.sizeBytes = sizeBytes;
            this.sha256 = sha256;
            this.packageName = packageName;
        }
        /**
         * Missing fields become sentinels (-1 or empty strings) that validateUpdateInfo rejects.
         * Only the relative-URL resolution can throw here.
         */
        static UpdateInfo parse(JSONObject object) throws Exception {
            long code = object.optLong("versionCode", -1);
            String name = object.optString("versionName", "").trim();
            // Lower-cased with Locale.US so that "BETA" becomes "beta" regardless of device
            // locale; the default is "stable".
            String channel = object.optString("channel", "stable")
                .trim().toLowerCase(Locale.US);
            String notes = object.optString("notes", "").trim();
            // Notes are capped at 4000 characters so that the stored preference and the dialog
            // text stay bounded.
            if (notes.length() > 4000) notes = notes.substring(0, 4000);
            String url = object.optString("apkUrl", "").trim();
            // "apkUrl" wins; "url" is read only when the first key is absent or blank.
            if (url.length() == 0) url = object.optString("url", "").trim();
            // A path-only value is resolved against a fixed HTTPS base. The result still has to
            // pass isOfficialUrl in validateUpdateInfo.
            if (url.startsWith("/")) {
                url = new URL(new URL("https://updates.example"), url).toString();
            }
            // "size" wins; "sizeBytes" is the fallback, and -1 results when both are missing.
            long size = object.optLong("size", object.optLong("sizeBytes", -1));
            String digest = object.optString("sha256", "").trim();
            // Defaults to the app's own id, so an omitted field passes the package check in
            // validateUpdateInfo.
            String packageName =
                object.optString("packageName", "com.pelvalor.ru.universal").trim();
            return new UpdateInfo(code, name, channel, notes, url, size, digest, packageName);
        }
    }

    /**
     * Creates the directory on each call if needed. The same path serves as the download target,
     * the pending-install file and the install source.
     */
    static File updateFile(Context context) {
        File directory = new File(context.getCacheDir(), VERIFIED_DIRECTORY);
        if (!directory.exists()) directory.mkdirs();
        return new File(directory, APK_NAME);
    }

    /**
     * On Android N and later the file lives in device-protected storage, so it can be read before
     * the user unlocks the device. Older versions use normal storage.
     */
    private static SharedPreferences statusPreferences(Context context) {
        Context app = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            app = app.createDeviceProtectedStorageContext();
        }
        return app.getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A null update means the server has nothing newer. In that case every cached field is
     * removed, so cachedUpdate and cachedState report no update.
     */
    private static void persistSuccess(Context context, UpdateInfo update) {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = statusPreferences(context).edit()
            .putLong(PREF_LAST_ATTEMPT, now)
            .putLong(PREF_LAST_SUCCESS, now)
            .putLong(PREF_NEXT_CHECK, now + SUCCESS_INTERVAL_MS)
            .putString(PREF_LAST_ERROR, "");
        if (update == null) {
            editor.putBoolean(PREF_AVAILABLE, false)
                .remove(PREF_VERSION_CODE).remove(PREF_VERSION_NAME)
                .remove(PREF_CHANNEL).remove(PREF_NOTES)
                .remove(PREF_APK_URL).remove(PREF_SIZE)
                .remove(PREF_SHA256).remove(PREF_PACKAGE_NAME);
        } else {
            editor.putBoolean(PREF_AVAILABLE, true)
                .putLong(PREF_VERSION_CODE, update.versionCode)
                .putString(PREF_VERSION_NAME, update.versionName)
                .putString(PREF_CHANNEL, update.channel)
                .putString(PREF_NOTES, update.notes)
                .putString(PREF_APK_URL, update.apkUrl)
                .putLong(PREF_SIZE, update.sizeBytes)
                .putString(PREF_SHA256, update.sha256)
                .putString(PREF_PACKAGE_NAME, update.packageName);
        }
        // apply() updates the in-memory preferences at once, so receivers of the following
        // broadcast read the new values.
        editor.apply();
        notifyStatusChanged(context);
    }

    /**
     * Keeps the previously cached update and last-success time. It only records the attempt, the
     * error text and a retry one hour later.
     */
    private static void persistFailure(Context context, String error) {
        long now = System.currentTimeMillis();
        statusPreferences(context).edit()
            .putLong(PREF_LAST_ATTEMPT, now)
            .putLong(PREF_NEXT_CHECK, now + FAILURE_RETRY_MS)
            .putString(PREF_LAST_ERROR, error == null ? "" : error)
            .apply();
        notifyStatusChanged(context);
    }

    /**
     * Rebuilds the update from preferences, revalidates it and compares it with the installed
     * build. Example: cached build 105 while build 105 is now installed makes the comparison fail;
     * the flag is then cleared and later calls return null without this work.
     */
    private static UpdateInfo cachedUpdate(Context context, SharedPreferences prefs) {
        if (!prefs.getBoolean(PREF_AVAILABLE, false)) return null;
        UpdateInfo update = new UpdateInfo(
            prefs.getLong(PREF_VERSION_CODE, -1),
            prefs.getString(PREF_VERSION_NAME, ""),
            prefs.getString(PREF_CHANNEL, "stable"),
            prefs.getString(PREF_NOTES, ""),
            prefs.getString(PREF_APK_URL, ""),
            prefs.getLong(PREF_SIZE, -1),
            prefs.getString(PREF_SHA256, ""),
            prefs.getString(PREF_PACKAGE_NAME, "com.pelvalor.ru.universal")
        );
        try {
            validateUpdateInfo(update);
            PackageInfo installed = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0);
            if (update.versionCode > versionCode(installed)) return update;
        } catch (Exception ignored) { }
        prefs.edit().putBoolean(PREF_AVAILABLE, false).apply();
        return null;
    }

    private static void notifyStatusChanged(Context context) {
        // setPackage restricts delivery to receivers inside this app.
        context.sendBroadcast(new Intent(ACTION_STATUS_CHANGED)
            .setPackage(context.getPackageName()));
    }

    private static void postCallback(final Callback callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { callback.onFinished(); }
        });
    }

    /**
     * Posting through the main looper guarantees the callback runs on the UI thread, whichever
     * thread reports the result.
     */
    private static void postSilentCallback(final SilentCallback callback,
                                           final boolean success) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { callback.onFinished(success); }
        });
    }

    /**
     * Returns the parsed entry only when its build is higher than the installed one, otherwise
     * null. A null network uses the default route.
     */
    private static UpdateInfo fetchManifest(Context context, Network network)
            throws Exception {
        HttpURLConnection connection = openHttps("https://updates.example/updates/manifest.json", network);
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("User-Agent", userAgent(context));
            int status = connection.getResponseCode();
            // Redirects are disabled in openHttps, so any 3xx response also ends here as a
            // failure.
            if (status != 200) {
                throw new UpdateException("Сервер вернул код " + status + ".");
            }
            // An unknown length reads as -1 and passes this early test; readLimited still enforces
            // the real limit.
            if (connection.getContentLength() > MAX_MANIFEST_BYTES) {
                throw new UpdateException("Ответ сервера слишком большой.");
            }
            byte[] data = readLimited(connection.getInputStream(), MAX_MANIFEST_BYTES);
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            // Accepts either a top-level entry or one wrapped in an "update" object.
            JSONObject update = json.optJSONObject("update");
            UpdateInfo parsed = UpdateInfo.parse(update == null ? json : update);
            validateUpdateInfo(parsed);
            PackageInfo installed = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0);
            return parsed.versionCode > versionCode(installed) ? parsed : null;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Builds the offer text from version, build, channel label, optional notes and size. Only the
     * positive button starts a download.
     */
    private static void confirmDownload(final Activity activity, final UpdateInfo update) {
        StringBuilder message =
            new StringBuilder("Доступна версия ").append(update.versionName)
            .append(" (сборка ").append(update.versionCode).append(").\n")
            .append("Статус: ").append(channelLabel(update.channel)).append(".");
        if (update.notes.length() > 0) {
            message.append("\n\n").append(update.notes);
        }
        message.append("\n\nРазмер: ")
            .append(formatSize(update.sizeBytes)).append(". Скачать обновление?");
        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setTitle("Обновление PELVALOR Nova")
            .setMessage(message.toString())
            .setNegativeButton("Позже", null)
            .setPositiveButton("Скачать", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    download(activity, update);
                }
            })
            .create();
        focusPositive(dialog);
        dialog.show();
    }

    private static void download(final Activity activity, final UpdateInfo update) {
        // A second tap while another operation holds BUSY is ignored without feedback.
        if (!BUSY.compareAndSet(false, true)) return;
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setTitle("Обновление PELVALOR Nova");
        progress.setMessage("Загрузка и проверка файла…");
        progress.setIndeterminate(true);
        // The dialog cannot be cancelled, because the worker keeps running and the user must wait
        // for the result.
        progress.setCancelable(false);
        progress.show();
        new Thread(new Runnable() {
            @Override public void run() {
                String error = null;
                try { downloadAndVerify(activity, update); }
                catch (Exception e) { error = readableError(e); }
                // Released before posting, so requestInstall and any later check are not blocked.
                BUSY.set(false);
                final String finalError = error;
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // dismiss may throw if the activity window is already gone; that is
                        // ignored so the result handling still runs.
                        try { progress.dismiss(); } catch (Exception ignored) { }
                        if (activity.isFinishing()) return;
                        if (finalError != null) {
                            showMessage(activity, "Обновление не установлено", finalError);
                        } else {
                            requestInstall(activity);
                        }
                    }
                });
            }
        }, "pelvalor-update-download").start();
    }

    /**
     * Order matters. Stale files are deleted first, and the declared length must equal the
     * manifest size before any byte is read. The bytes are hashed while streaming and synced to
     * disk before the package is inspected. The rename happens only after every check, so the
     * final name never holds an unverified file. Any exception deletes both files and is rethrown.
     */
    private static void downloadAndVerify(Context context, UpdateInfo update)
            throws Exception {
        File target = updateFile(context);
        File partial = new File(target.getParentFile(), PART_NAME);
        target.delete();
        partial.delete();
        HttpURLConnection connection = openHttps(update.apkUrl);
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Accept",
                "application/vnd.android.package-archive");
            // Asking for identity encoding keeps the received bytes equal to what the manifest's
            // size and hash describe.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestProperty("User-Agent", userAgent(context));
            int status = connection.getResponseCode();
            if (status != 200) {
                throw new UpdateException("Сервер не отдал файл обновления (код " + status + ").");
            }
            String encoding = connection.getHeaderField("Content-Encoding");
            if (encoding != null && encoding.length() > 0 &&
                    !"identity".equalsIgnoreCase(encoding)) {
                throw new UpdateException("Сервер изменил содержимое APK при передаче.");
            }
            // getContentLength returns -1 when the header is missing, which the next line rejects.
            long declared = connection.getContentLength();
            if (declared <= 0) throw new UpdateException("Сервер не указал размер файла.");
            if (declared != update.sizeBytes) throw new UpdateException("Размер файла на сервере не совпадает с описанием обновления.");
            if (declared > MAX_APK_BYTES) throw new UpdateException("Файл обновления слишком большой.");
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            InputStream input = connection.getInputStream();
            FileOutputStream output = new FileOutputStream(partial, false);
            byte[] buffer = new byte[64 * 1024];
            long total = 0;
            try {
                int read;
                while ((read = input.read(buffer)) >= 0) {
                    // A zero-length read is skipped and only a negative value ends the loop.
                    if (read == 0) continue;
                    total += read;
                    // Checked before writing, so a server sending extra data is stopped at the
                    // first surplus chunk.
                    if (total > update.sizeBytes) throw new UpdateException("Получено больше данных, чем указано сервером.");
                    digest.update(buffer, 0, read);
                    output.write(buffer, 0, read);
                }
                // Forces the data to storage before the file is verified and renamed.
                output.getFD().sync();
            } finally {
                try { input.close(); } catch (Exception ignored) { }
                try { output.close(); } catch (Exception ignored) { }
            }
            // Catches a stream that ended early. Example: a manifest size of 10,000,000 with only
            // 9,990,000 bytes received fails here.
            if (total != update.sizeBytes) throw new UpdateException("Файл загружен не полностью.");
            String actual = hex(digest.digest());
            // Case-insensitive because hex() produces lowercase while the manifest may use
            // uppercase digits.
            if (!actual.equalsIgnoreCase(update.sha256)) throw new UpdateException("Контрольная сумма файла не совпала.");
            verifyPackage(context, partial, update);
            if (!partial.renameTo(target)) throw new UpdateException("Не удалось сохранить проверенное обновление.");
            // commit() writes synchronously, so the pending flag is on disk before the worker
            // reports success.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_PENDING_INSTALL, true)
                .commit();
        } catch (Exception e) {
            partial.delete();
            target.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads the downloaded archive and the installed app with signing info. The package name must
     * equal the running app, the fixed id and the manifest's value. The build must equal the
     * manifest's and exceed the installed one. A non-empty manifest versionName must match
     * exactly, and both apps must have the same set of signer digests.
     */
    private static void verifyPackage(Context context, File apk, UpdateInfo update)
            throws Exception {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(
            apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        PackageInfo installed = pm.getPackageInfo(
            context.getPackageName(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.packageName == null) {
            throw new UpdateException("Загруженный файл не является приложением Android.");
        }
        if (!context.getPackageName().equals(archive.packageName) ||
                !"com.pelvalor.ru.universal".equals(archive.packageName) ||
                !update.packageName.equals(archive.packageName)) {
            throw new UpdateException("Пакет обновления предназначен для другого приложения.");
        }
        long archiveCode = versionCode(archive);
        long installedCode = versionCode(installed);
        if (archiveCode != update.versionCode) {
            throw new UpdateException("Номер сборки APK не совпадает с манифестом.");
        }
        if (archiveCode <= installedCode) {
            throw new UpdateException("Установка старой или той же сборки запрещена.");
        }
        if (update.versionName.length() > 0 &&
                !update.versionName.equals(archive.versionName)) {
            throw new UpdateException("Версия APK не совпадает с манифестом.");
        }
        if (!signatureDigests(installed).equals(signatureDigests(archive))) {
            throw new UpdateException("Подпись обновления не совпадает с установленным приложением.");
        }
    }

    /**
     * On Android O and later without permission, it opens the per-app install-sources setting and
     * returns. The pending flag stays set, so resumePendingInstall can finish once the user comes
     * back.
     */
    private static void requestInstall(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !activity.getPackageManager().canRequestPackageInstalls()) {
            try {
                activity.startActivity(new Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:" + activity.getPackageName())));
                Toast.makeText(activity,
                    "Разрешите установку обновлений и вернитесь в PELVALOR Nova",
                    Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                showMessage(activity, "Требуется разрешение",
                    "Разрешите PELVALOR Nova устанавливать приложения в системных настройках.");
            }
            return;
        }
        try { installVerifiedApk(activity); }
        catch (Exception e) {
            showMessage(activity, "Обновление не установлено", readableError(e));
        }
    }

    /**
     * Re-verifies the file before use because this can run long after the download, from
     * resumePendingInstall, when the installed build may have changed. Read access is granted to
     * every activity that resolves the view intent, besides the intent flag.
     */
    private static void installVerifiedApk(Activity activity) throws Exception {
        File apk = updateFile(activity);
        if (!apk.isFile()) throw new UpdateException("Файл обновления не найден.");
        verifyPendingPackage(activity, apk);
        Uri uri = UpdateFileProvider.uriForVerifiedApk();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ResolveInfo> receivers = activity.getPackageManager()
            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo receiver : receivers) {
            if (receiver.activityInfo != null) {
                activity.grantUriPermission(receiver.activityInfo.packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        if (receivers.isEmpty()) {
            throw new UpdateException("Системный установщик не найден.");
        }
        // Cleared before launching the installer, so a later resume does not reopen it for the
        // same file.
        clearPending(activity);
        activity.startActivity(intent);
    }

    /**
     * Lighter than verifyPackage: it compares against the installed app only, not against the
     * manifest or hash, which are no longer available at this point.
     */
    private static void verifyPendingPackage(Context context, File apk)
            throws Exception {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(
            apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        PackageInfo installed = pm.getPackageInfo(
            context.getPackageName(), PackageManager.GET_SIGNATURES);
        if (archive == null ||
                !context.getPackageName().equals(archive.packageName)) {
            throw new UpdateException("Файл обновления больше недействителен.");
        }
        if (versionCode(archive) <= versionCode(installed)) {
            throw new UpdateException("Установка старой или той же сборки запрещена.");
        }
        if (!signatureDigests(installed).equals(signatureDigests(archive))) {
            throw new UpdateException("Подпись обновления не совпадает с приложением.");
        }
    }

    private static HttpURLConnection openHttps(String address) throws Exception {
        return openHttps(address, null);
    }

    /**
     * Refuses any URL that fails isOfficialUrl before connecting. Redirects are turned off so a
     * response cannot move the request to another host. When a Network is given, the connection is
     * bound to it.
     */
    private static HttpURLConnection openHttps(String address, Network network)
            throws Exception {
        URL url = new URL(address);
        if (!isOfficialUrl(url)) {
            throw new UpdateException("Недопустимый адрес обновления.");
        }
        HttpURLConnection connection = network == null
            ? (HttpURLConnection) url.openConnection()
            : (HttpURLConnection) network.openConnection(url);
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    /**
     * Case-insensitive equality with the configured host constant, so an uppercase host still
     * matches.
     */
    private static boolean isOfficialHost(String host) {
        return ProjectServerConfig.OFFICIAL_HOST.equalsIgnoreCase(host);
    }

    /**
     * Requires the https scheme, the official host, the default or 443 port and no user-info.
     * Example: the same host on port 8443 is rejected.
     */
    private static boolean isOfficialUrl(URL url) {
        return "https".equalsIgnoreCase(url.getProtocol()) &&
            isOfficialHost(url.getHost()) &&
            (url.getPort() == -1 || url.getPort() == 443) &&
            url.getUserInfo() == null;
    }

    /**
     * Throws as soon as the buffered total would pass limit. Example: with a 65,536 limit, 64,000
     * bytes held plus a 4,096-byte read gives 68,096 and fails. The stream is closed in every
     * case.
     */
    private static byte[] readLimited(InputStream input, int limit) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int read;
            while ((read = input.read(buffer)) >= 0) {
                if (read == 0) continue;
                if (output.size() + read > limit) {
                    throw new UpdateException("Ответ сервера слишком большой.");
                }
                output.write(buffer, 0, read);
            }
        } finally {
            input.close();
        }
        return output.toByteArray();
    }

    /**
     * Hashes each signing certificate with SHA-256 and sorts the hex strings. Two apps then
     * compare equal only when they have the same signer set, in any order. A null info or an empty
     * signature list throws instead of comparing empty lists.
     */
    private static List<String> signatureDigests(PackageInfo info) throws Exception {
        Signature[] signatures = info == null ? null : info.signatures;
        if (signatures == null || signatures.length == 0) {
            throw new UpdateException("Не удалось проверить подпись приложения.");
        }
        ArrayList<String> digests = new ArrayList<String>();
        for (Signature signature : signatures) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digests.add(hex(digest.digest(signature.toByteArray())));
        }
        Collections.sort(digests);
        return digests;
    }

    /**
     * From Android P the long version code is used, so its upper bits take part in comparisons.
     * Earlier versions only have the int field.
     */
    @SuppressWarnings("deprecation")
    private static long versionCode(PackageInfo info) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
            ? info.getLongVersionCode()
            : info.versionCode;
    }

    /**
     * The same rules apply to fresh and cached entries. The build must be positive, the name 1 to
     * 64 characters and the channel beta or stable. The package must be the app's id, the size
     * within 1 to MAX_APK_BYTES and the hash 64 hex digits. The APK URL must be official, with no
     * query and no fragment.
     */
    private static void validateUpdateInfo(UpdateInfo update) throws Exception {
        if (update.versionCode <= 0 || update.versionName.length() == 0 ||
                update.versionName.length() > 64) {
            throw new UpdateException("Манифест обновления повреждён.");
        }
        if (!"beta".equals(update.channel) && !"stable".equals(update.channel)) {
            throw new UpdateException("В манифесте указан неизвестный статус выпуска.");
        }
        if (!"com.pelvalor.ru.universal".equals(update.packageName)) {
            throw new UpdateException("Манифест предназначен для другого приложения.");
        }
        if (update.sizeBytes <= 0 || update.sizeBytes > MAX_APK_BYTES) {
            throw new UpdateException("В манифесте указан недопустимый размер APK.");
        }
        if (!update.sha256.matches("(?i)[0-9a-f]{64}")) {
            throw new UpdateException("В манифесте отсутствует корректная SHA-256.");
        }
        if (update.apkUrl.length() == 0) {
            throw new UpdateException("В манифесте отсутствует адрес APK.");
        }
        URL apkUrl = new URL(update.apkUrl);
        if (!isOfficialUrl(apkUrl) || apkUrl.getQuery() != null ||
                apkUrl.getRef() != null) {
            throw new UpdateException("APK размещён вне официального сервера.");
        }
    }

    /**
     * Falls back to a generic agent string when the package lookup fails.
     */
    private static String userAgent(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return "PELVALOR-Nova/" + info.versionName + " (Android " + Build.VERSION.RELEASE + ")";
        } catch (Exception ignored) { return "PELVALOR-Nova/Android"; }
    }

    /**
     * UpdateException messages are shown as written. Other exceptions are matched by class-name
     * substring in order: UnknownHostException and ConnectException give the connection message,
     * SocketTimeoutException the timeout one, and SSL or certificate classes the secure-connection
     * one. Anything else shows its class name.
     */
    private static String readableError(Exception e) {
        if (e instanceof UpdateException) return e.getMessage();
        String name = e.getClass().getSimpleName();
        if (name.contains("UnknownHost") || name.contains("Connect")) {
            return "Проверьте подключение к интернету.";
        }
        if (name.contains("Timeout") || name.contains("SocketTimeout")) {
            return "Сервер не ответил вовремя.";
        }
        if (name.contains("SSL") || name.contains("Certificate")) {
            return "Не удалось проверить защищённое соединение.";
        }
        return "Ошибка: " + name + ".";
    }

    /**
     * Its message is user-facing text that readableError passes through unchanged.
     */
    private static final class UpdateException extends Exception {
        UpdateException(String message) { super(message); }
    }

    private static void showMessage(Activity activity, String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK", null)
            .create();
        focusPositive(dialog);
        dialog.show();
    }

    /**
     * Gives the positive button initial focus. getButton returns null before the dialog is shown,
     * hence the show listener and the null test.
     */
    private static void focusPositive(final AlertDialog dialog) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface shown) {
                if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
                }
            }
        });
    }

    /**
     * Divides by 1,048,576 and keeps one decimal with a dot. Example: 5,242,880 bytes becomes
     * "5.0".
     */
    private static String formatSize(long bytes) {
        return String.format(Locale.US, "%.1f МБ", bytes / (1024.0 * 1024.0));
    }

    /**
     * Any value other than "beta", including empty, is labelled as stable.
     */
    static String channelLabel(String channel) {
        return "beta".equals(channel) ? "Beta" : "Stable";
    }

    /**
     * Two lowercase digits per byte. Masking with 0xff turns a negative byte into 0 to 255, e.g.
     * byte -1 gives "ff".
     */
    private static String hex(byte[] data) {
        StringBuilder out = new StringBuilder(data.length * 2);
        for (byte b : data) out.append(String.format(Locale.US, "%02x", b & 0xff));
        return out.toString();
    }

    /**
     * Uses a synchronous commit, like the write that sets the flag, so the cleared state is on
     * disk before the caller continues.
     */
    private static void clearPending(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(PREF_PENDING_INSTALL, false)
            .commit();
    }
}
