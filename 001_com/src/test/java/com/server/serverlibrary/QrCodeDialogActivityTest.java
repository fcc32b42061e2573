/*
 * Drives the QR-code screen end to end. With the DLNA status set, the activity is built, its QR
 * bitmap is decoded with ZXing and compared to the device address on port 10645, and the HTTP
 * server must serve the bundled web/index.html. A WebSocket client then sends a check message and
 * reads a code from the reply. A local close broadcast finishes the activity, after which neither
 * server port may accept connections. Because the screen does its work on other threads, every
 * wait goes through await, which idles the main looper between polls.
 */
package com.server.serverlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ms.ucast.ucastapp.OperationService;
import com.server.serverlibrary.util.NetUtils;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = QrCodeDialogActivityTest.SleepingClock.class)
public class QrCodeDialogActivityTest {

    /** AiDiagnoseConnector polls with SystemClock.sleep off the main thread: there it really waits. */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class SleepingClock extends ShadowPausedSystemClock {
        /**
         * Code on the main looper thread advances the paused clock as before, so it does not block
         * the looper the test idles; any other thread is blocked for real with Thread.sleep.
         */
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets the calling thread still see the interruption
                // after the sleep ends early.
                Thread.currentThread().interrupt();
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void castAppRuns() {
        // Each test ends with the DLNA status back at 0, so a status set by one test does not
        // carry into the next through the static setter.
        OperationService.setStatus(AiDiagnoseConnector.VALUE_STATUS_PROTOCOL_DLNA, 0);
    }

    @Test
    public void showsTheAddressServesThePageAnswersTheCheckAndClosesWithItsServers() throws Exception {
        OperationService.bind(app);
        // Binding and the status are set before buildActivity, so they are already in place when
        // setup runs the activity through onCreate, onStart and onResume.
        OperationService.setStatus(AiDiagnoseConnector.VALUE_STATUS_PROTOCOL_DLNA, 3);
        ActivityController<QrCodeDialogActivity> controller = Robolectric.buildActivity(
                QrCodeDialogActivity.class, new Intent("com.server.serverlibrary.ACTION_SERVER_DIALOG")).setup();
        QrCodeDialogActivity activity = controller.get();

        ImageView qr = activity.findViewById(R.id.ivQr);
        // The QR image arrives asynchronously, so the test waits until the ImageView holds a
        // BitmapDrawable.
        await(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Pixels are copied as ARGB ints with a stride equal to the width, which is the layout
        // RGBLuminanceSource takes; HybridBinarizer then turns them into the binary image the
        // reader decodes.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("http://" + NetUtils.getIPString() + ":10645", text);

        // Both servers start off the main thread, so the test waits until a connection to each
        // port succeeds before it uses them.
        await(() -> listening(QrCodeDialogActivity.WEB_SERVER_PORT) && listening(QrCodeDialogActivity.WEB_SOCKET_PORT));
        HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:10645/").openConnection();
        assertEquals(200, get.getResponseCode());
        // Both sides are trimmed, so leading or trailing whitespace does not make the page
        // comparison fail.
        assertEquals(read(app.getAssets().open("web/index.html")).trim(), read(get.getInputStream()).trim());

        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        WebSocketClient phone = new WebSocketClient(new URI("ws://127.0.0.1:10646")) {
            // The check is sent as soon as the handshake completes; replies arrive on the client's
            // own thread and are handed over through the blocking queue.
            @Override public void onOpen(ServerHandshake handshake) { send("{\"sender\":\"phone\",\"method\":\"check\"}"); }
            @Override public void onMessage(String message) { replies.add(message); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        assertTrue(phone.connectBlocking());
        await(() -> !replies.isEmpty());
        // Only the first reply is read, and its code field must be 1002.
        assertEquals(1002, JsonParser.parseString(replies.peek()).getAsJsonObject().get("code").getAsInt());
        phone.closeBlocking();

        // LocalBroadcastManager delivers on the main looper, which is why the looper is idled
        // before isFinishing is checked.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_CLOSE_ACTIVITY"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The lifecycle is run through to destroy; the final wait fails with a timeout if either
        // port still accepts connections after that.
        controller.pause().stop().destroy();
        await(() -> !listening(QrCodeDialogActivity.WEB_SERVER_PORT) && !listening(QrCodeDialogActivity.WEB_SOCKET_PORT));
    }

    /**
     * A port counts as listening when a TCP connect to loopback succeeds; any exception, such as a
     * refused connection, yields false, and the socket is closed at once.
     */
    private static boolean listening(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String read(InputStream in) {
        // The \A delimiter matches only at the start of the input, so one next() returns the whole
        // stream; an empty stream yields "".
        try (Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    /** Runs the main looper until the condition holds (the screen's work runs on IO threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Each call gets 30 seconds; a condition that turns true after 100 polls ends after at
        // least 2 s, because every pass sleeps 20 ms.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, so the loop ends here on timeout.
                fail("timed out");
            }
            // Each pass runs the posted main-thread work, so results handed back from background
            // threads reach the views.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
