package com.pelvalor.ru.universal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.PersistableBundle;

import java.io.InputStream;
import java.util.function.BooleanSupplier;

import okhttp3.tls.HeldCertificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The update job against the update server stand-in, then the download, verification and install offer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMemoryMappedFileDataSource.class)
public class UpdateCheckTest {
    /**
     * One RSA key per class load; both the installed signature and the published APK use it, so
     * the two signatures match.
     */
    private static final HeldCertificate RELEASE = new HeldCertificate.Builder().rsa2048().commonName("release").build();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void jobFindsANewerBuildThatIsDownloadedVerifiedAndOfferedThroughTheProvider() throws Exception {
        try (UpdateServerStandIn server = UpdateServerStandIn.start()) {
            installed(10, RELEASE);
            byte[] apk = server.publish(11, "1.1", RELEASE);
            UpdateCheckScheduler.schedule(app);
            // schedule() leaves two pending jobs in the scheduler.
            assertEquals(2, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
            runJob();
            // The job found build 11 and cached its version code.
            assertEquals(11L, AppUpdateManager.cachedState(app).versionCode);

            // Allows package installs and registers an installer activity for ACTION_VIEW on the
            // provider URI, so the install intent resolves.
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            Intent view = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(UpdateFileProvider.uriForVerifiedApk(), "application/vnd.android.package-archive");
            ResolveInfo installer = new ResolveInfo();
            installer.activityInfo = new ActivityInfo();
            installer.activityInfo.packageName = "com.android.packageinstaller";
            installer.activityInfo.name = "com.android.packageinstaller.InstallStart";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, installer);
            Activity activity = Robolectric.setupActivity(Activity.class);
            AppUpdateManager.openAvailableUpdate(activity);
            // Confirming the offer starts the download and verification off the main thread, so
            // the test polls for the started activity.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent started = shadowOf(activity).getNextStartedActivity();
            // The installer gets the provider URI with a read grant, and reading through it
            // returns exactly the published bytes.
            assertEquals(view.getData(), started.getData());
            assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            try (InputStream in = app.getContentResolver().openInputStream(started.getData())) {
                assertArrayEquals(apk, in.readAllBytes());
            }
        }
    }

    @Test
    public void aBuildThatIsNotNewerIsNotOfferedAndADifferentlySignedOneIsRefused() throws Exception {
        try (UpdateServerStandIn server = UpdateServerStandIn.start()) {
            installed(10, RELEASE);
            // Publishing the same version 10 means the job finds nothing newer, although it still
            // fetched the manifest.
            server.publish(10, "1.0", RELEASE);
            runJob();
            assertFalse(AppUpdateManager.cachedState(app).available);
            assertTrue(server.requests.contains("GET /updates/manifest.json"));

            // Build 11 is signed with a different key. Confirming its offer downloads the APK,
            // then shows the signature-mismatch message and leaves no update file behind.
            server.publish(11, "1.1", new HeldCertificate.Builder().rsa2048().commonName("other").build());
            Activity activity = Robolectric.setupActivity(Activity.class);
            AppUpdateManager.openAvailableUpdate(activity);
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits past the progress dialog to the next plain dialog, which carries the result
            // message.
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != offer
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            assertEquals("Подпись обновления не совпадает с установленным приложением.",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertTrue(server.requests.contains("GET /updates/PELVALOR_Nova-11.apk"));
            assertFalse(AppUpdateManager.updateFile(app).exists());
        }
    }

    private void installed(long versionCode, HeldCertificate signer) throws Exception {
        // Edits the installed package info in place, setting both the version code and the signing
        // certificate the update is compared against.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.setLongVersionCode(versionCode);
        info.signatures = new Signature[] {new Signature(signer.certificate().getEncoded())};
    }

    private static void runJob() throws Exception {
        UpdateCheckJobService job = Robolectric.setupService(UpdateCheckJobService.class);
        // Job id 3502 is passed in directly. true means the work continues asynchronously, so the
        // test waits for the job to finish and checks that it asked for no reschedule.
        assertTrue(job.onStartJob(new JobParameters(null, null, 3502, new PersistableBundle(), new Bundle(),
                null, 0, false, false, false, null, null, null)));
        await(() -> shadowOf(job).getIsJobFinished());
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // 30 seconds in nanoseconds, checked between 20 ms sleeps.
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            Thread.sleep(20L);
            ShadowLooper.idleMainLooper();
        }
    }
}
