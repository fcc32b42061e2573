/*
 * Glide request listener that, on a failed load, closes the request record in GlideAna, logs the
 * error, takes the id of the target view if there is one and reports the failure to an optional
 * IGlideExceptionHandler chosen by the model's type. Both callbacks return false so Glide still
 * does its own handling.
 */
package com.ju.lib.utils.glide;

import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.ju.lib.utils.glide.ana.GlideAna;
import com.ju.lib.utils.log.LogUtil;

/**
 * Glide扩展类
 * 加载失败时记录日志，并按model类型通知异常处理器
 */
class GlideRequestListener implements RequestListener {
    private static final String TAG = "GlideRequestListener";

    /**
     * May be null; every callback first checks it.
     */
    private IGlideExceptionHandler mIGlideExceptionHandler;

    GlideRequestListener(IGlideExceptionHandler handler) {
        mIGlideExceptionHandler = handler;
    }

    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
        // Called even when e is null, so every failure is recorded.
        GlideAna.getInstance().endRequest(model, 2);
        if (e != null) {


            // Messages starting with "Failed to load model:" give one error line unless debug
            // logging is enabled for the tag; then, as for all other exceptions, the stack trace
            // is printed too.
            if ((e.getMessage() != null && e.getMessage().startsWith("Failed to load model:"))
                    && !Log.isLoggable(TAG, Log.DEBUG)) {
                LogUtil.e(TAG, e.getMessage(), "mode=", model);
            } else {
                e.printStackTrace();
                LogUtil.i(TAG, e, "mode=", model);
            }
        }

        // Stays 0 when the target is not a ViewTarget.
        int viewID = 0;
        if (target instanceof ViewTarget<?, ?>) {
            ViewTarget<?, ?> viewTarget = (ViewTarget<?, ?>) target;
            viewID = viewTarget.getView().getId();
        }

        // Strings and Uris go to onLoadUrlFailed, Integers to onLoadLocalResFailed and byte arrays
        // to onLoadByteArrayFailed with a fixed message; other model types get no callback, and e
        // may be null.
        if (model instanceof String) {
            if (mIGlideExceptionHandler != null) {
                mIGlideExceptionHandler.onLoadUrlFailed((String) model, viewID, e);
            }
        } else if (model instanceof Uri) {
            if (mIGlideExceptionHandler != null) {
                mIGlideExceptionHandler.onLoadUrlFailed(model.toString(), viewID, e);
            }
        } else if (model instanceof Integer) {
            if (mIGlideExceptionHandler != null) {
                mIGlideExceptionHandler.onLoadLocalResFailed((Integer) model, viewID, e);
            }
        } else if (model instanceof byte[]) {
            if (mIGlideExceptionHandler != null) {
                mIGlideExceptionHandler.onLoadByteArrayFailed("glide load byte[] failed", viewID, e);
            }
        }

        // Returning false lets Glide carry on with its default failure handling, such as showing
        // the error placeholder.
        return false;
    }

    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFirstResource, boolean isFromMemoryCache) {

        // Returning false lets the target receive the resource as usual.
        return false;
    }
}
