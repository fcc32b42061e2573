/*
 * Builds a multipart request body from parts, where each part is an optional header set plus a
 * nested body. For the octet-stream type, the part bodies are simply concatenated. The Builder
 * collects parts together with a boundary (a random UUID by default) and a type (multipart/mixed
 * by default), and build requires at least one part. writeTo and contentLength share one routine
 * per type. In write mode, every boundary, header and body byte goes to the stream. In count mode,
 * the framing is written into an in-memory buffer and each body contributes only its declared
 * length, so the count matches what writeTo emits.
 */
package com.ju.lib.datacommunication.network.http.core.request;

import com.ju.lib.datacommunication.network.http.core.HiHttpHeaders;
import com.ju.lib.datacommunication.network.http.core.HiRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 *    上传操作
 *     1. 上传公共参数
 *          Content-Disposition:form-data;name="age"
 *     2. 上传文件
 *          Content-Disposition:form-data;name="key";filename="filename"
 *              Content-type:image/jpg
 */
public class HiMultipartBody extends HiRequest.Body{
    public static final String FORM = "multipart/form-data";

    public static final String MIXED = "multipart/mixed";

    public static final String PARALLEL = "multipart/parallel";

    public static final String ALTERNATIVE = "multipart/alternative";

    public static final String DIGEST = "multipart/digest";

    /**
     * For this type the boundary is left out of the content type, and writeTo emits only the part
     * bodies back to back, with no boundary lines or part headers.
     */
    public static final String STREAM = "application/octet-stream";

    private final String boundary;
    private final String contentType;
    private final List<Part> parts;
    /**
     * Caches the result of contentLength; -1 means not yet computed, and an unknown total is never
     * kept, so it is recomputed on each call.
     */
    private long contentLength = -1L;

    private HiMultipartBody(String boundary,String contentType,List<Part> parts) {
        this.boundary = boundary;
        if(STREAM.equals(contentType)){
            this.contentType = contentType;
        }else {
            // Any other type gets the boundary parameter, for example multipart/form-data;
            // boundary=abc.
            this.contentType = contentType + "; boundary="+boundary;
        }
        // Copies the list so that later Builder.addPart calls do not change a body that is already
        // built.
        this.parts = new ArrayList<>(parts);
    }

    @Override
    public String contentType() {
        return contentType;
    }



    @Override
    public void writeTo(OutputStream out) throws IOException {
        if(STREAM.equals(contentType)){
            writeOrCountBytesForStream(out,false);
        }else {
            writeOrCountBytes(out, false);
        }
    }

    @Override
    public long contentLength() throws IOException {
        if (contentLength != -1) return contentLength;
        long length = 0;
        if(STREAM.equals(contentType)){
            length = writeOrCountBytesForStream(null, true);
        }else {
            length = writeOrCountBytes(null, true);
        }
        contentLength = length;
        return contentLength;
    }

