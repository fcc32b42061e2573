/*
 * Stand-in for the phone app that sends a document or an APK to the TV (another program, on a phone):
 * the client end of the TV's file-transfer protocol, over TCP to a port on 127.0.0.1.
 * Every frame is a 4-byte big-endian length and its payload. A control message travels as two frames:
 * a key index (4 bytes), then the text XOR-ed with that entry of the protocol's key table (Security).
 * File content travels in plain frames and ends with a plain FILE_FINISH or FILE_CANCEL frame.
 * Session: FILE_CONNECT_REQUEST#<address>:<phone name> -> FILE_CONNECT_ACK (or CONNECT_REFUSED),
 * FILETYPE_SUPPORT_REQUEST -> FILETYPE_SUPPORT#..., FILEINFO#FILETYPE:<t>#FILESIZE:<n>#FILENAME:<name>
 * -> FILEINFO_ACK or FILEINFO_FAIL#ERROR:<code>, then the content.
 */
package com.zalmevik.multiscreen.filetransfer;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

public class PhoneClientStandIn implements Closeable {

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private final Random random = new Random();

    public PhoneClientStandIn(int port) throws IOException {
        socket = new Socket(InetAddress.getLoopbackAddress(), port);
        socket.setSoTimeout(10000);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    /** Sends one control message and returns the TV's answer. */
    public String ask(String message) throws IOException {
        sendControl(message);
        return readControl();
    }

    /** Runs the whole session for one file; returns the answer to FILEINFO (FILEINFO_ACK when accepted). */
    public String sendFile(String phoneName, String name, String type, byte[] content, int chunk, String last)
            throws IOException {
        String answer = ask("FILE_CONNECT_REQUEST#" + socket.getLocalAddress().getHostAddress() + ":" + phoneName);
        if (!answer.equals("FILE_CONNECT_ACK")) {
            return answer;
        }
        ask("FILETYPE_SUPPORT_REQUEST");
        answer = ask("FILEINFO#FILETYPE:" + type + "#FILESIZE:" + content.length + "#FILENAME:" + name);
        if (!answer.equals("FILEINFO_ACK")) {
            return answer;
        }
        for (int off = 0; off < content.length; off += chunk) {
            sendFrame(Arrays.copyOfRange(content, off, Math.min(content.length, off + chunk)));
        }
        if (last != null) {
            sendFrame(last.getBytes(StandardCharsets.UTF_8));
        }
        return answer;
    }

    public void sendControl(String message) throws IOException {
        int index = random.nextInt(9);
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        sendFrame(ByteBuffer.allocate(4).putInt(index).array());
        sendFrame(Security.encrypt(data, data.length, index));
    }

    public String readControl() throws IOException {
        int index = ByteBuffer.wrap(readFrame()).getInt();
        byte[] data = readFrame();
        return new String(Security.decrypt(data, data.length, index), StandardCharsets.UTF_8);
    }

    public void sendFrame(byte[] payload) throws IOException {
        // One write per frame: the TV reads the 4-byte length with a single read().
        out.write(ByteBuffer.allocate(4 + payload.length).putInt(payload.length).put(payload).array());
        out.flush();
    }

    private byte[] readFrame() throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }

    /** True once the TV has closed the connection. */
    public boolean closedByPeer() throws IOException {
        try {
            return in.read() == -1;
        } catch (SocketTimeoutException e) {
            return false;
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

}
