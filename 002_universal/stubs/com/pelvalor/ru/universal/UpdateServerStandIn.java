/*
 * Serves an update manifest and one APK over HTTPS so tests can drive the app's update check
 * against known builds. The constructor binds through StandInTls and routes every path to handle.
 * Until publish runs, every request is answered with 404. publish builds an APK with aapt, signs
 * it with apksig, hashes it, and only then swaps the fields that handle reads.
 */
package com.pelvalor.ru.universal;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.android.apksig.ApkSigner;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;

/**
 * Stand-in for the project's update server (https://updates.example), for tests only. It listens on
 * 127.0.0.2:443 (hosts.txt maps updates.example there) and serves GET /updates/manifest.json and
 * the APK that manifest names. Both are made from what a test publishes: publish() compiles an
 * AndroidManifest for com.pelvalor.ru.universal with the given version (aapt, as the build uses),
 * signs the APK with the given key (APK Signature Scheme v1+v2, apksig) and describes it in the
 * manifest with its real size and SHA-256.
 */
public final class UpdateServerStandIn implements Closeable {
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    private final HttpsServer server;
    /**
     * Written by publish on the test thread and read by handler threads from the server's pool;
     * volatile makes each new value visible to them.
     */
    private volatile String manifest;
    private volatile String apkPath = "";
    private volatile byte[] apk;
    /** "GET /path" of every request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /**
     * StandInTls.listen may block for up to three minutes while another test JVM still holds port
     * 443 on this address.
     */
    private UpdateServerStandIn() throws IOException {
        server = StandInTls.listen("127.0.0.2", "updates.example");
        // The root context catches every path, so unknown paths still reach handle and get a 404.
        server.createContext("/", this::handle);
        server.start();
    }

    public static UpdateServerStandIn start() throws IOException {
        return new UpdateServerStandIn();
    }

    /** Builds, signs and publishes a build; returns the APK's bytes. */
    public byte[] publish(long versionCode, String versionName, HeldCertificate signer) throws Exception {
        // Each publish gets a fresh temporary directory, so earlier builds are never overwritten.
        Path dir = Files.createTempDirectory("update-stand-in");
        Path xml = dir.resolve("AndroidManifest.xml");
        Files.write(xml, ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.pelvalor.ru.universal\">"
                + "<uses-sdk android:minSdkVersion=\"24\" android:targetSdkVersion=\"33\" />"
                + "<application android:label=\"PELVALOR Nova\" /></manifest>").getBytes(StandardCharsets.UTF_8));
        File unsigned = dir.resolve("unsigned.apk").toFile();
        // -I supplies the framework resources that the android: attributes compile against, and
        // the version flags set the APK's version code and name.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", xml.toString(), "-I", FRAMEWORK,
                "--version-code", String.valueOf(versionCode), "--version-name", versionName,
                "-F", unsigned.getPath()).redirectErrorStream(true).start();
        // The output is drained before waitFor so aapt cannot stall on a full pipe, and the merged
        // stderr ends up in the error message.
        String output = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (aapt.waitFor() != 0) throw new IOException("aapt: " + output);
        File signed = dir.resolve("signed.apk").toFile();
        ApkSigner.SignerConfig config = new ApkSigner.SignerConfig.Builder("update",
                signer.keyPair().getPrivate(), Collections.singletonList(signer.certificate())).build();
        new ApkSigner.Builder(Collections.singletonList(config)).setInputApk(unsigned)
                .setOutputApk(signed).setMinSdkVersion(24).build().sign();
        byte[] bytes = Files.readAllBytes(signed.toPath());
        StringBuilder sha = new StringBuilder();
        // Each byte is masked to 0–255 and printed as two lowercase hex digits, so -1 becomes "ff"
        // and the 32-byte digest becomes 64 characters.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) sha.append(String.format(Locale.US, "%02x", b & 0xff));
        // For example, versionCode 7 gives "/updates/PELVALOR_Nova-7.apk", and the manifest
        // carries that path as apkUrl.
        String path = "/updates/PELVALOR_Nova-" + versionCode + ".apk";
        JSONObject json = new JSONObject()
                .put("versionCode", versionCode)
                .put("versionName", versionName)
                .put("channel", "stable")
                .put("notes", "")
                .put("apkUrl", path)
                .put("size", bytes.length)
                .put("sha256", sha.toString())
                .put("packageName", "com.pelvalor.ru.universal");
        // The APK and its path are set before the manifest, so a client that reads the new
        // manifest already finds its APK served. A later publish replaces both, and the old APK
        // path then returns 404.
        apk = bytes;
        apkPath = path;
        manifest = json.toString();
        return bytes;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The request is recorded before the method is checked, so non-GET requests and unknown
        // paths appear in the list too.
        requests.add(exchange.getRequestMethod() + " " + path);
        byte[] body = null;
        String type = "application/json";
        if ("GET".equals(exchange.getRequestMethod())) {
            if ("/updates/manifest.json".equals(path) && manifest != null) {
                body = manifest.getBytes(StandardCharsets.UTF_8);
            } else if (path.equals(apkPath)) {
                body = apk;
                type = "application/vnd.android.package-archive";
            }
        }
        if (body == null) {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }
}
