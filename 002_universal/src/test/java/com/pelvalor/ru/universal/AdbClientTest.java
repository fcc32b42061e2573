/*
 * Checks under Robolectric that KeyMaterial keeps a single key pair, and that AdbClient
 * authenticates and pushes files against AdbdStandIn. Each test opens AdbdStandIn in
 * try-with-resources, so it is closed even when an assertion fails.
 */
package com.pelvalor.ru.universal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdbClientTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void keyPairIsMadeOnceAndReadBack() throws Exception {
        KeyMaterial first = KeyMaterial.get(app);
        KeyMaterial second = KeyMaterial.get(app);
        assertEquals(first.adbPublicKey, second.adbPublicKey);
        // Encoded bytes are compared because key objects need not define equals; equal bytes show
        // that the second get read back the same pair.
        assertArrayEquals(first.privateKey.getEncoded(), second.privateKey.getEncoded());
    }

    /** An unknown key: signature refused, public key offered (pairing prompt), then signatures pass. */
    @Test
    public void unknownKeyIsOfferedOnceThenSignaturesAreAccepted() throws Exception {
        try (AdbdStandIn adbd = AdbdStandIn.start()) {
            adbd.acceptNewKeys = false;
            try {
                // With the device refusing new keys, this client must fail with an IOException,
                // and the catch checks that it offered no public key while failing.
                new AdbClient(app, null, 0L, true).shell("id");
                fail("a key the device does not hold must not connect pre-authorized only");
            } catch (IOException expected) {
                assertTrue(adbd.offeredKeys.isEmpty());
            }
            adbd.acceptNewKeys = true;
            AtomicInteger prompts = new AtomicInteger();
            AdbClient client = new AdbClient(app, prompts::incrementAndGet);
            assertEquals("", client.shell("getprop ro.product.model").trim());
            client.shell("id");
            // One prompt across two shell calls: once the key is accepted, the second call
            // connects without offering it again.
            assertEquals(1, prompts.get());
            assertEquals(1, adbd.offeredKeys.size());
            // The offered key must be the part of adbPublicKey before its first space.
            assertTrue(KeyMaterial.get(app).adbPublicKey.startsWith(adbd.offeredKeys.get(0) + " "));
            assertEquals("[getprop ro.product.model, id]", adbd.shellCommands().toString());
        }
    }

    @Test
    public void pushSendsTheWholeFileInChunks() throws Exception {
        // 70,000 bytes is more than 65,536, so the file cannot fit in one sync data chunk.
        byte[] content = new byte[70_000];
        // i * 31 cut to a byte varies along the file (i = 9 gives 279, stored as 23), so a dropped
        // or reordered chunk changes the bytes compared.
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 31);
        try (AdbdStandIn adbd = AdbdStandIn.start()) {
            new AdbClient(app, null).push("/data/local/tmp/helper.bin", content);
            assertArrayEquals(content, adbd.pushedFiles().get("/data/local/tmp/helper.bin"));
        }
    }
}
