package com.zalmevik.multiscreen.screenhelper;

import static com.server.serverlibrary.QrCodeDialogActivityTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.vt.apkinstaller.AppInstallDialog;
import com.zalmevik.baselibrary.utils.CheckAppUtil;
import com.zalmevik.multiscreen.filetransfer.FileTransferService;
import com.zalmevik.multiscreen.filetransfer.FileUtils;
import com.zalmevik.multiscreen.filetransfer.Gloable;
import com.zalmevik.multiscreen.filetransfer.PhoneClientStandIn;
import com.zalmevik.multiscreen.screenhelper.receiver.NetReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FileTransActivityTest {
    private Application app;
    /**
     * Stays null until start runs, so tearDown skips it in tests that end before then.
     */
    private ActivityController<FileTransActivity> activity;
    private ServiceController<FileTransferService> service;

    @Before
    public void setUp() throws Exception {
        app = tvOnEthernet();
        // An ephemeral port is bound and released to find a number free for the app's transfer
        // server.
        try (ServerSocket free = new ServerSocket(0)) {
            Gloable.fileTransePort = free.getLocalPort();
        }
        // Arguments are block count, free blocks and available blocks, so external storage shows
        // plenty of room unless a test registers less.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The office viewer: installed and allowed to read storage.
        PackageInfo wps = new PackageInfo();
        wps.packageName = "cn.wps.moffice_i18n_TV";
        wps.requestedPermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        wps.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(wps);
        // The app's cached package list is refreshed so it sees the viewer installed just above.
        CheckAppUtil.getInstance(app).refreshPackageInfoList();
    }

    /**
     * The app on a TV whose network is up over ethernet (TitleBarWidget reads the network's type name).
     * Unlike EntranceStart.startTv it does not wait for the app's entry list, which the app may have
     * filled before the test began.
     */
    static Application tvOnEthernet() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo ethernet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(ethernet, "mTypeName", "ETHERNET");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ethernet);
        return app;
    }

    /**
     * Must run after any storage or port setup a test makes, since the service it starts uses
     * those.
     */
    private void start() throws InterruptedException {
        // The app empties wpsfile/ 2 s after it starts, then registers its NetReceiver: let that pass.
        await(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver instanceof NetReceiver));
        // Building the activity only records the services it starts; the loop skips past other
        // recorded services to the FileTransferService intent.
        activity = Robolectric.buildActivity(FileTransActivity.class).setup();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!FileTransferService.class.getName().equals(started.getComponent().getClassName()));
        // Runs onCreate, then onStartCommand with flags 0 and start id 1, which brings the
        // transfer server up.
        service = Robolectric.buildService(FileTransferService.class, started).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        if (activity != null) {
            activity.pause().stop().destroy();
        }
    }

    /**
     * Kept across calls because each getNextStartedActivity call consumes the intent it returns.
     */
    private Intent viewer;

    /**
     * Drains every recorded activity, keeping the last VIEW intent, and reports true once one has
     * been seen.
     */
    private boolean viewerStarted() {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                viewer = i;
            }
        }
        return viewer != null;
    }

    private static String toast() {
        // Reads the text from the toast's custom view, and an empty string when no toast was
        // shown.
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toast_left_right_text)).getText().toString();
    }

    @Test
    public void documentFromAPhoneLandsIntactAndOpensInTheViewer() throws Exception {
        start();
        // Seed 7 makes the 70000 bytes repeatable; in 32768-byte frames they go as 32768, 32768
        // and 4464 bytes.
        byte[] content = new byte[70000];
        new Random(7).nextBytes(content);
        try (PhoneClientStandIn phone = new PhoneClientStandIn(Gloable.fileTransePort)) {
            // The reply to the file info must be FILEINFO_ACK, and FILE_FINISH closes the
            // transfer.
            assertEquals("FILEINFO_ACK", phone.sendFile("Pixel", "report.pdf", "pdf", content, 32768, "FILE_FINISH"));
            await(this::viewerStarted);
        }
        File received = new File(FileUtils.getFileTransferGlobalPath(app), "report.pdf");
        assertArrayEquals(content, Files.readAllBytes(received.toPath()));
        // The viewer gets a file-provider URI under wpsfile, the PDF MIME type, the viewer's
        // package and a read grant.
        assertEquals("content://com.pelvalor.ru.screenhelper.fileprovider/wpsfile/report.pdf",
                viewer.getData().toString());
        assertEquals("application/pdf", viewer.getType());
        assertEquals("cn.wps.moffice_i18n_TV", viewer.getComponent().getPackageName());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void apkFromAPhoneOpensTheInstaller() throws Exception {
        start();
        try (PhoneClientStandIn phone = new PhoneClientStandIn(Gloable.fileTransePort)) {
            assertEquals("FILEINFO_ACK", phone.sendFile("Pixel", "game.apk", "apk", new byte[2000], 2000, "FILE_FINISH"));
            await(() -> ShadowDialog.getLatestDialog() instanceof AppInstallDialog);
        }
    }

    @Test
    public void cancelFromThePhoneEndsTheSession() throws Exception {
        start();
        View phoneLine = activity.get().findViewById(R.id.filetrans_phonename);
        // The phone line's position is taken before the transfer, to check later that it has not
        // moved.
        int place = phoneLine.getTop();
        try (PhoneClientStandIn phone = new PhoneClientStandIn(Gloable.fileTransePort)) {
            // No closing command is sent, so the session is still open when the cancel arrives.
            assertEquals("FILEINFO_ACK", phone.sendFile("Pixel", "big.doc", "doc", new byte[3000], 1000, null));
            // While the file comes in, the scan and the phone's picture are gone; the phone line keeps its place.
            await(() -> activity.get().findViewById(R.id.phoneimageView).getVisibility() == View.GONE);
            assertEquals(place, phoneLine.getTop());
            // A cancel from the phone must bring up the phone-cancel toast and close the socket
            // from the app's side.
            phone.sendFrame("FILE_CANCEL".getBytes());
            await(() -> toast().equals(app.getString(R.string.filetransfer_phonecancel)));
            assertTrue(phone.closedByPeer());
        }
        assertFalse(Gloable.gFileTranseTCPServer.isFileTransConnected());
    }

    @Test
    public void unsupportedTypeIsRefused() throws Exception {
        start();
        try (PhoneClientStandIn phone = new PhoneClientStandIn(Gloable.fileTransePort)) {
            // An unsupported type is refused with an error reply whose code is empty.
            assertEquals("FILEINFO_FAIL#ERROR:", phone.sendFile("Pixel", "tool.exe", "exe", new byte[10], 10, null));
        }
    }

    @Test
    public void phoneNameInCyrillicIsShownWhole() throws Exception {
        start();
        TextView phoneLine = activity.get().findViewById(R.id.filetrans_phonename);
        try (PhoneClientStandIn phone = new PhoneClientStandIn(Gloable.fileTransePort)) {
            assertEquals("FILE_CONNECT_ACK", phone.ask("FILE_CONNECT_REQUEST#127.0.0.1:Телефон Маши"));
            await(() -> phoneLine.getText().toString().contains("Телефон Маши"));
            // The name is shown whole, with no NUL padding left in the text.
            assertEquals(-1, phoneLine.getText().toString().indexOf('\0'));
        }
    }

    @Test
    public void fileInfoWithoutAUsableSizeGetsTheProtocolError() throws Exception {
        start();
        // One info has no FILESIZE field and the other has it empty; each runs on a new
        // connection.
        for (String info : new String[]{"FILEINFO#FILETYPE:pdf#FILENAME:a.pdf",
                "FILEINFO#FILETYPE:pdf#FILESIZE:#FILENAME:a.pdf"}) {
            try (PhoneClientStandIn phone = new PhoneClientStandIn(Gloable.fileTransePort)) {
                assertEquals("FILE_CONNECT_ACK", phone.ask("FILE_CONNECT_REQUEST#127.0.0.1:Pixel"));
                // Part of the handshake; its reply is not checked.
                phone.ask("FILETYPE_SUPPORT_REQUEST");
                // Both cases get error 006 and the app then closes the connection.
                assertEquals("FILEINFO_FAIL#ERROR:006", phone.ask(info));
                assertTrue(phone.closedByPeer());
            }
        }
    }

    @Test
    public void fileThatCannotBeOpenedForWritingEndsTheSession() throws Exception {
        start();
        // A folder already holds the file's name in the transfer folder.
        assertTrue(new File(FileUtils.getFileTransferGlobalPath(app), "taken.pdf").mkdirs());
        try (PhoneClientStandIn phone = new PhoneClientStandIn(Gloable.fileTransePort)) {
            assertEquals("FILEINFO_ACK", phone.sendFile("Pixel", "taken.pdf", "pdf", new byte[100], 100, null));
            await(() -> !Gloable.gFileTranseTCPServer.isFileTransConnected());
            assertTrue(phone.closedByPeer());
        }
    }

    @Test
    public void fileLargerThanTheFreeExternalStorageIsRefused() throws Exception {
        // FileUtils writes to external storage; only 8 KiB are free there.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 2, 2);
        // The app's own files folder has plenty, so only external storage limits the transfer.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        start();
        try (PhoneClientStandIn phone = new PhoneClientStandIn(Gloable.fileTransePort)) {
            assertEquals("FILEINFO_FAIL#ERROR:004", phone.sendFile("Pixel", "a.txt", "txt", new byte[10000], 10000, null));
        }
        await(() -> toast().equals(app.getString(R.string.filetransfer_nospaceleft)));
    }

    @Test
    public void portInUseShowsTheSocketError() throws Exception {
        // Holding the port before start keeps the app's server from binding it, which must raise
        // the socket-error toast.
        try (ServerSocket taken = new ServerSocket(Gloable.fileTransePort)) {
            start();
            await(() -> toast().equals(app.getString(R.string.filetransfer_socketerror)));
        }
    }
}
