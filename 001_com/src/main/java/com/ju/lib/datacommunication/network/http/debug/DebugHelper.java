/*
 * Records traces of HTTP requests and responses into text files on external storage, but only when
 * the system property persist.his.ju_http_trace is "true". init checks for httpTraceRule.json,
 * creates a per-package directory and queues rule parsing on a single background HandlerThread.
 * buildDebugTrace captures the URL, POST params, stack and callback class at request time.
 * handleResponse adds the status code and a short body. Both methods post their checks to the same
 * worker looper, which runs tasks in posting order. There, DebugConfig decides whether a trace
 * matches and DebugInfo drops repeats before the text is appended to the file for that check type.
 */
package com.ju.lib.datacommunication.network.http.debug;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.error.NetworkErrorEnum;
import com.ju.lib.datacommunication.network.http.error.RequestFailedBean;
import com.ju.lib.datacommunication.network.http.error.RequestFailedManager;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton whose worker thread runs the config parse, the rule checks and the file
 * reads and writes.
 */
public class DebugHelper {
    private static String TAG = "DebugHelper";
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * helper.
     */
    private static volatile DebugHelper instance;
    /**
     * Cached flag: it is null until first read, then stays fixed unless init or parseConfig
     * switches it off after a failure.
     */
    private static Boolean isDebugModel = null;
    private Handler mWorkHandler;

