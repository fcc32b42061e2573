/*
 * Serializes a batch of ReportBeans into a JSON array and uploads it as an octet-stream multipart
 * body in an HTTP PUT. The constructor chooses a transform chain from the Strategy: compress,
 * encrypt, both, or neither. When both are set, data is compressed first and then encrypted. post
 * builds the bytes, runs them through the chain and passes them to upload, which turns a failed,
 * null or HTTP-error response into an IOException so callers can keep the data for a retry.
 */
package com.ju.lib.datareport;

import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.request.HiMultipartBody;
import com.ju.lib.utils.log.LogUtil;

import java.io.IOException;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReportPoster {

    private final static String TAG = "ReportPoster";

    private final TransChain mChain;

    public ReportPoster(final Strategy strategy) {

        if (strategy.isCompress()) {// 是否需要压缩
            if (strategy.isEncrypt()) {// 是否需要加密
                // SecretChain is the next link, so trans runs the zip step first and feeds its
                // output to encryption.
                mChain = new ZipChain(new SecretChain());
            } else {
                mChain = new ZipChain();
            }
        } else if (strategy.isEncrypt()) {
            mChain = new SecretChain();
        } else {
            mChain = new TransChain();
        }
    }

    /**
     * A singly linked chain of byte transforms; the base doTrans returns its input unchanged, so a
     * bare TransChain sends the raw JSON bytes.
     */
    private static class TransChain {

        private TransChain mNext;

        public TransChain() {
        }

        public TransChain(TransChain next) {
            mNext = next;
        }

        protected byte[] doTrans(byte[] data) {
            return data;
        }

        /**
         * final so subclasses change only doTrans; each link transforms the data and then recurses
         * into the next link, and the last link's output is returned.
         */
        public final byte[] trans(byte[] data) {
            byte[] transData = doTrans(data);
            if (mNext == null) {
                return transData;
            } else {
                return mNext.trans(transData);
            }
        }
    }

    private static class ZipChain extends TransChain {

        Zip mZip = new Zip();

        public ZipChain() {
            super();
        }

        public ZipChain(TransChain next) {
            super(next);
        }

        @Override
        protected byte[] doTrans(byte[] data) {
            return mZip.compress(data);
        }

    }

    private static class SecretChain extends TransChain {

        private static final String D_A_K = "AES_KEY_PLACEHOLDER";
        private static final String D_A_V = "0000000000000005";

        AES mSectet = new AES(D_A_K, D_A_V);

        public SecretChain() {
            super();
        }

        public SecretChain(TransChain next) {
            super(next);
        }

        @Override
        protected byte[] doTrans(byte[] data) {
            return mSectet.encrypt(data);
        }
    }

    public void post(String url, Collection<ReportBean> reportBeans) throws IOException {

        JSONArray jsons = new JSONArray();
        for (ReportBean r : reportBeans) {
            try {
                // A bean whose data is not valid JSON object text is skipped without any error;
                // with no transform, a batch where every bean is invalid posts the two bytes of
                // "[]".
                jsons.put(new JSONObject(r.getData()));
            } catch (JSONException e) {
                // ignore
            }
        }

        // The JSON text is encoded as UTF-8 before any compression or encryption.
        byte[] raw = jsons.toString().getBytes("UTF-8");
        byte[] data = mChain.trans(raw);
        upload(url, data);
    }

    private void upload(String url, byte[] bytes) throws IOException {

        // A null or empty result is logged and returns normally without throwing, so the caller
        // treats it as a successful post.
        if (bytes == null || bytes.length == 0) {
            LogUtil.e(TAG, "upload data length is 0");
            return;
        }

        LogUtil.i(TAG, "upload: ", url, ", length = ", bytes.length);

        try {
            HiMultipartBody body = new HiMultipartBody.Builder()
                    .setType("application/octet-stream")
                    .addPart(HiRequest.createBody("application/octet-stream", bytes))
                    .build();
            HiResponse response = HttpManager.getHttpApi().put()
                    .url(url)
                    .body(body)
                    .execute();

            if (response != null) {
                LogUtil.i(TAG, "response_code==", response.getCode(), "---", response.getMessage());
                // An unsuccessful response and a null response both become an IOException, so post
                // has a single failure type.
                if (!response.isSuccessful()) {
                    throw new IOException("Response code: " + response.getCode());
                }
            }else {
                throw new IOException("Response is null!");
            }
        } catch (HttpException e) {
            // HttpException is wrapped into an IOException that keeps only its message.
            throw new IOException("By HttpException:" + e.getMessage());
        }
    }

}
