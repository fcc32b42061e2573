/*
 * Keeps the Alice link running as a foreground service with a single worker thread. setEnabled and
 * startIfEnabled start the service, and onStartCommand either starts the worker, which runs loop,
 * or, for an unlink intent, stops the loop and unlinks on a separate thread. Each round of loop
 * refreshes the client, asks for a pairing code when one is needed, long-polls, runs each command
 * through runOnce and acknowledges it, then updates the status and the notification. The main
 * thread and the worker share the volatile fields worker, stopping and client; stopLoop uses them
 * to end a worker, and current() lets a stopped or replaced worker see that it must exit.
 */
package com.pelvalor.ru.universal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the Alice link while the user has it switched on: registers the device, gets a pairing code
 * (kept in the notification; the hub shows it in AlicePairingOverlay), then long-polls for
 * commands, runs each one once through AliceCommandExecutor and acknowledges it. A code that
 * expired unpaired is replaced on the next round. Switching the link off unlinks the device.
 */
public final class AliceControlService extends Service {
    /**
     * With this action, onStartCommand stops the loop and unlinks instead of starting the worker.
     */
    static final String ACTION_UNLINK = "com.pelvalor.ru.universal.action.ALICE_UNLINK";
    /** Sent to this app only when a new pairing code is ready to show or a poll changed the link state. */
    static final String ACTION_PAIR_CODE = "com.pelvalor.ru.universal.action.ALICE_PAIR_CODE";
    private static final String CHANNEL = "alice_link";
    private static final int NOTIFICATION_ID = 4101;
    /**
     * Pause after a failed round before the loop tries again.
     */
    private static final long RETRY_MS = 5_000L;

    /**
     * The thread that should be running loop; once this reference points to another thread, the
     * old worker sees current() false and leaves.
     */
    private volatile Thread worker;
    /**
     * Set by stopLoop and cleared only when a new worker starts; it also stops refreshNotification
     * from posting again.
     */
    private volatile boolean stopping;
    /**
     * Reused across rounds and replaced when its configuration is no longer current; stopLoop
     * cancels it to break off a long poll.
     */
    private volatile AliceApiClient client;

    /** The hub's switch: on starts a fresh pairing, off unlinks the device. */
    static void setEnabled(Context context, boolean enabled) {
        // Preferences change before the service starts, so onStartCommand and loop already read
        // the new enabled state.
        if (enabled) AliceControlPreferences.beginUserConnect(context);
        else AliceControlPreferences.beginManualUnlink(context);
        Intent intent = new Intent(context, AliceControlService.class);
        if (!enabled) intent.setAction(ACTION_UNLINK);
        context.startService(intent);
    }