    private DebugHelper() {
        // Trace files are read and written on this background-priority thread, so request threads
        // do not wait on that I/O.
        HandlerThread thread = new HandlerThread("NetworkDebug", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mWorkHandler = new Handler(thread.getLooper());
    }

    public static DebugHelper getInstance() {
        if (null == instance) {
            synchronized (DebugHelper.class) {
                if (null == instance) {
                    instance = new DebugHelper();
                }
            }
        }

        return instance;
    }

    public static boolean isDebugModel() {
        // The property is read only once; any value other than exactly "true", including an unset
        // property, leaves debug mode off.
        if(isDebugModel == null) {
            isDebugModel =  "true".equals(SystemProperties.get("persist.his.ju_http_trace", ""));
        }
        return isDebugModel;
    }


    /**
     * Created in init before parsing is queued; its rule fields stay null until the worker thread
     * fills them.
     */
    private volatile DebugConfig debugConfig;
    /**
     * For each check type, holds lazily loaded file content that is used to skip repeats; it is
     * filled only from worker-thread tasks.
     */
    private Map<DebugCheckType, DebugInfo> debugInfoMap = new ConcurrentHashMap<>();
    /**
     * Root folder for trace files; after init it ends with the package name (or the pid) and a
     * slash.
     */
    private String exDirPath;


    /**
     * Synchronized, and guarded by debugConfig == null, so once setup has started any later call
     * only logs.
     */
    public synchronized void init(String pkgName) {
        HttpLog.i(TAG, "init pkgName: " + pkgName);
        if(isDebugModel() && debugConfig == null) {
            exDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/network/";
            HttpLog.i(TAG, " debug mode start, init exDirPath: " + exDirPath);
            // The rule file sits directly under <external storage>/network/, outside the
            // per-package subfolders.
            final File file = new File(exDirPath + "httpTraceRule.json");
            if(!file.exists() || !file.canRead()) {
                HttpLog.e(TAG, "file" + exDirPath + "httpTraceRule.json not exists, pls make sure the file exists"
                + "and has read permissions for every process!!!");
                // Switching the flag off makes isDebugModel return false from now on in this
                // process.
                isDebugModel = false;
                return;
            }

            // Without a package name the pid is used instead, for example /network/1234/.
            if(TextUtils.isEmpty(pkgName)) {
                pkgName =  "" + Process.myPid();
                HttpLog.e(TAG, "ohg, this process has not set pkgName: " + pkgName);
            }
            exDirPath += pkgName + "/";

            File exDir = new File(exDirPath);
            // mkdir creates one level only; /network/ already exists here because the rule file
            // was found in it.
            if (!exDir.exists() && !exDir.mkdir()) {
                HttpLog.e(TAG, " mkdir failed, pls delete the dir and retry: " + exDirPath);
                isDebugModel = false;
                return;
            }

            // Assigned before parsing is queued, so a repeated init stops at the guard. Checks
            // posted after this point run after the parse on the same looper.
            debugConfig = new DebugConfig();
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    parseConfig(file);
                }
            });
        }
    }

    /**
     * Runs on the worker thread. getJSONObject and getJSONArray throw when a key is missing, so
     * all four keys are required. A parse failure turns debug mode off, and any rules assigned
     * before the failure keep their values.
     */
    private void parseConfig(File file) {
        String content = readFile(file);
        try {
            JSONObject json = new JSONObject(content);
            debugConfig.respRules = convertJsonObject(json.getJSONObject("respRules"));
            debugConfig.paramRules = convertJsonArray(json.getJSONArray("paramRules"));
            debugConfig.urlRules = convertJsonArray(json.getJSONArray("urlRules"));
            debugConfig.statusCodeRules = convertJsonArray(json.getJSONArray("statusCodeRules"));

            HttpLog.i(TAG, "debugConfig: ", debugConfig);
        } catch (JSONException e) {
            HttpLog.e(TAG, " debugConfig parse error!!! pls check file: ", exDirPath, "httpTraceRule.json");
            e.printStackTrace();
            isDebugModel = false;
        }
    }

    /**
     * 构建有效的 debug 数据
     *      1、记录 url、请求参数信息
     *      2、获取调用的堆栈信息
     *      3、如果是 POST 请求，则需要封装 RequestBody 这个参数
     *      4、记录回调对象的类名
     */
    public DebugTrace buildDebugTrace(HiRequest hiRequest, Object callBack) {
        final DebugTrace debugTrace = new DebugTrace();
        // The bean is used here only to hold the URL and the parsed POST params; its error kind is
        // not read.
        final RequestFailedBean networkFailedBean = new RequestFailedBean(NetworkErrorEnum.UnknownError, hiRequest.getUrl());
        debugTrace.url = networkFailedBean.url();
        if(hiRequest.getMethod() == HiRequest.Method.POST) {
            // 只有在 post 请求的方式下才需要去记录 RequestBody 信息
            networkFailedBean.requestParams(RequestFailedManager.getInstance().parseQuery(hiRequest));
        }
        // For non-POST requests no params are set on the bean, so this holds whatever the bean
        // returns by default.
        debugTrace.requestParams = networkFailedBean.getRequestParams();
        // Captured on the calling thread so the stack shows the code that issued the request.
        debugTrace.stackTrace = getStackTrace();
        if(callBack != null) {
            debugTrace.callBackCls = callBack.getClass().getName();
        }

        // The URL check and then the param check run on the worker thread, and each may append to
        // its own file.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                checkAndSaveDebugTrace(DebugCheckType.Url, debugTrace);
                checkAndSaveDebugTrace(DebugCheckType.Param, debugTrace);
            }
        });

        // The caller passes this same object to handleResponse, which adds the response data to
        // the trace.
        return debugTrace;
    }

    public void handleResponse(Response response, final DebugTrace debugTrace) throws IOException {
        // A null trace makes the whole method do nothing.
        if(debugTrace != null) {
            debugTrace.respCode = response.code();
            ResponseBody responseBody = response.body();
            // Only bodies with a declared length of 1 to 999 bytes are captured; an unknown length
            // (-1) or an empty body leaves respBody null.
            if (responseBody != null && responseBody.contentLength() > 0 && responseBody.contentLength() < 1000) {
                // TODO 如果响应体过长， 暂时先不处理了
                Charset charset = responseBody.contentType() != null ? responseBody.contentType().charset(Charset.forName("UTF-8")) : Charset.forName("UTF-8");
                BufferedSource source = responseBody.source();
                source.request(Long.MAX_VALUE); // 将整个响应体读入缓冲区
                Buffer buffer = source.buffer();
                // 读取缓冲区的副本，不影响原响应体的读取
                debugTrace.respBody = buffer.clone().readString(charset);
            }

            // The response fields are set before posting, so the worker thread sees them when it
            // checks the body and then the code.
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    DebugHelper.getInstance().checkAndSaveDebugTrace(DebugCheckType.RespBody, debugTrace);
                    DebugHelper.getInstance().checkAndSaveDebugTrace(DebugCheckType.RespCode, debugTrace);
                }
            });
        }
    }


    /**
     * Runs the rule check, then loads the type's file for duplicate detection on first use, then
     * appends. For a URL match with a new trace, the file gets the empty prefix, the
     * url/stack/callback lines and a separator.
     */
    private void checkAndSaveDebugTrace(DebugCheckType debugTraceType, DebugTrace debugTrace) {
        String preInfo = debugConfig.getDebugTracePreInfo(debugTraceType, debugTrace);
        HttpLog.i(TAG, " checkAndSaveDebugTrace: ", debugTraceType, ", preInfo: " + preInfo, ", url:",
                debugTrace.url);
        if(preInfo == null){
            // 不是需要检查的 debug 数据，不处理
            return;
        }
        // The first matching trace of a type creates its file if needed and loads the file's
        // current text into a DebugInfo, which then remembers every entry added in this process.
        if(!debugInfoMap.containsKey(debugTraceType)) {
            File file = new File(exDirPath + debugTraceType.filePath);
            if(!file.exists()) {
                try {
                    if (!file.createNewFile()) {
                        HttpLog.e(TAG, "cannot create file: " + exDirPath + debugTraceType.filePath);
                        // If the file cannot be created, this trace is dropped; no map entry is
                        // made, so the next match tries again.
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            String content = readFile(file);
            debugInfoMap.put(debugTraceType, new DebugInfo(debugTraceType, content));
        }
        DebugInfo debugInfo = debugInfoMap.get(debugTraceType);
        // null when this trace's url, stack and callback text is already recorded for this type.
        String data = debugInfo.getUnDuplicateData(debugTrace);
        if(data != null) {
            writeFile(debugTraceType, preInfo + data +
                    "\n----------------------------------------------------------------------------------------------------------------------------------------------------------------\n\n");
        }
    }

    private String getStackTrace() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if(stackTrace == null) {
            return "no stack...";
        }
        // 跳过前 6 帧，最多取到第 25 帧
        int maxStack = Math.min(stackTrace.length, 6 + 18 + 1);
        HttpLog.i(TAG, "stackTrace.length: " + stackTrace.length);

        StringBuffer sb = new StringBuffer();

        for(int i = 6; i < maxStack; i++) {
            final StackTraceElement element = stackTrace[i];
            // Every frame except the first is preceded by " <- " and a line break.
            if (sb.length() > 0) {
                sb.append(" <- ");
                sb.append(System.getProperty("line.separator"));
            }
            sb.append(MessageFormat.format("    {0}.{1}() {2}",
                    element.getClassName(),
                    element.getMethodName(),
                    element.getLineNumber()
            ));
        }
        return sb.toString();
    }

    /**
     * Strings are trimmed and blank ones dropped; other values are added as JSONArray.get returns
     * them. For example, [" a ", "", 404] gives ["a", 404]; a JSONException on one element skips
     * only that element.
     */
    private <T> List<T> convertJsonArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        } else {
            List<T> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    if(jsonArray.get(i) instanceof String) {
                        if(!"".equals(((String) jsonArray.get(i)).trim())) {
                            list.add((T) ((String) jsonArray.get(i)).trim());
                        }
                    } else {
                        list.add((T) jsonArray.get(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return list;
        }
    }

    /**
     * Keys and values are trimmed, and optString turns values into text, so {"code": 500} becomes
     * code -> "500".
     */
    private Map<String, String> convertJsonObject(JSONObject jsonObject) {
        if(jsonObject == null) {
            return null;
        } else {
            Map<String, String> resultMap = new HashMap<>();
            Iterator<String> iterator = jsonObject.keys();
            while(iterator.hasNext()) {
                String key = iterator.next().trim();
                resultMap.put(key, jsonObject.optString(key).trim());
            }
            return resultMap;
        }
    }

    /**
     * Lines are joined without their line breaks; any exception returns null.
     */
    private String readFile(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Opens the file in append mode with UTF-8. Errors are printed and otherwise ignored.
     */
    private void writeFile(DebugCheckType debugTraceType, String content) {
        OutputStreamWriter out = null;
        String targetPath = exDirPath + debugTraceType.filePath;
        HttpLog.i(TAG, " writeFile path: " + targetPath, "append: ", content);
        try {
            File file = new File(targetPath);
            out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            out.write(content);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
