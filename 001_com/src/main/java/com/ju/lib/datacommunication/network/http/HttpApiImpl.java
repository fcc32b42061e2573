/*
 * Implements the IHttpApi calls over one HiHttpClient: sending, queuing and cancelling go straight
 * to the client. Every builder it returns is given this object, so a builder's execute() comes
 * back here and reaches the client's execute. The typed execute runs the raw execute, checks the
 * status, reads the body as text and hands it to a deserializer, JSON by default. The cancel
 * methods search the requests the client reports as running and match them by tag or by id.
 */
package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.builder.GetBuilder;
import com.ju.lib.datacommunication.network.http.builder.HeadBuilder;
import com.ju.lib.datacommunication.network.http.builder.OtherRequestBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostFileBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostFormBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostMultipartBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostStringBuilder;
import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.ICallback;
import com.ju.lib.datacommunication.network.http.core.deserialization.DeserializeException;
import com.ju.lib.datacommunication.network.http.core.deserialization.IDeserializer;
import com.ju.lib.datacommunication.network.http.core.deserialization.JsonDeserializer;
import com.ju.lib.datacommunication.network.http.impl.HttpStackImpl;

import okhttp3.OkHttpClient;

/**
 * IHttpApi over a HiHttpClient.
 */
class HttpApiImpl implements IHttpApi {
    /**
     * One JsonDeserializer shared by all instances, used by the typed execute when no deserializer
     * is given.
     */
    private static final IDeserializer JSON_DESERIALIZER = new JsonDeserializer();

    /**
     * Fixed at construction; every call of this class goes to this client.
     */
    private final HiHttpClient mClient;

    HttpApiImpl(HiHttpClient client) {
        mClient = client;
    }

    @Override
    public void enqueue(HiRequest request, ICallback callback) {
        mClient.enqueue(request, callback);
    }

    /**
     * A String tag goes through cancelByTag, so it matches with equals against each request's tag.
     */
    @Override
    public void cancel(String tag) {
        cancelByTag(tag);
    }

    @Override
    public void cancelByTag(Object tag) {
        // Only requests the client reports as running are checked, and every one whose tag equals
        // the given tag is cancelled; a null tag cancels nothing.
        for (HiRequest request : mClient.getRunningRequests()) {
            if (tag != null && tag.equals(request.getTag())) {
                mClient.cancel(request);
            }
        }
    }

    @Override
    public void cancelById(int requestId) {
        // Cancels every running request with this id, not just the first one found.
        for (HiRequest request : mClient.getRunningRequests()) {
            if (request.getId() == requestId) {
                mClient.cancel(request);
            }
        }
    }

    @Override
    public void cancel(HiRequest request) {
        mClient.cancel(request);
    }

    @Override
    public void cancel(int requestId) {
        // Same as cancelById; the int overload exists only so callers can use either name.
        cancelById(requestId);
    }

    @Override
    public void cancelAll() {
        mClient.cancelAll();
    }

    /**
     * A non-2xx status throws HttpException with that status as its code; a body the
     * deserializer refuses throws code 1002.
     */
    @Override
    public <T> T execute(HiRequest request, Class<T> clz, IDeserializer deserializer) throws HttpException {
        // Errors thrown by the client's execute pass through unchanged; only a completed response
        // reaches the status check.
        HiResponse response = execute(request);
        if (!response.isSuccessful()) {
            throw new HttpException(response.getCode(), response.getMessage());
        }
        // The whole body is read as one string; a missing body hands null to the deserializer,
        // which decides the result.
        String body = response.getBody() == null ? null : response.getBody().string();
        try {
            return deserializer.transform(body, clz);
        } catch (DeserializeException e) {
            // For example, a JSON deserializer refusing the body "<html>" ends here as
            // HttpException 1002 with the DeserializeException as its cause.
            throw new HttpException(1002, "Deserialize error! ", e);
        }
    }

    @Override
    public <T> T execute(HiRequest request, Class<T> clz) throws HttpException {
        // Same as the three-argument form with the shared JSON deserializer.
        return execute(request, clz, JSON_DESERIALIZER);
    }

    @Override
    public HiResponse execute(HiRequest request) throws HttpException {
        return mClient.execute(request);
    }

    @Override
    public String getSystemSettingsHost() {
        return mClient.getSystemSettingsHost();
    }

    @Override
    public HiHttpClient getHttpClient() {
        return mClient;
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        // Null when the client's stack is not HttpStackImpl, since only that stack exposes an
        // OkHttpClient.
        return mClient.getStack() instanceof HttpStackImpl
                ? ((HttpStackImpl) mClient.getStack()).getOkHttpClient() : null;
    }

    @Override
    public GetBuilder get() {
        // Each call returns a new builder bound to this object, so builders are never shared
        // between requests.
        return new GetBuilder(this);
    }

    @Override
    public HeadBuilder head() {
        return new HeadBuilder(this);
    }

    @Override
    public PostStringBuilder postString() {
        return new PostStringBuilder(this);
    }

    @Override
    public PostFormBuilder postForm() {
        return new PostFormBuilder(this);
    }

    @Override
    public PostFileBuilder postFile() {
        return new PostFileBuilder(this);
    }

    @Override
    public PostMultipartBuilder postMultipart() {
        return new PostMultipartBuilder(this);
    }

    @Override
    public OtherRequestBuilder delete() {
        // DELETE, PUT and PATCH share OtherRequestBuilder, which carries the method given here.
        return new OtherRequestBuilder(this, HiRequest.Method.DELETE);
    }

    @Override
    public OtherRequestBuilder put() {
        return new OtherRequestBuilder(this, HiRequest.Method.PUT);
    }

    @Override
    public OtherRequestBuilder patch() {
        return new OtherRequestBuilder(this, HiRequest.Method.PATCH);
    }
}
