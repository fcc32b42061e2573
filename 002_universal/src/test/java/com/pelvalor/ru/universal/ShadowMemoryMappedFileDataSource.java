package com.pelvalor.ru.universal;

import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test shadow: Android's APK signature check maps file sections into its own DirectByteBuffer,
 * a constructor the JVM under Robolectric does not offer; this reads the same bytes with a
 * positional read, so the platform's real v2 signature verification runs on the downloaded APK.
 */
@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
public class ShadowMemoryMappedFileDataSource {
    private FileChannel channel;
    private long start;
    private long size;

    @Implementation
    protected void __constructor__(FileDescriptor fd, long position, long size) {
        this.channel = new FileInputStream(fd).getChannel();
        this.start = position;
        this.size = size;
    }

    @Implementation
    protected long size() {
        return size;
    }

    @Implementation
    protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object digester,
                                        long offset, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, start + offset + buffer.position()) < 0) throw new EOFException();
        }
        buffer.flip();
        ReflectionHelpers.callInstanceMethod(digester, "consume",
                ReflectionHelpers.ClassParameter.from(ByteBuffer.class, buffer));
    }
}