    static void startIfEnabled(Context context) {
        if (AliceControlPreferences.isEnabled(context)) context.startService(new Intent(context, AliceControlService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_UNLINK.equals(intent.getAction())) {
            stopLoop();
            // The loop is stopped first so the worker does not poll or re-pair while the device is
            // being unlinked.
            new Thread(new Runnable() { @Override public void run() { unlink(); } }, "pelvalor-alice-unlink").start();
            return START_NOT_STICKY;
        }
        // A restart after the link was switched off, including a sticky restart with a null
        // intent, just stops the service.
        if (!AliceControlPreferences.isEnabled(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        startForeground(NOTIFICATION_ID, notification());
        // A new worker starts only when none is alive or the current one is stopping. worker is
        // reassigned before stopping is cleared, so the old thread already fails current() when
        // stopping becomes false.
        if (worker == null || !worker.isAlive() || stopping) {
            worker = new Thread(new Runnable() { @Override public void run() { loop(); } }, "pelvalor-alice-link");
            stopping = false;
            worker.start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopLoop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void loop() {
        while (current() && AliceControlPreferences.isEnabled(this)) {
            try {
                // A client is created on the first round, and again whenever it reports that its
                // configuration is no longer current.
                if (client == null || !client.isCurrentConfiguration()) client = new AliceApiClient(this);
                // pair() is called only when the device is unpaired and no code is stored; the
                // notification and the broadcast follow only when it returns a non-empty code.
                if (!AliceControlPreferences.isPaired(this) && AliceControlPreferences.pairCode(this).length() == 0
                        && client.pair().code.length() > 0) {
                    refreshNotification();
                    sendBroadcast(new Intent(ACTION_PAIR_CODE).setPackage(getPackageName()));
                }
                // The state is read before and after the poll, so a change made during the poll is
                // broadcast.
                String state = AliceControlPreferences.linkState(this);
                JSONObject reply = client.poll(25);
                if (!state.equals(AliceControlPreferences.linkState(this))) sendBroadcast(new Intent(ACTION_PAIR_CODE).setPackage(getPackageName()));
                JSONArray commands = reply.optJSONArray("commands");
                // A reply without a commands array counts as no commands, and entries that are not
                // objects are skipped.
                for (int i = 0; commands != null && i < commands.length(); i++) {
                    JSONObject command = commands.optJSONObject(i);
                    if (command != null) client.acknowledge(command.optString("id", ""), runOnce(command));
                }
                AliceControlPreferences.updateStatus(this, AliceControlPreferences.linkState(this), "", true);
                refreshNotification();
            } catch (Exception e) {
                // A stopped or replaced worker exits without writing an error, for example when
                // stopLoop's cancel or interrupt raises the exception.
                if (!current()) return;
                // The service no longer knows this device: register and pair again.
                if (e instanceof AliceApiClient.ApiException
                        && (((AliceApiClient.ApiException) e).httpCode == 401 || ((AliceApiClient.ApiException) e).httpCode == 404)) {
                    AliceControlPreferences.clearLink(this);
                }
                AliceControlPreferences.updateStatus(this, AliceControlPreferences.linkState(this),
                        e instanceof AliceApiClient.ApiException ? e.getMessage() : "Ошибка соединения", false);
                // An interrupt during the pause comes from stopLoop and ends the worker.
                try { Thread.sleep(RETRY_MS); } catch (InterruptedException stopped) { return; }
            }
        }
        // Only a worker that is still current stops the service, which happens when the loop ends
        // because the link was switched off.
        if (current()) stopSelf();
    }

    private boolean current() {
        return !stopping && Thread.currentThread() == worker;
    }

    /** A command seen again (its acknowledgement was lost) is only acknowledged again, never rerun. */
    private AliceCommandExecutor.Result runOnce(JSONObject command) {
        String id = command.optString("id", "");
        AliceControlPreferences.Handled handled = AliceControlPreferences.handled(this, id);
        if (handled != null) {
            return handled.ok ? AliceCommandExecutor.Result.success() : AliceCommandExecutor.Result.failure(handled.error);
        }
        AliceCommandExecutor.Result result = AliceCommandExecutor.execute(this, command);
        // The result is recorded after execution, and its ok flag and error are what a repeated id
        // gets back.
        AliceControlPreferences.markHandled(this, id, result.ok, result.error);
        return result;
    }

    private void unlink() {
        try {
            new AliceApiClient(this).unlink();
            // The stored link is cleared only when the unlink call succeeds; on failure the error
            // is written to the status instead.
            AliceControlPreferences.clearLinkAfterManualUnlink(this);
        } catch (Exception e) {
            AliceControlPreferences.updateStatus(this, "Отключение", e.getMessage(), false);
        }
        stopForeground(true);
        stopSelf();
    }

    private void stopLoop() {
        // stopping is set first, so the worker already fails current() when the cancel or the
        // interrupt wakes it.
        stopping = true;
        // A local copy, because the worker may replace client at any time.
        AliceApiClient current = client;
        if (current != null) current.cancel();
        if (worker != null) worker.interrupt();
    }

    private void refreshNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null && !stopping) manager.notify(NOTIFICATION_ID, notification());
    }

    private Notification notification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Channels exist only from API 26; creating one again with the same id keeps the
            // existing channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Алиса", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        // The pairing code is shown while one is stored; otherwise the link state is shown.
        String code = AliceControlPreferences.pairCode(this);
        return builder.setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("PELVALOR Nova · Алиса")
                .setContentText(code.length() > 0 ? "Код подключения: " + AlicePairingOverlay.formatCode(code)
                        : AliceControlPreferences.linkState(this))
                .setOngoing(true)
                .build();
    }
}
