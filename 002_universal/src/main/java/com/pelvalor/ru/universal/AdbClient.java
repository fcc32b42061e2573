package com.pelvalor.ru.universal;

import android.content.Context;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;

final class AdbClient {
    /**
     * Command words of the packet header; each is sent together with its bitwise complement in the
     * magic field, which readPacket checks.
     */
    private static final int A_CNXN = 0x4e584e43;
    private static final int A_AUTH = 0x48545541;
    private static final int A_OPEN = 0x4e45504f;
    private static final int A_OKAY = 0x59414b4f;
    private static final int A_CLSE = 0x45534c43;
    private static final int A_WRTE = 0x45545257;
    /**
     * Static and fair, so callers from every AdbClient instance queue in arrival order; it is held
     * from before openSession until the operation's outer finally.
     */
    private static final ReentrantLock TRANSPORT_LOCK = new ReentrantLock(true);

    private final Context context;
    /**
     * Absolute elapsedRealtime deadline shared by every call on this instance; Long.MAX_VALUE
     * means no overall limit.
     */
    private final long overallDeadlineMs;
    /**
     * When true, the handshake fails instead of offering the public key once the signed token is
     * rejected.
     */
    private final boolean preAuthorizedOnly;
    private final PairingListener pairingListener;

    AdbClient(Context context, PairingListener pairingListener) { this(context, pairingListener, 0L, false); }

    AdbClient(Context context, PairingListener pairingListener, long overallTimeoutMs) { this(context, pairingListener, overallTimeoutMs, false); }

    AdbClient(Context context, PairingListener pairingListener, long overallTimeoutMs, boolean preAuthorizedOnly) {
        this.context = context.getApplicationContext();
        this.pairingListener = pairingListener;
        // Fixed once here, so the overall budget runs from construction, not from the first call;
        // for example, 30_000 at elapsed 1_000 gives 31_000, while 0 or less gives Long.MAX_VALUE.
        this.overallDeadlineMs = overallTimeoutMs > 0L ? deadlineAfter(overallTimeoutMs) : Long.MAX_VALUE;
        this.preAuthorizedOnly = preAuthorizedOnly;
    }

    String shell(String command) throws Exception { return shell(command, 120_000); }

    /**
     * Floors the window at two seconds, so 500 becomes 2_000.
     */
    String shellQuick(String command, int inactivityTimeoutMs) throws Exception { return shell(command, Math.max(2_000, inactivityTimeoutMs)); }

