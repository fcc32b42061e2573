/*
 * Builds a POST whose body streams a file. The body takes the file and content type from the
 * builder when build() runs, so later setter calls don't change a body already built.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.HiRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * POST of a file's bytes.
 */
public class PostFileBuilder extends HiRequestBuilder<PostFileBuilder> {
    private File mFile;
    /**
     * Used unless contentType() sets another value.
     */
    private String mContentType = "application/octet-stream";

    public PostFileBuilder(IHttpApi httpApi) {
        super(httpApi);
    }

    public PostFileBuilder file(File file) {
        mFile = file;
        return this;
    }

    public PostFileBuilder contentType(String contentType) {
        mContentType = contentType;
        return this;
    }

    @Override
    protected HiRequest.Method method() {
        return HiRequest.Method.POST;
    }

    @Override
    protected HiRequest.Body body() {
        // Copied into finals so that the anonymous body keeps the values current at build time.
        final File file = mFile;
        final String contentType = mContentType;
        return new HiRequest.Body() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // File.length gives 0 for a file that does not exist.
                return file.length();
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                // The file is opened anew on each writeTo, so the body can be written more than
                // once, and the stream is closed in finally even when writing fails.
                InputStream in = new FileInputStream(file);
                try {
                    // Copies the file in 8192-byte chunks, so it is never held in memory whole.
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
        };
    }
}
