/*
 * Runs the enabled startup entries once per boot session on a background worker thread. Apps open
 * either on screen or in the background, and commands are executed. Progress and results are saved
 * in device-protected shared preferences, so a run that is stopped part way resumes without
 * repeating finished entries. onStartCommand lets only one worker run at a time, guarded by
 * RUN_LOCK and RUNNING; the worker waits for boot readiness, makes up to three passes over the
 * entries, then writes a completion record or an error string. Entries whose package is a
 * home-screen launcher must first wait for launcher dependencies through DependencyGate. After a
 * run ends, two static retry paths may post a new start on the main looper, and persisted markers
 * limit each path to one retry per session.
 */
package com.pelvalor.ru.universal;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class StartupAppsService extends Service {
    /**
     * Preference keys naming the boot and session that left a launcher entry waiting on
     * dependencies; noteLauncherPending writes them, pendingDependencyRetry reads them, and the
     * completion commit removes them.
     */
    private static final String DEPENDENCIES_PENDING_BOOT =
            "startup_apps_dependencies_pending_boot";
    private static final String DEPENDENCIES_PENDING_SESSION =
            "startup_apps_dependencies_pending_session";
    /**
     * Keys recording that a dependency retry already fired for a boot and session, so
     * retryAfterDependenciesReady starts the service at most once per session.
     */
    private static final String DEPENDENCIES_RETRY_BOOT =
            "startup_apps_dependencies_retry_boot";
    private static final String DEPENDENCIES_RETRY_SESSION =
            "startup_apps_dependencies_retry_session";
    /**
     * Longest single wait for launcher dependencies within one run; because DependencyGate grants
     * the wait only once, at most one entry per run blocks this long.
     */
    private static final long DEPENDENCIES_WAIT_MS = 15_000L;
    /**
     * Pause before the next pass when entries are still outstanding for reasons other than
     * waiting, and passes remain.
     */
    private static final long RETRY_DELAY_MS = 5_000L;
    /**
     * Window in which the dependency retry keeps polling; at one check every 2 seconds that is
     * about 45 checks before it gives up.
     */
    private static final long DEPENDENCIES_RETRY_MS = 90_000L;
    /**
     * Timeout handed to BootReadiness.awaitReady; a false result becomes boot_readiness_timeout.
     */
    private static final long READY_TIMEOUT_MS = 150_000L;
    /**
     * How long verifyBackgroundLaunch watches the foreground after a background start before it
     * settles on an outcome.
     */
    private static final long BACKGROUND_OBSERVATION_MS = 3_000L;
    /**
     * Number of passes made over the eligible entries in a single run.
     */
    private static final int MAX_LAUNCH_ATTEMPTS = 3;
    /**
     * Main-looper handler for the retry runnables; it is static, so posted retries do not depend
     * on any service instance staying alive.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * True while a worker thread owns the run. It is set by compareAndSet in onStartCommand and
     * cleared only in the worker's finally block by the owning instance.
     */
    private static final AtomicBoolean RUNNING = new AtomicBoolean(false);
    /**
     * Guards runningOwner, worker, latestStartId and the retry flags and session strings below.
     */
    private static final Object RUN_LOCK = new Object();
    /**
     * Keys recording that the accessibility-bound retry already fired for a boot and session.
     */
    private static final String BOUND_RETRY_BOOT =
            "startup_apps_accessibility_retry_boot";
    private static final String BOUND_RETRY_SESSION =
            "startup_apps_accessibility_retry_session";
    /**
     * In-memory guards against posting the same session twice while a runnable is still queued;
     * they only cover this process, while the persisted retry keys stay in preferences.
     */
    private static boolean boundRetryScheduled;
    private static boolean dependencyRetryScheduled;
    private static String boundRetrySession = "";
    private static String dependencyRetrySession = "";
    /**
     * Instance whose worker holds RUNNING; only that instance clears the flag and stops itself.
     */
    private static StartupAppsService runningOwner;
    private Thread worker;
    /**
     * Most recent start id, updated on every start, so the stopSelf call at the end of the worker
     * covers starts that arrived while it ran.
     */
    private int latestStartId;

    /**
     * Dispatches the service and records the outcome under startup_apps_dispatch_error. A null
     * component is stored as service_not_found, and any exception from startService is stored as
     * its simple class name and message. A successful dispatch removes the key.
     */
    static void start(Context context) {
        if (context == null) {
            return;
        }
        try {
            ComponentName service = context.startService(
                    new Intent(context, StartupAppsService.class));
            SharedPreferences state = deviceState(context);
            if (service == null) {
                state.edit().putString("startup_apps_dispatch_error",
                        "service_not_found").apply();
            } else {
                state.edit().remove("startup_apps_dispatch_error").apply();
            }
        } catch (Exception e) {
            deviceState(context).edit().putString("startup_apps_dispatch_error",
                    e.getClass().getSimpleName() + ": " + e.getMessage())
                    .apply();
        }
    }

    /**
     * Schedules one restart, one second later, once the accessibility service has bound. It
     * applies only when a run started in this session but did not complete and no bound retry has
     * fired yet. All conditions are checked again inside the runnable before start is called.
     */
    static void retryAfterAccessibilityBound(Context context) {
        if (context == null || !VideoRecoveryAccessibilityService.hasBoundCallback()) {
            return;
        }
        Context app = context.getApplicationContext();
        synchronized (RUN_LOCK) {
            SharedPreferences state = deviceState(app);
            int boot = knownBoot(app);
            String session = currentSessionOrNull(app, boot);
            // session is null when the boot count is unreadable or the session lookup throws. The
            // second test stops a second post for a session that is already queued.
            if (session == null || boundRetryScheduled && session.equals(boundRetrySession)) {
                return;
            }
            // Requires installed, run markers for this session, no completion for it and no
            // earlier bound retry for it; missing any of these means there is nothing to retry.
            if (!state.getBoolean("installed", false)
                    || !sessionMarker(state, "startup_apps_run_session",
                    "startup_apps_run_boot", boot, session)
                    || sessionMarker(state, "startup_apps_completed_session",
                    "startup_apps_boot", boot, session)
                    || sessionMarker(state, BOUND_RETRY_SESSION,
                    BOUND_RETRY_BOOT, boot, session)) {
                return;
            }
            // Set before posting, so a queued runnable can tell that a later call has replaced it.
            boundRetrySession = session;
            // postDelayed returns false if the main looper is quitting; the flag then stays false
            // and a later call may post again.
            boundRetryScheduled = MAIN.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (RUN_LOCK) {
                        // A newer call owns the retry, so this runnable does nothing.
                        if (!session.equals(boundRetrySession)) {
                            return;
                        }
                        boundRetryScheduled = false;
                        int currentBoot = knownBoot(app);
                        String currentSession = currentSessionOrNull(app, currentBoot);
                        // Every condition is checked again after the delay, because boot, session
                        // or stored state can change while the runnable waits. Each marker is
                        // passed as currentBoot when it matches and as -2 otherwise, and
                        // StartupTiming.retryStartupAfterBinding also weighs installed, the
                        // binding, RUNNING and the last error.
                        if (currentBoot != boot || currentSession == null
                                || !session.equals(currentSession)
                                || !StartupWakeController.readyForSession(app, session)
                                || !StartupTiming.retryStartupAfterBinding(currentBoot,
                                sessionMarker(state, "startup_apps_run_session",
                                        "startup_apps_run_boot", currentBoot, session)
                                        ? currentBoot : -2,
                                sessionMarker(state, "startup_apps_completed_session",
                                        "startup_apps_boot", currentBoot, session)
                                        ? currentBoot : -2,
                                sessionMarker(state, BOUND_RETRY_SESSION,
                                        BOUND_RETRY_BOOT, currentBoot, session)
                                        ? currentBoot : -2,
                                state.getBoolean("installed", false),
                                VideoRecoveryAccessibilityService.hasBoundCallback(),
                                RUNNING.get(),
                                state.getString("startup_apps_error", ""))) {
                            return;
                        }
                        // The retry marker is committed synchronously before start; if the save
                        // fails nothing starts, and once it succeeds this path cannot fire again
                        // for the session.
                        if (!state.edit()
                                .putInt(BOUND_RETRY_BOOT, currentBoot)
                                .putString(BOUND_RETRY_SESSION, session)
                                .putLong("startup_apps_accessibility_retry_elapsed",
                                        SystemClock.elapsedRealtime())
                                .commit()) {
                            return;
                        }
                        start(app);
                    }
                }
            }, 1_000L);
        }
    }

    /**
     * Reports whether a worker currently holds the run.
     */
    static boolean isRunning() {
        return RUNNING.get();
    }

    /**
     * Start-only service; binding is not supported.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts the worker when none is running; otherwise it only records the start id. If another
     * instance owns the run, this instance stops itself with the start id; a start on the owning
     * instance leaves it running. Every path returns START_NOT_STICKY, so the system does not
     * recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A refused gate stops only this start request and spawns no worker.
        if (!StartupGate.allowed(this)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        synchronized (RUN_LOCK) {
            // Updated even when a worker is already running, so the final stopSelf uses the newest
            // id.
            latestStartId = startId;
            // Only the caller that flips RUNNING from false to true creates the worker; later
            // starts fall through to the owner check.
            if (RUNNING.compareAndSet(false, true)) {
                runningOwner = this;
                worker = new Thread(() -> {
                    // Kept outside the try block so the finally block can compare it with the
                    // session current at the end of the run.
                    String workerSession = null;
                    try {
                        Process.setThreadPriority(
                                Process.THREAD_PRIORITY_BACKGROUND);
                        int boot;
                        String runSession;
                        SharedPreferences state = deviceState();
                        // An uninstalled state ends the run quietly; the finally block still
                        // releases ownership and checks for retries.
                        if (!state.getBoolean("installed", false)) {
                            return;
                        }
                        // BOOT_COUNT is read with -1 as the default. A missing value is thrown as
                        // an error so that the catch block records it.
                        boot = Settings.Global.getInt(getContentResolver(),
                                Settings.Global.BOOT_COUNT, -1);
                        if (boot < 0) {
                            throw new IllegalStateException("boot_count_unavailable");
                        }
                        runSession = StartupWakeController.currentSession(this, boot);
                        workerSession = runSession;
                        // A session already marked complete is not run again, which makes repeated
                        // starts in one session harmless.
                        if (sessionMarker(state, "startup_apps_completed_session",
                                "startup_apps_boot", boot, runSession)) {
                            return;
                        }
                        // Run markers that retryAfterAccessibilityBound requires before it will
                        // schedule a retry.
                        state.edit().putInt("startup_apps_run_boot", boot)
                                .putString("startup_apps_run_session", runSession)
                                .putLong("startup_apps_wait_started_elapsed",
                                        SystemClock.elapsedRealtime())
                                .apply();
                        // Blocks for up to 150 seconds.
                        boolean bootReady = BootReadiness.awaitReady(this, READY_TIMEOUT_MS);
                        if (!bootReady) {
                            // The message shows whether the wait ended through an interrupt, such
                            // as onDestroy, or through timeout.
                            throw new IllegalStateException(
                                    Thread.currentThread().isInterrupted()
                                            ? "boot_readiness_interrupted"
                                            : "boot_readiness_timeout");
                        }
                        state.edit().putLong("startup_apps_ready_elapsed",
                                SystemClock.elapsedRealtime()).apply();
                        // Only enabled entries take part, in the order the store returns them.
                        ArrayList<StartupEntries.Entry> eligible = new ArrayList<>();
                        for (StartupEntries.Entry entry : StartupEntryStore.entries(this)) {
                            if (entry.enabled) {
                                eligible.add(entry);
                            }
                        }
                        // Entries whose value is in this set need launcher dependencies before
                        // they launch.
                        LinkedHashSet<String> launcherPackageSet =
                                launcherPackages(this);
                        // Readiness is checked again after the entries and launchers are gathered,
                        // and a lost state aborts the run.
                        if (!BootReadiness.isReady(this)) {
                            throw new IllegalStateException("boot_readiness_lost");
                        }
                        state.edit().putLong("startup_apps_started_elapsed",
                                SystemClock.elapsedRealtime()).apply();
                        Log.i("PelvalorBoot", "autostart begin count="
                                + eligible.size()
                                + " elapsed=" + SystemClock.elapsedRealtime());
                        LinkedHashSet<String> completedPackages = new LinkedHashSet<>();
                        LinkedHashSet<String> completedCommands = new LinkedHashSet<>();
                        // True when progress was saved with only a boot key, with no session key,
                        // for this boot and this is the boot's plain session. In that case the
                        // settlement step below also accepts a pending result stored with boot -1.
                        boolean legacyStartupAttempt = !state.contains(
                                "startup_apps_progress_session")
                                && StartupWakeController.isBootSession(runSession, boot)
                                && state.getInt("startup_apps_progress_boot",
                                -2) == boot;
                        // Resuming a run of this session: finished entries and packages are loaded
                        // so they are not launched or executed again.
                        if (sessionMarker(state, "startup_apps_progress_session",
                                "startup_apps_progress_boot", boot, runSession)) {
                            completedPackages.addAll(state.getStringSet(
                                    "startup_apps_progress_packages",
                                    Collections.emptySet()));
                            completedCommands.addAll(state.getStringSet(
                                    "startup_apps_progress_entries",
                                    Collections.emptySet()));
                            // An app entry whose package was already launched under another entry
                            // counts as done, so a second entry for the same package does not open
                            // it again.
                            for (StartupEntries.Entry entry : eligible) {
                                if (entry.isApp()
                                        && completedPackages.contains(entry.value)) {
                                    completedCommands.add(entry.id);
                                }
                            }
                        } else {
                            // New session: earlier progress is replaced, and the commit is
                            // synchronous so the cleared state is saved before any entry runs.
                            state.edit()
                                    .putInt("startup_apps_progress_boot", boot)
                                    .putString("startup_apps_progress_session",
                                            runSession)
                                    .remove("startup_apps_progress_packages")
                                    .remove("startup_apps_progress_entries")
                                    .remove("startup_apps_attempt")
                                    .commit();
                        }
                        // failures supplies the final launch_failed message; commandOutcomes
                        // collects only restore errors and later becomes part of the outcome
                        // summary.
                        StringBuilder failures = new StringBuilder();
                        StringBuilder commandOutcomes = new StringBuilder();
                        StartupEntries.Policy autostartPolicy = new StartupEntries.Policy();
                        // Ids of entries that were skipped while waiting on launch eligibility or
                        // on dependencies. They decide whether another pass is worth making and
                        // which exception ends an incomplete run.
                        Set<String> launchEligibilityWaiters = new LinkedHashSet<>();
                        Set<String> dependencyWaiters = new LinkedHashSet<>();
                        // One gate per run, so only the first launcher entry that finds
                        // dependencies missing waits; later ones are checked but not held.
                        DependencyGate dependencyGate = new DependencyGate();
                        // Make sure the launch-guard and eligibility timestamps are written once
                        // per run.
                        boolean deadlineStarted = false;
                        boolean eligibilityStarted = false;
                        String previousLaunchedPackage = "";
                        for (int attempt = 1; attempt <= MAX_LAUNCH_ATTEMPTS;
                                attempt++) {
                            // Restoring the screen only follows apps opened on screen within the
                            // current pass.
                            previousLaunchedPackage = "";
                            // Whether the last app opened on screen in this pass is still in front.
                            boolean previousInFront = false;
                            for (StartupEntries.Entry entry : eligible) {
                                // onDestroy interrupts the worker, and the interrupt ends the run
                                // through the catch block.
                                if (Thread.currentThread().isInterrupted()) {
                                    throw new InterruptedException();
                                }
                                // A session that is no longer ready throws IllegalStateException
                                // and ends the whole run, not just this entry.
                                requireSessionReady(runSession);
                                // Only enabled, unfinished app entries whose package is a launcher
                                // are held for dependencies.
                                if (DependencyGate.needsDependencies(entry.isApp(), entry.enabled,
                                        completedCommands.contains(entry.id),
                                        launcherPackageSet.contains(entry.value))) {
                                    // The first time dependencies are missing, decide returns WAIT
                                    // and the worker blocks up to 15 seconds; later misses in the
                                    // same run return DEFER and skip the wait.
                                    int dependencyDecision = dependencyGate.decide(
                                            launcherDependenciesReady(this, state, boot));
                                    if (dependencyDecision == DependencyGate.WAIT) {
                                        state.edit().putLong(
                                                "startup_apps_dependencies_wait_elapsed",
                                                SystemClock.elapsedRealtime()).apply();
                                        awaitLauncherDependencies(state, boot);
                                    }
                                    // Checked again after any wait; if still not ready, the entry
                                    // is recorded as pending and skipped in this pass.
                                    if (!launcherDependenciesReady(this, state, boot)) {
                                        dependencyWaiters.add(entry.id);
                                        noteLauncherPending(entry, state, boot, runSession);
                                        continue;
                                    }
                                    dependencyWaiters.remove(entry.id);
                                }
                                // 0: nothing to run, 2: wait for launch eligibility, 3: retry in a later pass
                                int eligibilityAction = autostartPolicy.decide(entry,
                                        completedCommands.contains(entry.id),
                                        !entry.isApp() || launchEligible());
                                // Values other than 0, 2 and 3 launch an app at once, and a
                                // command runs for any non-zero value.
                                if (eligibilityAction == 0) {
                                    // An already opened app is brought back to the front when a later
                                    // app of this pass still covers the screen.
                                    if (entry.isApp() && !entry.background && previousInFront) {
                                        // With entries A, B, C where pass one opened A and C on
                                        // screen and B waited, pass two opens B and then brings C
                                        // back in front. The screen then ends in list order with C
                                        // on top. No restore is needed when the package is the one
                                        // just shown.
                                        if (!previousLaunchedPackage.equals(entry.value)) {
                                            try {
                                                requireSessionReady(runSession);
                                                restorePreviousScreen(entry.value);
                                            } catch (InterruptedException e) {
                                                throw e;
                                            } catch (Exception e) {
                                                appendError(commandOutcomes, entry.value
                                                        + "_restore", e);
                                                previousInFront = false;
                                            }
                                        }
                                        // The restored app becomes the reference for the next
                                        // restore.
                                        if (previousInFront) {
                                            previousLaunchedPackage = entry.value;
                                        }
                                    }
                                    continue;
                                }
                                // Once a command is claimed it counts as completed, and
                                // previousInFront is cleared so later completed apps in this pass
                                // are not brought back in front.
                                if (!entry.isApp()) {
                                    executeCommand(entry, boot, runSession, attempt, state,
                                            completedCommands, completedPackages, failures);
                                    if (completedCommands.contains(entry.id)) {
                                        previousInFront = false;
                                    }
                                    continue;
                                }
                                // Stamped when the first app gets past the policy check in this
                                // run.
                                if (!deadlineStarted) {
                                    state.edit().putLong(
                                            "startup_apps_launch_guard_started_elapsed",
                                            SystemClock.elapsedRealtime()).apply();
                                    deadlineStarted = true;
                                }
                                // Action 2 polls for up to LAUNCH_PERMISSION_WAIT_MS and skips the
                                // entry on timeout; action 3 skips it straight away, leaving it
                                // for a later pass.
                                if (eligibilityAction == 2) {
                                    if (!awaitLaunchEligibility()) {
                                        launchEligibilityWaiters.add(entry.id);
                                        continue;
                                    }
                                } else if (eligibilityAction == 3) {
                                    launchEligibilityWaiters.add(entry.id);
                                    continue;
                                }
                                launchEligibilityWaiters.remove(entry.id);
                                if (!eligibilityStarted) {
                                    state.edit().putLong(
                                            "startup_apps_launch_eligible_elapsed",
                                            SystemClock.elapsedRealtime()).apply();
                                    eligibilityStarted = true;
                                }
                                try {
                                    // A package with no launch intent ends up as a plain failure,
                                    // not as a waiter, so it is tried again in later passes and
                                    // can end the run as launch_failed.
                                    Intent target = launchIntent(entry.value);
                                    if (target == null) {
                                        throw new IllegalStateException(
                                                "launch_intent_missing");
                                    }
                                    // Checked again just before launching, because permission and
                                    // session state may have changed during the earlier waits.
                                    requireLaunchEligibility();
                                    requireSessionReady(runSession);
                                    // Dependencies can be lost between the gate and the launch;
                                    // the dedicated exception sends the entry to the dependency
                                    // waiters.
                                    if (launcherPackageSet.contains(entry.value)) {
                                        if (!launcherDependenciesReady(this, state, boot)) {
                                            throw new DependenciesPendingException();
                                        }
                                    }
                                    // startInBackground saves progress itself. Afterwards
                                    // previousInFront stays true only if the app last opened on
                                    // screen still owns the foreground.
                                    boolean autoHide = entry.background;
                                    if (autoHide) {
                                        try {
                                            startInBackground(target, entry, boot,
                                                    runSession, attempt, state,
                                                    completedCommands,
                                                    completedPackages);
                                            previousInFront = previousInFront
                                                    && ForegroundOwnership.ownsForeground(previousLaunchedPackage,
                                                    VideoRecoveryAccessibilityService.activePackageForStartup());
                                        } catch (RuntimeException e) {
                                            // A failed background start may have changed the
                                            // screen, so restores stop for this pass before the
                                            // error moves on to the outer catch blocks.
                                            previousInFront = false;
                                            throw e;
                                        }
                                        launchEligibilityWaiters.remove(entry.id);
                                    } else {
                                        // A foreground start is saved as dispatched and marks its
                                        // package as done, and the 700 ms pause gives the activity
                                        // time before the next entry is dispatched.
                                        startActivity(target);
                                        launchEligibilityWaiters.remove(entry.id);
                                        saveAppAttempt(entry, boot, runSession, attempt,
                                                state, completedCommands,
                                                completedPackages, "dispatched",
                                                "Открыто на экране", true);
                                        previousLaunchedPackage = entry.value;
                                        previousInFront = true;
                                        Thread.sleep(700L);
                                    }
                                } catch (InterruptedException e) {
                                    throw e;
                                } catch (BackgroundPermissionException e) {
                                    launchEligibilityWaiters.add(entry.id);
                                    appendError(failures, entry.value, e);
                                } catch (DependenciesPendingException e) {
                                    dependencyWaiters.add(entry.id);
                                    noteLauncherPending(entry, state, boot, runSession);
                                } catch (Exception e) {
                                    appendError(failures, entry.value, e);
                                }
                            }
                            // Nothing left to do, so no further passes or delays.
                            if (allEntriesAttempted(eligible, completedCommands)) {
                                break;
                            }
                            // retrySkipped is true when every outstanding entry is a waiter. The
                            // run then stops early unless a waited-on condition has become true.
                            // Example: one launcher entry waits on dependencies and the rest are
                            // done; if dependencies are still missing, the loop ends without the
                            // 5-second sleep. If one is now met, the next pass starts at once.
                            LinkedHashSet<String> retryable = new LinkedHashSet<>(launchEligibilityWaiters);
                            retryable.addAll(dependencyWaiters);
                            boolean retrySkipped = !retryable.isEmpty() && !hasRetryablePending(
                                    eligible, completedCommands, retryable);
                            if (retrySkipped) {
                                boolean retryNow = (!launchEligibilityWaiters.isEmpty()
                                        && launchEligible())
                                        || (!dependencyWaiters.isEmpty()
                                        && launcherDependenciesReady(this, state, boot));
                                if (!retryNow) {
                                    break;
                                }
                            } else if (attempt < MAX_LAUNCH_ATTEMPTS) {
                                Thread.sleep(RETRY_DELAY_MS);
                            }
                        }
                        // Dependency waiters take precedence over eligibility waiters. The
                        // exception's toString becomes startup_apps_error, for example
                        // "com.pelvalor.ru.universal.StartupAppsService$DependenciesPendingException:
                        // startup_launcher_dependencies_pending".
                        if (!allEntriesAttempted(eligible, completedCommands)) {
                            // For a run with no waiters, failures holds every error from all
                            // passes, for example
                            // "app=IllegalStateException:launch_intent_missing; app=...".
                            if (!dependencyWaiters.isEmpty()) {
                                throw new DependenciesPendingException();
                            }
                            if (!launchEligibilityWaiters.isEmpty()) {
                                throw new BackgroundPermissionException();
                            }
                            throw new IllegalStateException(
                                    "startup_apps_launch_failed: " + failures.toString());
                        }
                        // Every entry was attempted; now each stored result is checked to count
                        // successes and list the rest.
                        StringBuilder deliveryFailures = new StringBuilder();
                        if (commandOutcomes.length() > 0) {
                            deliveryFailures.append(commandOutcomes);
                        }
                        int succeeded = 0;
                        for (StartupEntries.Entry entry : eligible) {
                            StartupEntryStore.Result entryResult = StartupEntryStore.result(this, entry);
                            boolean settled;
                            if (entry.isApp()) {
                                // An app counts as settled when it was completed in this run and
                                // its stored result belongs to this session and succeeded. In the
                                // legacy case, a pending result saved with boot -1 is accepted if
                                // its package was completed.
                                settled = completedCommands.contains(entry.id)
                                        && (resultForSession(entryResult, boot, runSession)
                                        && entryResult.successful()
                                        || legacyStartupAttempt
                                        && entryResult.boot == -1
                                        && "pending".equals(entryResult.status)
                                        && completedPackages.contains(entry.value));
                            } else {
                                // A command needs a successful result stored for this session;
                                // being claimed is not enough.
                                settled = resultForSession(entryResult, boot, runSession)
                                        && entryResult.successful();
                            }
                            if (settled) {
                                succeeded++;
                                continue;
                            }
                            if (deliveryFailures.length() > 0) {
                                deliveryFailures.append("; ");
                            }
                            // Unsettled entries are added as id=status, for example "cmd=unknown",
                            // after any restore errors.
                            deliveryFailures.append(entry.id).append('=')
                                    .append(entryResult.status);
                        }
                        // Marks the session complete and clears progress and dependency-pending
                        // keys, so neither retry path fires for this session again.
                        SharedPreferences.Editor completion = state.edit()
                                .putInt("startup_apps_boot", boot)
                                .putString("startup_apps_completed_session", runSession)
                                .putInt("startup_apps_last_count", eligible.size())
                                .putInt("startup_apps_last_succeeded_count", succeeded)
                                .putLong("startup_apps_last_time",
                                        System.currentTimeMillis())
                                .putLong("startup_apps_completed_elapsed",
                                        SystemClock.elapsedRealtime())
                                .remove("startup_apps_progress_boot")
                                .remove("startup_apps_progress_session")
                                .remove("startup_apps_progress_packages")
                                .remove("startup_apps_progress_entries")
                                .remove("startup_apps_attempt")
                                .remove(DEPENDENCIES_PENDING_BOOT)
                                .remove(DEPENDENCIES_PENDING_SESSION)
                                .remove("startup_apps_dependencies_error");
                        // The error key is cleared only when every entry settled; otherwise it
                        // holds the outcome summary even though the run is complete.
                        if (deliveryFailures.length() == 0) {
                            completion.remove("startup_apps_error");
                        } else {
                            completion.putString("startup_apps_error",
                                    "startup_command_outcomes: "
                                            + deliveryFailures);
                        }
                        // A failed commit is thrown so the catch block records it and the session
                        // stays incomplete.
                        if (!completion.commit()) {
                            throw new IllegalStateException(
                                    "startup_apps_completion_save_failed");
                        }
                        Log.i("PelvalorBoot", "autostart processed count="
                                + eligible.size()
                                + " elapsed=" + SystemClock.elapsedRealtime());
                    } catch (Exception e) {
                        // Every failure, including the pending and permission exceptions, lands
                        // here; completion markers are not written, so a later start or retry can
                        // resume from the saved progress.
                        Log.w("PelvalorBoot", "autostart deferred="
                                + e.getClass().getSimpleName()
                                + " elapsed=" + SystemClock.elapsedRealtime());
                        // Catching the exception cleared the interrupt flag, so it is set again.
                        if (e instanceof InterruptedException) {
                            Thread.currentThread().interrupt();
                        }
                        deviceState().edit()
                                .putString("startup_apps_error", e.toString())
                                .putLong("startup_apps_failed_elapsed",
                                        SystemClock.elapsedRealtime())
                                .putLong("startup_apps_last_time",
                                        System.currentTimeMillis())
                                .commit();
                    } finally {
                        // Ownership is released only by the instance and thread that took it;
                        // stopSelf with the latest start id then stops the service after all
                        // queued starts.
                        synchronized (RUN_LOCK) {
                            if (runningOwner == StartupAppsService.this
                                    && worker == Thread.currentThread()) {
                                worker = null;
                                runningOwner = null;
                                RUNNING.set(false);
                                stopSelf(latestStartId);
                            }
                        }
                        // Runs after ownership is released, so RUNNING is false when the boot
                        // status is written and the retries below are checked.
                        BootRecoveryService.writeBootStatus(StartupAppsService.this);
                        int currentBoot = knownBoot(this);
                        String currentSession = currentSessionOrNull(this, currentBoot);
                        // If the session changed while the worker ran and the new one is ready, a
                        // fresh run starts at once. Otherwise both retry paths are tried, and each
                        // checks its own markers and does nothing when they do not match.
                        if (currentSession != null && workerSession != null
                                && !workerSession.equals(currentSession)
                                && StartupWakeController.readyForSession(
                                this, currentSession)) {
                            start(this);
                        } else if (currentSession != null) {
                            retryAfterAccessibilityBound(this);
                            retryAfterDependenciesReady(this);
                        }
                    }
                }, "pelvalor-startup-apps");
                worker.start();
                return START_NOT_STICKY;
            }
            if (runningOwner != this) {
                stopSelf(startId);
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Interrupts the worker so its waits and sleeps end; the worker's finally block then releases
     * RUNNING.
     */
    @Override
    public void onDestroy() {
        synchronized (RUN_LOCK) {
            Thread active = worker;
            if (active != null) {
                active.interrupt();
            }
        }
        super.onDestroy();
    }

    /**
     * Saves the entry's result, then commits progress built from copies that include this entry.
     * The in-memory sets are updated only after both saves succeed, so memory never claims
     * progress that was not saved. markPackage also records the package so duplicate entries are
     * skipped.
     */
    private void saveAppAttempt(StartupEntries.Entry entry, int boot, String session, int attempt,
                                SharedPreferences state, LinkedHashSet<String> completedCommands,
                                LinkedHashSet<String> completedPackages, String status,
                                String outcome, boolean markPackage) {
        if (!StartupEntryStore.saveResult(this, entry, status, outcome, boot, session)) {
            throw new IllegalStateException("startup_app_result_save_failed");
        }
        LinkedHashSet<String> nextCommands = new LinkedHashSet<>(completedCommands);
        LinkedHashSet<String> nextPackages = new LinkedHashSet<>(completedPackages);
        nextCommands.add(entry.id);
        if (markPackage) {
            nextPackages.add(entry.value);
        }
        if (!state.edit()
                .putInt("startup_apps_progress_boot", boot)
                .putString("startup_apps_progress_session", session)
                .putStringSet("startup_apps_progress_entries", nextCommands)
                .putStringSet("startup_apps_progress_packages", nextPackages)
                .putInt("startup_apps_attempt", attempt)
                .commit()) {
            throw new IllegalStateException("startup_apps_progress_save_failed");
        }
        completedCommands.add(entry.id);
        if (markPackage) {
            completedPackages.add(entry.value);
        }
    }

    /**
     * Claims a command before running it: a running result and a progress commit that includes the
     * entry are saved first. A resumed run therefore never executes the same command twice.
     * persisted records whether the claim was saved; errors after the claim are stored as unknown,
     * errors before it as not_dispatched. Apart from interruption, errors are added to failures
     * and not rethrown.
     */
    private void executeCommand(StartupEntries.Entry entry, int boot, String session, int attempt,
                                SharedPreferences state, LinkedHashSet<String> completedCommands,
                                LinkedHashSet<String> completedPackages, StringBuilder failures)
            throws InterruptedException {
        StartupCommandRunner executor = null;
        boolean persisted = false;
        try {
            executor = StartupCommandRunner.prepare(this);
            // Checked after prepare, which may take time, so an interrupt stops the command before
            // it is claimed.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            requireSessionReady(session);
            if (!StartupEntryStore.saveResult(this, entry, "running", "",
                    boot, session)) {
                throw new IllegalStateException("startup_command_result_save_failed");
            }
            LinkedHashSet<String> nextCommands = new LinkedHashSet<>(completedCommands);
            nextCommands.add(entry.id);
            if (!state.edit()
                    .putInt("startup_apps_progress_boot", boot)
                    .putString("startup_apps_progress_session", session)
                    .putStringSet("startup_apps_progress_entries", nextCommands)
                    .putStringSet("startup_apps_progress_packages",
                            new LinkedHashSet<>(completedPackages))
                    .putInt("startup_apps_attempt", attempt)
                    .commit()) {
                throw new IllegalStateException("startup_command_claim_save_failed");
            }
            completedCommands.add(entry.id);
            persisted = true;
            requireSessionReady(session);
            // Runs only after the claim is saved and the session is confirmed ready once more.
            StartupEntryStore.Result result = executor.execute(entry, boot);
            if (!StartupEntryStore.saveResult(this, entry, result.status, result.output,
                    boot, session)) {
                throw new IllegalStateException("startup_command_result_save_failed");
            }
        } catch (InterruptedException e) {
            // A claimed command interrupted mid-run has an unknown outcome, which is saved before
            // the interrupt propagates.
            if (persisted) {
                StartupEntryStore.saveResult(this, entry, "unknown",
                        "Выполнение прервано", boot, session);
            }
            throw e;
        } catch (Exception e) {
            // An error caused by interruption is treated as an interrupt rather than as a command
            // failure.
            if (Thread.currentThread().isInterrupted()) {
                if (persisted) {
                    StartupEntryStore.saveResult(this, entry, "unknown",
                            "Выполнение прервано", boot, session);
                }
                throw new InterruptedException();
            }
            StartupEntryStore.saveResult(this, entry, persisted
                            ? "unknown" : "not_dispatched",
                    e.getClass().getSimpleName() + ": " + e.getMessage(),
                    boot, session);
            // The command is already in completedCommands when persisted, so it is not executed
            // again; only the failure is listed.
            appendError(failures, entry.id, new IllegalStateException(
                    persisted ? "startup_command_outcome_unknown"
                            : "startup_command_not_dispatched"));
        }
    }

    /**
     * Starts an app without bringing a window forward when BackgroundLaunch can. If that is
     * unavailable, it opens the app normally, but only when the accessibility callback is bound
     * and the current foreground package is known so the app can be hidden again. Progress is
     * saved before verification so the app is not relaunched. On errors after the start, the
     * attempt is cleaned up and a failed or unknown result is saved.
     */
    private void startInBackground(Intent target, StartupEntries.Entry entry, int boot, String session,
                                   int attempt, SharedPreferences state,
                                   LinkedHashSet<String> completedCommands,
                                   LinkedHashSet<String> completedPackages)
            throws InterruptedException {
        if (!entry.isApp() || !entry.background) {
            throw new IllegalStateException("startup_background_not_selected");
        }
        ComponentName component;
        boolean attempted = false;
        Intent launchIntent = BackgroundLaunch.resolveBackgroundLaunch(this, target);
        if (launchIntent == null || launchIntent.getComponent() == null) {
            throw new IllegalStateException("startup_background_component_missing");
        }
        component = launchIntent.getComponent();
        String openedPackage = component.getPackageName();
        // Foreground package before the launch; verification compares against it to tell whether
        // the launched app came forward.
        String previousPackage = VideoRecoveryAccessibilityService.activePackageForStartup();
        boolean usedForegroundFallback = false;
        BackgroundAttempt background = new BackgroundAttempt(openedPackage, previousPackage);
        try {
            requireLaunchEligibility();
            requireSessionReady(session);
            try {
                startWithoutForegroundWindow(launchIntent);
            } catch (BackgroundLaunch.Unavailable invisibleFailure) {
                // Read again for the fallback because the foreground may have changed; an empty
                // value makes later hiding impossible, so the fallback is refused.
                previousPackage = VideoRecoveryAccessibilityService.activePackageForStartup();
                if (!VideoRecoveryAccessibilityService.hasBoundCallback()
                        || previousPackage.length() == 0) {
                    throw new BackgroundPermissionException();
                }
                usedForegroundFallback = true;
                background = new BackgroundAttempt(openedPackage, previousPackage);
                requireLaunchEligibility();
                requireSessionReady(session);
                startActivity(launchIntent);
            }
            attempted = true;
            // Added in memory before saving, so even if the save throws, the entry is not launched
            // again in this run.
            completedCommands.add(entry.id);
            completedPackages.add(entry.value);
            saveAppAttempt(entry, boot, session, attempt, state, completedCommands,
                    completedPackages, "running",
                    "Запущено; проверяется фоновый режим и сворачивание через 0,5 секунды",
                    true);
            StartupEntryStore.Result verified = verifyBackgroundLaunch(
                    background, usedForegroundFallback, boot, session);
            if (!StartupEntryStore.saveResult(this, entry, verified.status, verified.output,
                    boot, session)) {
                throw new IllegalStateException("startup_background_result_save_failed");
            }
        } catch (InterruptedException e) {
            if (attempted) {
                // Clears the interrupt flag so cleanup, whose session checks throw when
                // interrupted, can still run; the flag is set again afterwards.
                boolean interrupted = Thread.interrupted();
                try {
                    cleanupBackgroundAttempt(background, session);
                } catch (Exception ignored) {
                } finally {
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
                // The app may still be on screen and is not relaunched, so the outcome is saved as
                // unknown.
                StartupEntryStore.saveResult(this, entry, "unknown",
                        "Сворачивание прервано; приложение повторно не запускается",
                        boot, session);
            }
            throw e;
        } catch (RuntimeException e) {
            // Best-effort cleanup; an interrupt during it is preserved as the thread's flag, and
            // the original error is rethrown.
            if (attempted) {
                try {
                    cleanupBackgroundAttempt(background, session);
                } catch (InterruptedException cleanupInterrupted) {
                    Thread.currentThread().interrupt();
                } catch (RuntimeException ignored) {
                }
                StartupEntryStore.saveResult(this, entry, "failed",
                        "Ошибка сворачивания: " + e.getClass().getSimpleName(),
                        boot, session);
            }
            throw e;
        }
    }

    /**
     * Polls the foreground every 100 ms for up to 3 seconds and notes when the launched package is
     * first seen in front. If it stays in front for 500 ms, it is hidden and the hide is confirmed
     * for up to another second. Example: seen at 200 ms, hidden at about 700 ms, and dispatched
     * once another package becomes active.
     */
    private StartupEntryStore.Result verifyBackgroundLaunch(BackgroundAttempt background,
                                          boolean foregroundFallback, int boot,
                                          String session) throws InterruptedException {
        long observationDeadline = StartupTiming.deadline(
                SystemClock.elapsedRealtime(), BACKGROUND_OBSERVATION_MS);
        long foregroundSeenAt = -1L;
        for (;;) {
            requireSessionReady(session);
            String active = VideoRecoveryAccessibilityService.activePackageForStartup();
            long observedAt = SystemClock.elapsedRealtime();
            if (foregroundSeenAt < 0L && ForegroundOwnership.ownsForeground(background.ownedPackage, active)) {
                foregroundSeenAt = observedAt;
            }
            int action = backgroundObservationAction(active, background.ownedPackage,
                    background.previousPackage, foregroundFallback, foregroundSeenAt,
                    observedAt, observationDeadline);
            if (action == BACKGROUND_HIDE) {
                // False when cleanup already ran, the session is not ready, there is no previous
                // package or the app has already left the foreground; nothing was hidden, so the
                // outcome is unknown.
                if (!cleanupBackgroundAttempt(background, session)) {
                    return new StartupEntryStore.Result("unknown",
                            "Активный экран изменился или недоступен; сворачивание отменено",
                            boot, session);
                }
                long fallbackDeadline = StartupTiming.deadline(SystemClock.elapsedRealtime(), 1_000L);
                while (StartupTiming.remaining(fallbackDeadline, SystemClock.elapsedRealtime()) > 0L) {
                    requireSessionReady(session);
                    String current = VideoRecoveryAccessibilityService.activePackageForStartup();
                    // An empty foreground package gives no evidence that the hide worked.
                    if (current.length() == 0) {
                        return new StartupEntryStore.Result("unknown",
                                "Сворачивание не удалось подтвердить", boot, session);
                    }
                    if (!background.ownedPackage.equals(current)) {
                        return new StartupEntryStore.Result("dispatched",
                                "Открыто и свёрнуто через 0,5 секунды", boot, session);
                    }
                    Thread.sleep(100L);
                }
                // After the second is up: still in front means failed; any other foreground means
                // unknown.
                requireSessionReady(session);
                String current = VideoRecoveryAccessibilityService.activePackageForStartup();
                return new StartupEntryStore.Result(ForegroundOwnership.ownsForeground(background.ownedPackage, current)
                        ? "failed" : "unknown",
                        "Сворачивание не удалось подтвердить", boot, session);
            }
            if (action == BACKGROUND_WINDOWLESS) {
                // Closing cleanup here makes any later cleanup call in the catch paths do nothing.
                background.cleanupClosed = true;
                return new StartupEntryStore.Result("dispatched",
                        "Запущено без вывода окна на передний план", boot, session);
            }
            if (action == BACKGROUND_UNKNOWN) {
                background.cleanupClosed = true;
                return new StartupEntryStore.Result("unknown",
                        "Фоновый режим не подтверждён; чужой или недоступный экран не сворачивается",
                        boot, session);
            }
            Thread.sleep(100L);
        }
    }

    /**
     * Outcomes of backgroundObservationAction.
     */
    private static final int BACKGROUND_WAIT = 0;
    private static final int BACKGROUND_HIDE = 1;
    private static final int BACKGROUND_WINDOWLESS = 2;
    private static final int BACKGROUND_UNKNOWN = 3;

    /**
     * Chooses the next step from one foreground reading. An empty reading waits until the
     * deadline, then returns unknown. The launched package in front waits until it has been seen
     * for 500 ms, then returns hide. The previous package still in front before the launched one
     * was ever seen waits until the 3-second deadline, then returns windowless, or unknown after a
     * fallback start. Any other package returns unknown at once.
     */
    private static int backgroundObservationAction(@Nullable String active,
                                                   String ownedPackage,
                                                   String previousPackage,
                                                   boolean foregroundFallback,
                                                   long foregroundSeenAt,
                                                   long observedAt,
                                                   long deadline) {
        if (active == null || active.length() == 0) {
            return StartupTiming.remaining(deadline, observedAt) > 0L
                    ? BACKGROUND_WAIT : BACKGROUND_UNKNOWN;
        }
        if (ForegroundOwnership.ownsForeground(ownedPackage, active)) {
            return foregroundSeenAt >= 0L
                    && observedAt - foregroundSeenAt >= 500L
                    ? BACKGROUND_HIDE : BACKGROUND_WAIT;
        }
        if (foregroundSeenAt < 0L && previousPackage.length() != 0
                && previousPackage.equals(active)) {
            if (StartupTiming.remaining(deadline, observedAt) > 0L) {
                return BACKGROUND_WAIT;
            }
            return foregroundFallback ? BACKGROUND_UNKNOWN : BACKGROUND_WINDOWLESS;
        }
        return BACKGROUND_UNKNOWN;
    }

    /**
     * Pairs the launched package with the foreground package before the launch; cleanupClosed
     * makes cleanup run at most once.
     */
    private static final class BackgroundAttempt {
        final String ownedPackage;
        final String previousPackage;
        boolean cleanupClosed;

        BackgroundAttempt(String ownedPackage, String previousPackage) {
            this.ownedPackage = ownedPackage;
            this.previousPackage = previousPackage;
        }
    }

    /**
     * One-shot cleanup; the flag is set before hiding, so a second call returns false even if the
     * first threw.
     */
    private boolean cleanupBackgroundAttempt(BackgroundAttempt background, String session)
            throws InterruptedException {
        if (background.cleanupClosed) {
            return false;
        }
        background.cleanupClosed = true;
        return hideFallbackIfOwned(background.ownedPackage,
                background.previousPackage, session);
    }

    /**
     * BackgroundLaunch.Unavailable is allowed to propagate so startInBackground can choose its
     * fallback.
     */
    private void startWithoutForegroundWindow(Intent launchIntent)
            throws InterruptedException {
        requireLaunchEligibility();
        BackgroundLaunch.start(this, launchIntent);
    }

    /**
     * Hides the launched app only while it still owns the foreground. It brings the previous
     * package back to the front, or goes home when the previous package is the launched one itself
     * or has no launch intent. Returns false without acting when the session is not ready, the
     * previous package is unknown or the launched app is no longer in front.
     */
    private boolean hideFallbackIfOwned(String ownedPackage,
                                        String previousPackage,
                                        String session) throws InterruptedException {
        if (!StartupWakeController.readyForSession(this, session)) {
            return false;
        }
        if (previousPackage.length() == 0) {
            return false;
        }
        Intent restoreIntent = previousPackage.equals(ownedPackage)
                ? null : launchIntent(previousPackage);
        if (!ForegroundOwnership.ownsForeground(ownedPackage,
                VideoRecoveryAccessibilityService.activePackageForStartup())) {
            return false;
        }
        if (restoreIntent == null) {
            requireSessionReady(session);
            returnToHome();
        } else {
            // setFlags replaces the flags launchIntent added, so the previous task is reordered to
            // the front rather than cleared or reset.
            restoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            requireLaunchEligibility();
            requireSessionReady(session);
            startActivity(restoreIntent);
        }
        return true;
    }

    /**
     * Throws InterruptedException on interrupt and BackgroundPermissionException when launching is
     * not allowed.
     */
    private void requireLaunchEligibility() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        if (!launchEligible()) {
            throw new BackgroundPermissionException();
        }
    }

    /**
     * Polls every 250 ms until the deadline, sleeping for the shorter of 250 ms and the time left;
     * for example, with 100 ms left it sleeps 100 ms. It returns false on timeout and throws if
     * interrupted.
     */
    private boolean awaitLaunchEligibility() throws InterruptedException {
        long deadline = StartupTiming.deadline(SystemClock.elapsedRealtime(), StartupTiming.LAUNCH_PERMISSION_WAIT_MS);
        while (!Thread.currentThread().isInterrupted()) {
            if (launchEligible()) {
                return true;
            }
            long remaining = StartupTiming.remaining(deadline, SystemClock.elapsedRealtime());
            if (remaining <= 0L) {
                return false;
            }
            Thread.sleep(Math.min(250L, remaining));
        }
        throw new InterruptedException();
    }

    /**
     * Brings an already launched package back in front by reordering its task; an empty name sends
     * the user home.
     */
    private void restorePreviousScreen(String launchedPackage)
            throws InterruptedException {
        if (launchedPackage.length() == 0) {
            returnToHome();
            return;
        }
        Intent relaunch = launchIntent(launchedPackage);
        if (relaunch == null) {
            throw new IllegalStateException("previous_launch_intent_missing");
        }
        relaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        requireLaunchEligibility();
        startActivity(relaunch);
    }

    /**
     * Goes to the home screen, still subject to launch eligibility.
     */
    private void returnToHome() throws InterruptedException {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        requireLaunchEligibility();
        startActivity(home);
    }

    /**
     * Prefers the TV leanback launch intent and falls back to the regular one. Any exception from
     * the package manager yields null, which callers treat as a missing intent.
     */
    @Nullable
    private Intent launchIntent(String packageName) {
        try {
            Intent launch = getPackageManager()
                    .getLeanbackLaunchIntentForPackage(packageName);
            if (launch == null) {
                launch = getPackageManager().getLaunchIntentForPackage(packageName);
            }
            if (launch == null) {
                return null;
            }
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            return launch;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Returns true for an empty list, so a run with no enabled entries completes straight away.
     */
    private static boolean allEntriesAttempted(ArrayList<StartupEntries.Entry> entries,
                                               Set<String> attempted) {
        for (StartupEntries.Entry entry : entries) {
            if (!attempted.contains(entry.id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Its type sends an entry to the eligibility waiters, and if an incomplete run ends with only
     * such waiters, it becomes the run's error.
     */
    private static final class BackgroundPermissionException extends IllegalStateException {
        BackgroundPermissionException() {
            super("background_launch_permission_unavailable");
        }
    }

    /**
     * Background activity starts are restricted from API 29. Below that, launching is always
     * allowed; above it, the overlay permission and the accessibility binding decide. An exception
     * while reading the overlay permission counts as no permission.
     */
    private boolean launchEligible() {
        if (Build.VERSION.SDK_INT < 29) {
            return true;
        }
        boolean overlay = false;
        try {
            overlay = Settings.canDrawOverlays(this);
        } catch (RuntimeException ignored) {
        }
        return StartupTiming.backgroundLaunchAllowed(Build.VERSION.SDK_INT,
                overlay, VideoRecoveryAccessibilityService.hasBoundCallback());
    }

    /**
     * Appends "value=SimpleName" plus ":message" when the message is non-empty, with "; " between
     * items; for example "app=IllegalStateException:launch_intent_missing".
     */
    private static void appendError(StringBuilder failures, String value, Exception e) {
        if (failures.length() > 0) {
            failures.append("; ");
        }
        failures.append(value).append('=')
                .append(e.getClass().getSimpleName());
        String message = e.getMessage();
        if (message != null && message.length() > 0) {
            failures.append(':').append(message);
        }
    }

    /**
     * Returns -1 when the boot count is missing or the read throws; callers treat negative values
     * as unknown.
     */
    private static int knownBoot(Context context) {
        try {
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.BOOT_COUNT, -1);
        } catch (RuntimeException ignored) {
            return -1;
        }
    }

    /**
     * Returns null for an unknown boot or a failing lookup, which makes the retry paths and the
     * finally block skip their work.
     */
    @Nullable
    private static String currentSessionOrNull(Context context, int boot) {
        try {
            return boot >= 0 ? StartupWakeController.currentSession(context, boot) : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private SharedPreferences deviceState() {
        return deviceState(this);
    }

    /**
     * Device-protected storage from API 24 can be read before the user unlocks the device, which
     * lets a run at boot read and save state before unlock.
     */
    private static SharedPreferences deviceState(Context context) {
        Context direct = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? context.createDeviceProtectedStorageContext() : context;
        return direct.getSharedPreferences("state", MODE_PRIVATE);
    }

    /**
     * Checks interruption first, so a stopped worker ends as interrupted rather than as a session
     * error.
     */
    private void requireSessionReady(String session) throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        if (!StartupWakeController.readyForSession(this, session)) {
            throw new IllegalStateException("startup_session_not_ready");
        }
    }

    /**
     * A saved session key always decides. Without one, the boot key counts only for the boot's
     * plain session and a non-negative boot. The -2 default never matches a valid boot, so a
     * missing key reads as no marker.
     */
    private static boolean sessionMarker(SharedPreferences preferences, String sessionKey,
                                         String bootKey, int boot, String session) {
        if (preferences.contains(sessionKey)) {
            return session.equals(preferences.getString(sessionKey, ""));
        }
        return StartupWakeController.isBootSession(session, boot)
                && boot >= 0
                && preferences.getInt(bootKey, -2) == boot;
    }

    /**
     * The boot must match. The session must match too, or the result must have no session while
     * the current session is the boot's plain session, which accepts results saved with only a
     * boot.
     */
    private static boolean resultForSession(StartupEntryStore.Result result, int boot, String session) {
        return result.boot == boot
                && (session.equals(result.session) || result.session.length() == 0
                && StartupWakeController.isBootSession(session, boot));
    }

    /**
     * Commits the pending markers with a reason: translation_not_ready when translation is enabled
     * and overlay recovery has not succeeded on this boot, otherwise tv_provider_not_ready. The
     * entry's pending result follows; if that save fails, the exception ends the whole run.
     */
    private void noteLauncherPending(StartupEntries.Entry entry, SharedPreferences state,
                                     int boot, String session) {
        state.edit()
                .putInt(DEPENDENCIES_PENDING_BOOT, boot)
                .putString(DEPENDENCIES_PENDING_SESSION, session)
                .putString("startup_apps_dependencies_error",
                        state.getBoolean("translation_enabled", true)
                                && (state.getInt("overlay_recovery_completed_boot", -2) != boot
                                || !state.getBoolean("overlay_recovery_ok", false))
                                ? "translation_not_ready" : "tv_provider_not_ready")
                .putLong("startup_apps_dependencies_pending_elapsed",
                        SystemClock.elapsedRealtime())
                .commit();
        if (!StartupEntryStore.saveResult(this, entry, "pending",
                "Ожидается готовность перевода и ТВ-провайдера", boot, session)) {
            throw new IllegalStateException("startup_launcher_pending_save_failed");
        }
    }

    /**
     * Polls every 250 ms for up to 15 seconds and returns without error on timeout; the caller
     * checks readiness again itself.
     */
    private void awaitLauncherDependencies(SharedPreferences state, int boot)
            throws InterruptedException {
        long deadline = StartupTiming.deadline(SystemClock.elapsedRealtime(), DEPENDENCIES_WAIT_MS);
        while (!Thread.currentThread().isInterrupted()
                && !launcherDependenciesReady(this, state, boot)) {
            long remaining = StartupTiming.remaining(deadline, SystemClock.elapsedRealtime());
            if (remaining <= 0L) {
                return;
            }
            Thread.sleep(Math.min(250L, remaining));
        }
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }

    /**
     * translation_enabled defaults to true, so translation is required unless it has been turned
     * off.
     */
    private static boolean launcherDependenciesReady(Context context,
                                                     SharedPreferences state, int boot) {
        return DependencyGate.ready(boot,
                state.getBoolean("translation_enabled", true),
                state.getInt("overlay_recovery_completed_boot", -2),
                state.getBoolean("overlay_recovery_ok", false),
                TvProviderReadiness.isReady(context));
    }

    /**
     * True if some entry is neither finished nor waiting, meaning another pass could make progress
     * without any waiting condition changing.
     */
    private static boolean hasRetryablePending(ArrayList<StartupEntries.Entry> entries,
                                               Set<String> completed,
                                               Set<String> waiting) {
        for (StartupEntries.Entry entry : entries) {
            if (!completed.contains(entry.id) && !waiting.contains(entry.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends an entry to the dependency waiters; when an incomplete run ends with any such waiter,
     * it becomes the run's error.
     */
    private static final class DependenciesPendingException extends IllegalStateException {
        DependenciesPendingException() {
            super("startup_launcher_dependencies_pending");
        }
    }

    /**
     * Decision helpers for launcher dependencies. decide keeps state for one run: with
     * dependencies missing it returns WAIT once, then DEFER on each later call, and RUN whenever
     * they are ready.
     */
    static final class DependencyGate {
        static final int RUN = 0;
        static final int WAIT = 1;
        static final int DEFER = 2;

        private boolean waitClaimed;

        int decide(boolean dependenciesReady) {
            if (dependenciesReady) {
                return RUN;
            }
            if (waitClaimed) {
                return DEFER;
            }
            waitClaimed = true;
            return WAIT;
        }

        /**
         * True only for an enabled, unfinished app entry whose package is a launcher.
         */
        static boolean needsDependencies(boolean app, boolean enabled, boolean completed,
                                         boolean launcher) {
            return app && enabled && !completed && launcher;
        }

        /**
         * Example: boot 5, translation required, translationBoot 5 with ok true and provider ready
         * gives true; translationBoot 4 gives false. With translation not required, only a
         * non-negative boot and the provider matter.
         */
        static boolean ready(int boot, boolean translationRequired, int translationBoot,
                             boolean translationOk, boolean providerReady) {
            return boot >= 0
                    && providerReady
                    && (!translationRequired
                    || translationBoot == boot && translationOk);
        }

        /**
         * True when installed, the boot is known and a pending marker names this boot, and neither
         * completion nor a retry has been recorded for it.
         */
        static boolean pendingRetry(int boot, int pendingBoot, int completedBoot,
                                    int retryBoot, boolean installed) {
            return installed && boot >= 0 && pendingBoot == boot
                    && completedBoot != boot && retryBoot != boot;
        }
    }

    /**
     * Posts a runnable at once that polls every 2 seconds for up to 90 seconds. It starts the
     * service when no worker is running, the session is ready and dependencies are ready. The
     * retry marker is committed before start, so this path fires once per session; if the commit
     * fails, nothing starts and polling ends.
     */
    static void retryAfterDependenciesReady(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        SharedPreferences state = deviceState(app);
        int boot = knownBoot(app);
        String session = currentSessionOrNull(app, boot);
        if (session == null) {
            return;
        }
        synchronized (RUN_LOCK) {
            // Nothing to do when a poll is already queued for this session or no dependency retry
            // is pending.
            if ((dependencyRetryScheduled && session.equals(dependencyRetrySession))
                    || !pendingDependencyRetry(state, boot, session)) {
                return;
            }
            dependencyRetrySession = session;
            long deadline = StartupTiming.deadline(SystemClock.elapsedRealtime(), DEPENDENCIES_RETRY_MS);
            dependencyRetryScheduled = MAIN.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (RUN_LOCK) {
                        // A newer call took over this session's polling.
                        if (!session.equals(dependencyRetrySession)) {
                            return;
                        }
                        int currentBoot = knownBoot(app);
                        // Boot, session or pending state changed, so polling stops and the flag is
                        // cleared.
                        if (currentBoot != boot || !session.equals(currentSessionOrNull(app,
                                currentBoot)) || !pendingDependencyRetry(state, currentBoot, session)) {
                            dependencyRetryScheduled = false;
                            return;
                        }
                        // While a worker is running, the poll simply continues, so a retry is not
                        // started alongside it.
                        if (!RUNNING.get()
                                && StartupWakeController.readyForSession(app, session)
                                && launcherDependenciesReady(app, state, boot)) {
                            dependencyRetryScheduled = false;
                            if (state.edit()
                                    .putInt(DEPENDENCIES_RETRY_BOOT, boot)
                                    .putString(DEPENDENCIES_RETRY_SESSION, session)
                                    .putLong("startup_apps_dependencies_retry_elapsed",
                                            SystemClock.elapsedRealtime())
                                    .commit()) {
                                start(app);
                            }
                            return;
                        }
                        // Deadline passed: the flag is cleared so a later call can begin a fresh
                        // 90-second window.
                        if (StartupTiming.remaining(deadline, SystemClock.elapsedRealtime()) <= 0L) {
                            dependencyRetryScheduled = false;
                            return;
                        }
                        // Reposts this same runnable; the flag takes postDelayed's result, so a
                        // failed post lets a later call schedule again.
                        dependencyRetryScheduled = MAIN.postDelayed(this, 2_000L);
                    }
                }
            });
        }
    }

    /**
     * A fixed package plus the package of every activity that handles the home intent. If the
     * query throws, only the fixed package remains.
     */
    private static LinkedHashSet<String> launcherPackages(Context context) {
        LinkedHashSet<String> packages = new LinkedHashSet<>();
        packages.add("com.spocky.projengmenu");
        try {
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            for (ResolveInfo resolved : context.getPackageManager()
                    .queryIntentActivities(home, 0)) {
                if (resolved.activityInfo != null) {
                    packages.add(resolved.activityInfo.packageName);
                }
            }
        } catch (RuntimeException ignored) {
        }
        return packages;
    }

    /**
     * Same conditions as DependencyGate.pendingRetry, but the markers are checked through
     * sessionMarker, so a saved session key is taken into account.
     */
    private static boolean pendingDependencyRetry(SharedPreferences state, int boot,
                                                  String session) {
        return state.getBoolean("installed", false) && boot >= 0
                && sessionMarker(state, DEPENDENCIES_PENDING_SESSION,
                DEPENDENCIES_PENDING_BOOT, boot, session)
                && !sessionMarker(state, "startup_apps_completed_session",
                "startup_apps_boot", boot, session)
                && !sessionMarker(state, DEPENDENCIES_RETRY_SESSION,
                DEPENDENCIES_RETRY_BOOT, boot, session);
    }
}
