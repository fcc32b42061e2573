/*
 * Exercises the APK install dialog from the file on disk through to the install result. apk copies
 * a bundled APK from the test resources into the app's files directory, optionally cut short so
 * that it cannot be parsed, and open shows the dialog for that path. The tests click through
 * confirm and install, run the install service by hand, and feed the install receiver a status the
 * way the platform would, then check the listener events and the dialog texts. setUp makes
 * AsyncTask run inline and resets the manager singleton; tearDown unregisters the listener and
 * dismisses the dialog.
 */
package com.vt.apkinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.installer.listener.IUpdateListener;
import com.zalmevik.installer.manager.InstallManager;
import com.zalmevik.installer.service.InstallReceiver;
import com.zalmevik.installer.service.InstallService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A file from the phone that is an APK, as FileTransActivity hands it to ApkInstaller. */
@RunWith(RobolectricTestRunner.class)
public class ApkInstallerTest {
    private Application app;
    private AppInstallDialog dialog;
    /**
     * Each result callback appends one string, so the order and number of results show up as a
     * list; progress calls are ignored.
     */
    private final List<String> events = new ArrayList<>();
    private final IUpdateListener listener = new IUpdateListener() {
        @Override public void onUpdateSuccess(String pkg) { events.add("ok " + pkg); }
        @Override public void onUpdateFailed(String pkg, int error) { events.add("fail " + error); }
        @Override public void onProgress(String pkg, float progress) { }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // With Runnable::run as the executor, AsyncTask work runs on the calling thread, so it has
        // finished by the time idle is called.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The singleton outlives earlier tests' Application: let it take this one.
        Field context = InstallManager.class.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(InstallManager.getInstance(null), null);
        InstallManager.getInstance(app).registerUpdateLisener(listener);
    }

    @After
    public void tearDown() {
        InstallManager.getInstance(app).unregisterUpdateLisener(listener);
        // dialog is still null when a test never opened one.
        if (dialog != null) dialog.dismiss();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File apk(String name, boolean broken) throws Exception {
        // Every call writes the same received.apk, overwriting the file an earlier test left.
        File file = new File(app.getFilesDir(), "received.apk");
        try (InputStream in = getClass().getResourceAsStream("/installer/" + name);
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] data = in.readAllBytes();
            // A broken file keeps only the first third of the bytes, for example 3000 of 9000, so
            // the archive ends early.
            out.write(data, 0, broken ? data.length / 3 : data.length);
        }
        return file;
    }

    private void open(File file) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme and the path are set on the shared installer before install shows its dialog;
        // idle then runs the main-thread work the dialog posted.
        dialog = ApkInstaller.getInstance().setTheme(Utils.THEME_ID_GREEN).setUri(file.getPath()).install(activity);
        idle();
    }

    private String text(int id) {
        // Views are looked up in the dialog, not in the activity that hosts it.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmedApkIsInstalledThroughASessionAndReportedByTheReceiver() throws Exception {
        open(apk("tiny.apk", false));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_confirm).getVisibility());
        assertEquals("Tiny App", text(R.id.app_name));
        assertEquals("Новая версия: 1.2", text(R.id.new_version));

        dialog.findViewById(R.id.start_install).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_install).getVisibility());
        // Started-service intents come back in the order they were started; services started
        // during app start-up come first and are skipped.
        Intent start = shadowOf(app).getNextStartedService();
        while (!InstallService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService(); // past the services the app's start-up starts
        }
        // Robolectric does not run started services by itself, so the test creates InstallService
        // with that intent and calls onStartCommand with start id 1.
        InstallService service = Robolectric.buildService(InstallService.class, start).create().startCommand(0, 1).get();
        // The service works off the main thread; the loop waits up to 200 × 50 ms = 10 s for it to
        // call stopSelf.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(50);
        idle();

        // The platform's installer answers the committed session through its status receiver.
        PackageInstaller.SessionInfo session = app.getPackageManager().getPackageInstaller().getAllSessions().get(0);
        Intent status = new Intent()
                .putExtra(PackageInstaller.EXTRA_SESSION_ID, session.getSessionId())
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                .putExtra("android.content.pm.extra.LEGACY_STATUS", 1);
        // FLAG_NO_CREATE returns only a PendingIntent the install code already made for this
        // action and receiver, or null if there is none; send fills the status extras into it.
        PendingIntent.getBroadcast(app, 0, new Intent("com.zalmevik.install_complete", null, app, InstallReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE).send(app, 0, status);
        idle();
        // Exactly one success event arrives, carrying the package name read from the APK.
        assertEquals("[ok org.example.tinyapp]", events.toString());
        assertEquals("Tiny App установлено", text(R.id.install_text));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void nameOnTwoLinesKeepsTheVersionLineBelowIt() throws Exception {
        open(apk("long-name.apk", false));
        TextView name = (TextView) dialog.findViewById(R.id.app_name);
        TextView version = (TextView) dialog.findViewById(R.id.new_version);
        // both show all their text, the version line under the name
        assertEquals(name.getLayout().getHeight(), name.getHeight());
        assertEquals(version.getLayout().getHeight(), version.getHeight());
        assertTrue(version.getTop() >= name.getBottom());
        assertEquals(2, name.getLineCount());
    }

    @Test
    public void legacyFailureCodeIsExplainedByItsPublicStatus() throws Exception {
        open(apk("tiny.apk", false));
        dialog.findViewById(R.id.start_install).performClick();
        // This broadcast goes straight to InstallReceiver with no session, carrying only a package
        // name and a legacy status of -4.
        app.sendBroadcast(new Intent("com.zalmevik.install_complete", null, app, InstallReceiver.class)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, "org.example.tinyapp")
                .putExtra("android.content.pm.extra.LEGACY_STATUS", -4));
        idle();
        // The failure event carries the legacy code unchanged.
        assertEquals("[fail -4]", events.toString());
        assertEquals("Недостаточно места", text(R.id.install_fail_detail));
    }

    @Test
    public void brokenFileShowsTheParseErrorScreen() throws Exception {
        open(apk("tiny.apk", true));
        // A truncated file switches the dialog to the parse-error layout, and the confirm layout
        // is not shown.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_parse_error).getVisibility());
        assertTrue(dialog.findViewById(R.id.layout_confirm).getVisibility() != View.VISIBLE);
    }
}