    private String shell(String command, int inactivityTimeoutMs) throws Exception {
        // The window becomes one absolute deadline covering the lock wait, connecting and every
        // read, and incoming data does not extend it.
        long deadline = Math.min(overallDeadlineMs, deadlineAfter(Math.max(1, inactivityTimeoutMs)));
        // Taken outside the try: if acquiring times out nothing is held, so the unlock in finally
        // must not run for it.
        acquireTransport(deadline);
        try {
            // The command is appended to the service name unchanged, with no quoting.
            Session session = openSession("shell:" + command, deadline);
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // Packets other than WRTE and CLSE, such as OKAY, are skipped; the loop ends only
                // on CLSE or when a read throws at the deadline or end of stream.
                for (;;) {
                    Packet packet = session.readPacket();
                    if (packet.command == A_WRTE) {
                        output.write(packet.data, 0, packet.data.length);
                        // Each WRTE is answered with OKAY before the daemon sends more.
                        session.acknowledge(packet);
                    } else if (packet.command == A_CLSE) {
                        // Echoes CLSE to finish the stream, then decodes all bytes at once, so
                        // multibyte UTF-8 characters split across packets stay whole.
                        session.closeChannel();
                        return new String(output.toByteArray(), StandardCharsets.UTF_8);
                    }
                }
            } finally {
                session.closeSocket();
            }
        } finally {
            TRANSPORT_LOCK.unlock();
        }
    }

    /**
     * Sends the whole in-memory file with mode 0644, each sync request waiting for the daemon's
     * OKAY before the next is written.
     */
    void push(String remotePath, byte[] content) throws Exception {
        long deadline = Math.min(overallDeadlineMs, deadlineAfter(120_000L));
        acquireTransport(deadline);
        try {
            Session session = openSession("sync:", deadline);
            try {
                session.sendWithAck(syncPacket("SEND", (remotePath + ",0644").getBytes(StandardCharsets.UTF_8)));

                // Leaves 8 bytes for the DATA id and length, clamped to between 1 KiB and 32 KiB:
                // a maxData of 1_048_576 gives 32_768, the default 4096 gives 4088.
                int chunkSize = Math.max(1024, Math.min(32 * 1024, session.maxData - 8));
                // Empty content sends no DATA request, only SEND and DONE.
                for (int offset = 0; offset < content.length; offset += chunkSize) {
                    int length = Math.min(chunkSize, content.length - offset);
                    byte[] chunk = new byte[length];
                    System.arraycopy(content, offset, chunk, 0, length);
                    session.sendWithAck(syncPacket("DATA", chunk));
                }
                // DONE carries the current time in whole seconds as the file's modification time.
                session.sendWithAck(syncNumber("DONE", (int) (System.currentTimeMillis() / 1000L)));

                ByteArrayOutputStream response = new ByteArrayOutputStream();
                // Collects at least the four-byte status id; a CLSE before that leaves fewer
                // bytes, an empty status and so a failure.
                while (response.size() < 4) {
                    Packet packet = session.readPacket();
                    if (packet.command == A_WRTE) {
                        response.write(packet.data, 0, packet.data.length);
                        session.acknowledge(packet);
                    } else if (packet.command == A_CLSE) {
                        break;
                    }
                }
                byte[] bytes = response.toByteArray();
                String status = bytes.length >= 4 ? new String(bytes, 0, 4, StandardCharsets.US_ASCII) : "";
                if (!"OKAY".equals(status)) {
                    // Bytes after offset 8, past the id and a four-byte length, are taken as the
                    // error text; with 8 bytes or fewer the status itself is reported.
                    String detail = bytes.length > 8 ? new String(bytes, 8, bytes.length - 8, StandardCharsets.UTF_8) : status;
                    throw new IOException("ADB push failed: " + detail);
                }
                session.closeChannel();
            } finally {
                session.closeSocket();
            }
        } finally {
            TRANSPORT_LOCK.unlock();
        }
    }


    /**
     * Up to three tries, retrying only handshake I/O failures wrapped as
     * RetryableSessionException; a refused service or other errors propagate at once. The pauses
     * are 250 ms then 500 ms, trimmed to the deadline.
     */
    private Session openSession(String destination, long deadline) throws Exception {
        IOException last = null;
        for (int attempt = 0; attempt < 3; attempt++) {
            ensureTimeRemaining(deadline);
            try {
                return new Session(destination, deadline);
            } catch (RetryableSessionException exception) {
                last = exception;
                if (attempt < 2) sleepWithinDeadline(250L * (attempt + 1), deadline);
            }
        }
        throw last == null ? new IOException("ADB session unavailable") : last;
    }

    private static void acquireTransport(long deadline) throws IOException {
        int timeout = remainingMillis(deadline);
        if (timeout <= 0) throw new SocketTimeoutException("ADB transport queue deadline exceeded");
        try {
            // The timed tryLock respects the lock's fairness, so waiters are served in order.
            if (!TRANSPORT_LOCK.tryLock(timeout, TimeUnit.MILLISECONDS)) {
                throw new SocketTimeoutException("ADB transport queue deadline exceeded");
            }
        } catch (InterruptedException exception) {
            // Restores the interrupt flag so callers can still see it, and reports it as an
            // IOException subtype.
            Thread.currentThread().interrupt();
            InterruptedIOException io = new InterruptedIOException("ADB transport queue interrupted");
            io.initCause(exception);
            throw io;
        }
    }

    /**
     * Up to 12 connects with 750 ms pauses, each limited to 1.5 s or the time left; the port is
     * looked up again on every try, so one set meanwhile is picked up.
     */
    private Socket connectLocalAdb(long deadline) throws IOException {
        IOException last = null;
        for (int attempt = 0; attempt < 12; attempt++) {
            int remaining = remainingMillis(deadline);
            // The last connect failure is attached as the cause of the timeout.
            if (remaining <= 0) throw timeout("ADB connect deadline exceeded", last);
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress("127.0.0.1", findAdbPort()), Math.max(1, Math.min(1_500, remaining)));
                return socket;
            } catch (IOException exception) {
                try { socket.close(); } catch (Exception ignored) {}
                last = exception;
                if (attempt < 11) sleepWithinDeadline(750L, deadline);
            }
        }
        throw new IOException("Локальный ADB не запущен. Включите беспроводную отладку и повторите установку.", last);
    }

    /**
     * Prefers the live property, then the persisted one, then 5555.
     */
    private int findAdbPort() {
        int port = readPortProperty("service.adb.tcp.port");
        if (port <= 0) port = readPortProperty("persist.adb.tcp.port");
        return port > 0 ? port : 5555;
    }

    /**
     * Runs getprop and parses its first output line; no output, non-numeric text or a value
     * outside 1..65535 all give -1.
     */
    private int readPortProperty(String name) {
        Process process = null;
        try {
            process = new ProcessBuilder("/system/bin/getprop", name).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String value = reader.readLine();
            reader.close();
            int port = Integer.parseInt(value == null ? "" : value.trim());
            return port > 0 && port < 65_536 ? port : -1;
        } catch (Exception ignored) {
            return -1;
        } finally {
            if (process != null) process.destroy();
        }
    }

    private static long deadlineAfter(long timeoutMs) {
        long now = SystemClock.elapsedRealtime();
        long timeout = Math.max(1L, timeoutMs);
        // Clamps instead of wrapping: a huge timeoutMs would overflow the sum into a negative
        // deadline; zero or negative timeouts count as 1 ms.
        return timeout >= Long.MAX_VALUE - now ? Long.MAX_VALUE : now + timeout;
    }

    /**
     * Narrows to int for the socket and lock APIs; a Long.MAX_VALUE deadline gives
     * Integer.MAX_VALUE, about 24.8 days.
     */
    private static int remainingMillis(long deadline) {
        long remaining = deadline - SystemClock.elapsedRealtime();
        if (remaining <= 0) return 0;
        return (int) Math.min(Integer.MAX_VALUE, remaining);
    }

    private static void ensureTimeRemaining(long deadline) throws SocketTimeoutException {
        if (remainingMillis(deadline) <= 0) throw new SocketTimeoutException("ADB operation deadline exceeded");
    }

    private static void applyReadDeadline(Socket socket, long deadline) throws IOException {
        int remaining = remainingMillis(deadline);
        // Zero must throw here, because setSoTimeout(0) would mean waiting forever.
        if (remaining <= 0) throw new SocketTimeoutException("ADB operation deadline exceeded");
        socket.setSoTimeout(remaining);
    }

    private static void sleepWithinDeadline(long requestedMs, long deadline) throws SocketTimeoutException {
        int remaining = remainingMillis(deadline);
        if (remaining <= 0) throw new SocketTimeoutException("ADB operation deadline exceeded");
        SystemClock.sleep(Math.min(requestedMs, remaining));
        // Rechecks after sleeping, so a sleep cut short by the deadline fails at once instead of
        // starting another attempt.
        ensureTimeRemaining(deadline);
    }

    private static SocketTimeoutException timeout(String message, Throwable cause) {
        SocketTimeoutException exception = new SocketTimeoutException(message);
        if (cause != null) exception.initCause(cause);
        return exception;
    }

    /**
     * Prepends a fixed byte prefix to the token and applies the private key with PKCS#1 v1.5
     * padding; the token itself is not hashed again.
     */
    private static byte[] signToken(PrivateKey key, byte[] token) throws Exception {
        byte[] prefix = new byte[] {
                (byte) 0x30, (byte) 0x21, (byte) 0x30, (byte) 0x09,
                (byte) 0x06, (byte) 0x05, (byte) 0x2b, (byte) 0x0e,
                (byte) 0x03, (byte) 0x02, (byte) 0x1a, (byte) 0x05,
                (byte) 0x00, (byte) 0x04, (byte) 0x14
        };
        byte[] digest = new byte[prefix.length + token.length];
        System.arraycopy(prefix, 0, digest, 0, prefix.length);
        System.arraycopy(token, 0, digest, prefix.length, token.length);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(digest);
    }

    /**
     * A sync request: four-character ASCII id, little-endian payload length, then the payload.
     */
    private static byte[] syncPacket(String id, byte[] data) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(id.getBytes(StandardCharsets.US_ASCII));
        writeLittleEndian(stream, data.length);
        stream.write(data);
        return stream.toByteArray();
    }

    /**
     * Same framing, but the length slot holds a plain number and no payload follows.
     */
    private static byte[] syncNumber(String id, int value) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(id.getBytes(StandardCharsets.US_ASCII));
        writeLittleEndian(stream, value);
        return stream.toByteArray();
    }

    /**
     * Lowest byte first: 0x12345678 is written as 78 56 34 12.
     */
    private static void writeLittleEndian(OutputStream stream, int value) throws IOException {
        stream.write(value & 0xff);
        stream.write((value >>> 8) & 0xff);
        stream.write((value >>> 16) & 0xff);
        stream.write((value >>> 24) & 0xff);
    }

    /**
     * 24-byte header, then the payload; the checksum is the unsigned byte sum, so {0x01, 0xFF}
     * gives 256. Flushing makes the daemon see the packet at once.
     */
    private static void writePacket(OutputStream output, int command, int arg0, int arg1, byte[] data) throws IOException {
        int checksum = 0;
        for (byte value : data) checksum += value & 0xff;
        writeLittleEndian(output, command);
        writeLittleEndian(output, arg0);
        writeLittleEndian(output, arg1);
        writeLittleEndian(output, data.length);
        writeLittleEndian(output, checksum);
        writeLittleEndian(output, ~command);
        output.write(data);
        output.flush();
    }

    private static Packet readPacket(InputStream input) throws IOException {
        int command = readLittleEndian(input);
        int arg0 = readLittleEndian(input);
        int arg1 = readLittleEndian(input);
        int length = readLittleEndian(input);
        int checksum = readLittleEndian(input);
        int magic = readLittleEndian(input);
        // The magic and length are checked before allocating, so a corrupt header cannot request a
        // buffer above 2 MiB.
        if (magic != ~command || length < 0 || length > 2 * 1024 * 1024) throw new IOException("Invalid ADB packet");
        byte[] data = new byte[length];
        readFully(input, data);
        int actual = 0;
        for (byte value : data) actual += value & 0xff;
        if (actual != checksum) throw new IOException("ADB checksum mismatch");
        return new Packet(command, arg0, arg1, data);
    }

    private static int readLittleEndian(InputStream input) throws IOException {
        int first = input.read();
        int second = input.read();
        int third = input.read();
        int fourth = input.read();
        // Any -1 makes the OR negative, so end of stream anywhere in the word throws EOFException.
        if ((first | second | third | fourth) < 0) throw new EOFException();
        return first | (second << 8) | (third << 16) | (fourth << 24);
    }

    private static void readFully(InputStream input, byte[] output) throws IOException {
        int offset = 0;
        while (offset < output.length) {
            // read may return fewer bytes than asked, hence the loop.
            int read = input.read(output, offset, output.length - offset);
            if (read < 0) throw new EOFException();
            offset += read;
        }
    }

    /**
     * Decoded header fields and payload; length and checksum are dropped since readPacket has
     * already verified them.
     */
    private static final class Packet {
        final int command;
        final int arg0;
        final int arg1;
        final byte[] data;

        Packet(int command, int arg0, int arg1, byte[] data) {
            this.command = command;
            this.arg0 = arg0;
            this.arg1 = arg1;
            this.data = data;
        }
    }

    /**
     * One socket carrying one stream: the constructor connects, authenticates and opens the
     * destination, and the operation that built it closes it.
     */
    private final class Session {
        final long deadlineMs;
        final Socket socket;
        final InputStream input;
        final OutputStream output;
        /**
         * Only one stream runs per connection, so a fixed local id suffices.
         */
        final int localId = 1;
        /**
         * Set from the daemon's OKAY to OPEN and refreshed from each acknowledged WRTE.
         */
        int remoteId;
        /**
         * The daemon's maximum payload from its CNXN reply, never below 4096.
         */
        int maxData = 4096;

        Session(String destination, long deadline) throws Exception {
            this.deadlineMs = deadline;
            this.socket = connectLocalAdb(deadline);
            try {
                // I/O failures during the handshake may be retried by openSession.
                try {
                    applyReadDeadline(socket, deadline);
                    input = socket.getInputStream();
                    output = socket.getOutputStream();
                    KeyMaterial keys = KeyMaterial.get(context);

                    // Announces a 1 MiB maximum payload and the host banner string.
                    writePacket(output, A_CNXN, 0x01000000, 1024 * 1024, "host::pelvalor-ru-universal\0".getBytes(StandardCharsets.UTF_8));
                    applyReadDeadline(socket, deadline);
                    Packet packet = AdbClient.readPacket(input);
                    // The daemon's token is signed with the app key; a second AUTH in reply means
                    // the signature was not accepted, which leads to offering the public key text.
                    if (packet.command == A_AUTH) {
                        writePacket(output, A_AUTH, 2, 0, signToken(keys.privateKey, packet.data));
                        applyReadDeadline(socket, deadline);
                        packet = AdbClient.readPacket(input);
                        if (packet.command == A_AUTH) {
                            if (preAuthorizedOnly) {
                                throw new IOException("ADB key is not already authorized");
                            }
                            if (pairingListener != null) {
                                // Runs on the calling thread while TRANSPORT_LOCK is still held.
                                pairingListener.onPairingRequested();
                            }
                            writePacket(output, A_AUTH, 3, 0,
                                    (keys.adbPublicKey + "\0").getBytes(StandardCharsets.UTF_8));
                            applyReadDeadline(socket, deadline);
                            // Waiting for the key to be accepted uses up the same deadline.
                            packet = AdbClient.readPacket(input);
                        }
                    }
                    // Any reply but CNXN here, including a third AUTH, fails this attempt.
                    if (packet.command != A_CNXN) throw new IOException("ADB authorization was not accepted");
                    maxData = Math.max(4096, packet.arg1);
                } catch (IOException exception) {
                    closeSocket();
                    throw new RetryableSessionException(exception);
                }

                // Opening the stream lies outside the retry wrapper, so a refused service is not
                // retried.
                writePacket(output, A_OPEN, localId, 0, (destination + "\0").getBytes(StandardCharsets.UTF_8));
                for (;;) {
                    Packet packet = readPacket();
                    if (packet.command == A_OKAY) {
                        remoteId = packet.arg0;
                        break;
                    }
                    if (packet.command == A_CLSE) throw new IOException("ADB service refused: " + destination);
                }
            } catch (Exception exception) {
                closeSocket();
                throw exception;
            }
        }

        /**
         * Writes one WRTE and blocks until the daemon's OKAY; WRTE packets arriving meanwhile are
         * acknowledged and their data dropped.
         */
        void sendWithAck(byte[] data) throws IOException {
            writePacket(output, A_WRTE, localId, remoteId, data);
            for (;;) {
                Packet packet = readPacket();
                if (packet.command == A_OKAY) return;
                if (packet.command == A_WRTE) {
                    acknowledge(packet);
                } else if (packet.command == A_CLSE) {
                    throw new IOException("ADB channel closed");
                }
            }
        }

        /**
         * The read timeout is reset to the remaining time before every read.
         */
        Packet readPacket() throws IOException { applyReadDeadline(socket, deadlineMs); return AdbClient.readPacket(input); }

        void acknowledge(Packet packet) throws IOException {
            // The sender's id from arg0 addresses the OKAY to the stream that sent the data.
            remoteId = packet.arg0;
            writePacket(output, A_OKAY, localId, remoteId, new byte[0]);
        }

        void closeChannel() {
            // Best effort: write errors are ignored because the socket is closed right after.
            try { writePacket(output, A_CLSE, localId, remoteId, new byte[0]); }
            catch (Exception ignored) {}
        }

        void closeSocket() { try { socket.close(); } catch (Exception ignored) {} }
    }

    /**
     * Marks handshake I/O failures so openSession retries only those, keeping the original
     * message.
     */
    private static final class RetryableSessionException extends IOException {
        RetryableSessionException(IOException cause) { super(cause.getMessage(), cause); }
    }

    /**
     * Notified just before the public key is sent during the handshake.
     */
    interface PairingListener { void onPairingRequested(); }
}