    /**
     * 总长度
     *  -1     头部或者一部分长度为-1，说明那一部分是流长度为-1，身体总长度为-1。
     *  >0     头部 + body部分 == 总长度。
     */
    private long writeOrCountBytes(OutputStream out, boolean countBytes) throws IOException {
        long byteCount = 0;
        ByteArrayOutputStream stringOut=null;
        // In count mode the null stream is replaced by a buffer, so framing bytes are measured by
        // actually writing them rather than by separate arithmetic.
        if(countBytes){
            stringOut = new ByteArrayOutputStream();
            out = stringOut;
        }

        int partsLen = parts.size();
        for (int partIndex = 0; partIndex < partsLen; partIndex++) {
            Part part = parts.get(partIndex);
            HiHttpHeaders headers = part.headers;
            HiRequest.Body body = part.body;

            // Each part starts with --boundary CRLF, then its own headers, then Content-Type and
            // Content-Length taken from the part body; this is why Part.create rejects those two
            // headers.
            out.write(DASHDASH);
            out.write(boundary.getBytes("UTF-8"));
            out.write(CRLF);

            if (headers != null) {
                int hsize = headers.size();
                for (int i = 0; i < hsize; i++) {
                    out.write(headers.getName(i).getBytes("UTF-8"));
                    out.write(COLONSPACE);
                    out.write(headers.getValue(i).getBytes("UTF-8"));
                    out.write(CRLF);
                }
            }

            String contentType = body.contentType();
            if (contentType != null) {
                out.write("Content-Type: ".concat(contentType).getBytes("UTF-8"));
                out.write(CRLF);
            }

            long contentLength = body.contentLength(); // 长度未知时为-1
            // In write mode, an unknown length just leaves out the header and the body is still
            // streamed. In count mode, it makes the whole length unknown, so the method returns -1
            // at once.
            if(contentLength != -1) {
                out.write(("Content-Length: " + contentLength).getBytes("UTF-8"));
                out.write(CRLF);
            }else if (countBytes) {
                return -1;
            }
            // This blank line ends the part headers before the body.
            out.write(CRLF);

            if (countBytes) {
                // Body bytes are added by their declared length instead of being written into the
                // buffer.
                byteCount += contentLength;
            } else {
                //写入多部分数据
                body.writeTo(out);
            }

            out.write(CRLF);

        }


        // Writes the closing delimiter --boundary-- CRLF. Worked count: boundary b and one part
        // with no headers, no content type and a 3-byte body give 5 (--b CRLF) + 19
        // (Content-Length: 3 CRLF) + 2 + 3 + 2 + 7 (--b-- CRLF) = 38.
        out.write(DASHDASH);
        out.write(boundary.getBytes("UTF-8"));
        out.write(DASHDASH);
        out.write(CRLF);

        if (countBytes) {
            // The buffer holds only framing bytes, so adding its size completes the total.
            byteCount += stringOut.size();
        }

        return byteCount;
    }

    /**
     * 总长度
     *  0      没有任何部分
     *  -1     某一部分长度为-1，说明那一部分是流长度为-1，身体总长度为-1。
     *  >0     各部分body长度之和 == 总长度。
     */
    private long writeOrCountBytesForStream(OutputStream out, boolean countBytes) throws IOException {
        long byteCount = 0;
        ByteArrayOutputStream stringOut = null;
        if(countBytes){
            stringOut  = new ByteArrayOutputStream();
            out = stringOut;
        }

        int partsLen = parts.size();
        for (int partIndex = 0; partIndex < partsLen; partIndex++) {
            Part part = parts.get(partIndex);
            HiRequest.Body body = part.body;
            // In count mode, the first part with an unknown length ends counting with -1.
            long contentLength = body.contentLength();
            if (contentLength == -1 && countBytes) {
                return -1;
            }
            if(countBytes) {
                byteCount += contentLength;
            }else{
                body.writeTo(out);
            }
        }
        // This routine writes no framing, so the buffer stays empty and this adds nothing; the
        // total is just the sum of the part lengths.
        if (countBytes) {
            byteCount += stringOut.size();
        }

        return byteCount;
    }

    private static final byte[] COLONSPACE = {':', ' '};

    private static final byte[] CRLF = {'\r', '\n'};

    private static final byte[] DASHDASH = {'-', '-'};

    /**
     * Appends a quoted-string to a StringBuilder.
     * 对换行、回车和双引号进行百分号编码
     */
     static StringBuilder appendQuotedString(StringBuilder target, String key) {
        // For example, a"b followed by a newline and c becomes "a%22b%0Ac", so a name or filename
        // cannot close the quoted string early or break the header line.
        target.append('\"');
        for (int i = 0, len = key.length(); i < len; i++) {
            char ch = key.charAt(i);
            switch (ch) {
                case '\n':
                    target.append("%0A");
                    break;
                case '\r':
                    target.append("%0D");
                    break;
                case '\"':
                    target.append("%22");
                    break;
                default:
                    target.append(ch);
                    break;
            }
        }
        target.append('\"');
        return target;
    }

    public static final class Builder {

