/*
 * Serves the app's web pages from the assets folder web/ through NanoHTTPD on the given port.
 * serve turns the request URI into an asset name and a MIME type, and it sends / and any
 * unrecognised name to index.html. sendHtmlData1 then reads the asset, taking text types line by
 * line into a string and passing image types on as a stream. Every response has status OK, even
 * when the asset cannot be read.
 */
package com.server.serverlibrary.server;

import android.content.Context;

import com.zalmevik.baselibrary.utils.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * describe: 局域网端web服务
 */
public class HttpServerImpl extends NanoHTTPD {
    private static final String TAG = "HttpServerImpl";
    private final Context mContext;

    public HttpServerImpl(Context context, int port) {
        super(port);
        Log.i(TAG, "HttpServerImpl port = " + port);
        mContext = context;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        Log.i(TAG, "####MyWebServer:" + uri);
        //获取访问地址
        String msg = uri.substring(1);
        // msg is the URI without its leading slash, so /app.js becomes app.js; is_ascii keeps the
        // text path unless an image type is found below.
        boolean is_ascii = true;
        // Each test below checks contains on the whole name and the first match wins, so a.json
        // matches .js and is sent as text/javascript.
        String mime = "text/html";
        //默认首页
        if (uri.equals("/")) {
            msg = "index.html";
            mime = "text/html";
            //判断页面
        } else if (msg.contains(".html") || msg.contains(".htm")) {
            mime = "text/html";
        } else if (msg.contains(".js")) {
            mime = "text/javascript";
        } else if (msg.contains(".css")) {
            mime = "text/css";
        } else if (msg.contains(".gif")) {
            mime = "text/gif";
            is_ascii = false;
        } else if (msg.contains(".jpeg") || msg.contains(".jpg")) {
            mime = "text/jpeg";
            is_ascii = false;
        } else if (msg.contains(".png")) {
            mime = "image/png";
            is_ascii = false;
        } else {
            // unknown file types fall back to the home page
            msg = "index.html";
        }

        return sendHtmlData1(is_ascii, msg, mime);
    }

    /**
     * 读取assets资源，返回页面文件
     */
    private Response sendHtmlData1(boolean is_ascii, String msg, String mime) {
        if (is_ascii) {
            Log.i(TAG, "Running! get file " + msg);
            BufferedReader reader = null;
            StringBuilder text = new StringBuilder();
            try {
                reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open("web/" + msg)));
                String mLine;
                while ((mLine = reader.readLine()) != null) {
                    // readLine strips line endings, so each line is joined back with a leading
                    // newline, and the body therefore starts with one.
                    text.append("\n").append(mLine);
                }
                reader.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
            // After a read error the body holds whatever was read before it, possibly nothing.
            return newFixedLengthResponse(Response.Status.OK, mime, text.toString());
        } else {
            Log.i(TAG, "Running! get file failed " + msg);
            try {
                InputStream is = mContext.getAssets().open("web/" + msg);
                // The stream goes to the response unread, and its length is taken from
                // available().
                return newFixedLengthResponse(Response.Status.OK, mime, is, is.available());
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        // Reached only when a binary asset cannot be opened, and an empty body is sent.
        return newFixedLengthResponse(Response.Status.OK, mime, "");
    }


}