        private final  String boundary;
        private String  type = MIXED;
        private final List<Part> parts = new ArrayList<>();

        public Builder() {
            this(UUID.randomUUID().toString()); //默认生成一个随机boundary， 当然也可以自己设置
        }

        public Builder(String boundary) {
            this.boundary = boundary;
        }

        /**
         * Set the MIME type. Expected values for {@code type} are {@link
         * #MIXED} (the default), {@link #ALTERNATIVE}, {@link #DIGEST}, {@link
         * #PARALLEL}, {@link #FORM} and {@link #STREAM}.
         */
        public Builder setType(String type) {
            Objects.requireNonNull(type, "type == null");
            // Accepts any type that begins with multipart, plus exactly application/octet-stream;
            // a null type has already failed with NullPointerException.
            if (!type.startsWith("multipart") && !type.equals(STREAM)) {
                throw new IllegalArgumentException(
                        "multipart != " + type + "or not oct");
            }
            this.type = type;
            return this;
        }

        /**
         * Add a part to the body.
         */
        public Builder addPart(HiRequest.Body body) {
            return addPart(Part.create(body));
        }

        /**
         * Add a part to the body.
         */
        public Builder addPart(HiHttpHeaders headers, HiRequest.Body body) {
            return addPart(Part.create(headers, body));
        }

        /**
         * Add a form data part to the body.
         *   添加表单数据部件到主体。
         */
        public Builder addFormDataPart(String name, String value) {
            return addPart(Part.createFormData(name, value));
        }

        /**
         * Add a form data part to the body.
         */
        public Builder addFormDataPart(String name, String filename, HiRequest.Body body) {
            return addPart(Part.createFormData(name, filename, body));
        }

        /**
         * Add a part to the body.
         */
        public Builder addPart(Part part) {
            Objects.requireNonNull(part, "part == null");
            // Parts are written in the order they were added.
            parts.add(part);
            return this;
        }


        public HiMultipartBody build() {
            if (parts.isEmpty()) {
                throw new IllegalStateException("Multipart body must have at least one part.");
            }
            return new HiMultipartBody( boundary,type,parts);
        }
    }

    /**
     * 一个部分：可选的头部与 body，头部中不能包含 Content-Type 和 Content-Length
     */
    public static final class Part {

        final HiHttpHeaders headers;
        final HiRequest.Body body;

        public static Part create(HiRequest.Body body) {
            return create(null, body);
        }


        public static Part create(HiHttpHeaders headers, HiRequest.Body body) {
            Objects.requireNonNull(body, "body == null");
            // Both headers are rejected because writeOrCountBytes derives them from the body, and
            // a copy here would put them into the part twice.
            if (headers != null && headers.get("Content-Type") != null) {
                throw new IllegalArgumentException("Unexpected header: Content-Type");
            }
            if (headers != null && headers.get("Content-Length") != null) {
                throw new IllegalArgumentException("Unexpected header: Content-Length");
            }
            return new Part(headers, body);
        }

        public static Part createFormData(String name, String value) {
            // Builds a plain field part with no filename; the value is wrapped by
            // HiRequest.createBody with a null type argument.
            return createFormData(name, null, HiRequest.createBody(null,value));
        }

        public static Part createFormData(String name, String filename, HiRequest.Body body) {
            Objects.requireNonNull(name, "name == null");
            // Produces a header value such as form-data; name="avatar"; filename="a.jpg", which
            // becomes the only header of the part.
            StringBuilder disposition = new StringBuilder("form-data; name=");
            appendQuotedString(disposition, name);

            if (filename != null) {
                disposition.append("; filename=");
                appendQuotedString(disposition, filename);
            }

            return create(new HiHttpHeaders.Builder()
                            .add("Content-Disposition", disposition.toString())
                            .build(), body);
        }

        private Part(HiHttpHeaders headers, HiRequest.Body body) {
            this.headers = headers;
            this.body = body;
        }

        public HiHttpHeaders headers() {
            return headers;
        }

        public HiRequest.Body body() {
            return body;
        }
    }
}
