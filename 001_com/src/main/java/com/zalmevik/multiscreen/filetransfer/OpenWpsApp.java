package com.zalmevik.multiscreen.filetransfer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.zalmevik.baselibrary.utils.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class OpenWpsApp {

    private final static String TAG = "OpenWpsApp";

    public static final int FILE_WPS_SUPPORT_SUFFIX = 1;

    public static final int FILE_WPS_NOT_SUPPORT_SUFFIX = 0;

    private static final String PACKAGE_NAME = "cn.wps.moffice";

    private static final String ACTIVITY_NAME = "cn.wps.moffice.documentmanager.PreStartActivity2";

    private static final String FILE_PREFIX = "file://";

    private static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";

    /**
     * Authority passed to FileProvider.getUriForFile; it has to match a provider declared for this
     * app, and the file has to lie in a path that provider exposes.
     */
    private static final String MEDIA_CENTER_PROVIDER_NAME = "com.pelvalor.ru.screenhelper.fileprovider";

    /**
     * Extension-to-MIME map, created by initHashMap on the first guessMimeTypeFromExtension call
     * and reused after that.
     */
    private static HashMap<String, String> extenMimeTypeMap = null;

    private static final String TXT_SUFFIX = "txt";

    private static final String PDF_SUFFIX = "pdf";

    private static final String PPT_SUFFIX = "ppt";

    private static final String PPTX_SUFFIX = "pptx";

    private static final String DOC_SUFFIX = "doc";

    private static final String DOCX_SUFFIX = "docx";

    private static final String XLS_SUFFIX = "xls";

    private static final String XLSX_SUFFIX = "xlsx";

    /**
     * open the document with an installed WPS app
     */
    public static void try2StartReader(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Log.i(TAG, "filePath is null");
            return;
        }
        if (filePath.startsWith(FILE_PREFIX)) {
            filePath = filePath.substring(FILE_PREFIX.length());
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Log.i(TAG, "file null, cannot open file");
            return;
        }

        // The suffix check runs on the whole path and needs no dot; see checkDocumentFileType.
        int isSupport = checkDocumentFileType(filePath);
        if (isSupport == FILE_WPS_NOT_SUPPORT_SUFFIX) {
            Log.w(TAG, "not support this kind!");
            return;
        }

        //WPS
        String mPackageName = getPackageName(context, PACKAGE_NAME);
        if (!TextUtils.isEmpty(mPackageName)) {
            Log.i(TAG, "packageName = " + mPackageName);
            ComponentName component = new ComponentName(mPackageName, ACTIVITY_NAME);
            installedOpen(context, file, getMimeType(file.getPath()), component);
        } else {
            Log.e(TAG, "not found wps app to open");
        }
    }

    /**
     * Walks the installed packages and returns the first one whose name contains pkgName, so
     * suffixed variants match as well; list order from PackageManager decides between several.
     * Every package is logged with its index. Any exception is logged and yields null, which
     * try2StartReader treats as no app found.
     */
    private static String getPackageName(Context context, String pkgName) {
        String packageName = null;
        PackageManager pm = context.getPackageManager();
        try {
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            int i = 0;
            for (PackageInfo packageInfo : packages) {
                Log.d(TAG, "i = " + i++ + ", " + packageInfo.packageName);
                if (packageInfo.packageName.contains(pkgName)) {
                    packageName = packageInfo.packageName;
                    return packageName;
                }
            }
        } catch (Exception ex) {
            Log.i(TAG, ex.getMessage());
        }
        return packageName;
    }

    /**
     * according to the file path, and change the path to file content type
     *
     * @param path the file path
     * @return the ContentType of the file
     */
    static String getMimeType(String path) {
        int extIndex = path.lastIndexOf(".");
        if (extIndex == -1) {
            return "*/*";
        }

        String ext = path.substring(extIndex + 1, path.length());
        ext = ext.toLowerCase();
        String mime = guessMimeTypeFromExtension(ext);
        if (mime != null) {
            return mime;
        } else {
            return "*/*";
        }
    }

    private static String guessMimeTypeFromExtension(String extension) {
        // A path ending in a dot yields an empty extension and so null here.
        if (extension == null || extension.isEmpty()) {
            return null;
        }

        if (extenMimeTypeMap == null) {
            extenMimeTypeMap = initHashMap();
        }

        return extenMimeTypeMap.get(extension);
    }

    static HashMap<String, String> initHashMap() {
        // Keys are lower case, matching the lower-cased extension from getMimeType, and cover the
        // same eight suffixes as checkDocumentFileType.
        HashMap<String, String> extenMap = new HashMap<>();
        extenMap.put("txt", "text/plain");
        extenMap.put("pdf", "application/pdf");
        extenMap.put("doc", "application/msword");
        extenMap.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        extenMap.put("xls", "application/vnd.ms-excel");
        extenMap.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        extenMap.put("ppt", "application/vnd.ms-powerpoint");
        extenMap.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");

        return extenMap;
    }

    private static int checkDocumentFileType(String documentName) {
        if (documentName != null) {
            if (documentName.toLowerCase().endsWith(DOC_SUFFIX)
                    || documentName.toLowerCase().endsWith(DOCX_SUFFIX)
                    || documentName.toLowerCase().endsWith(PPT_SUFFIX)
                    || documentName.toLowerCase().endsWith(PPTX_SUFFIX)
                    || documentName.toLowerCase().endsWith(PDF_SUFFIX)
                    || documentName.toLowerCase().endsWith(XLS_SUFFIX)
                    || documentName.toLowerCase().endsWith(XLSX_SUFFIX)
                    || documentName.toLowerCase().endsWith(TXT_SUFFIX)) {
                return FILE_WPS_SUPPORT_SUFFIX;
            }
        }
        return FILE_WPS_NOT_SUPPORT_SUFFIX;
    }

    /**
     * When the target package lacks the read permission, no data or type is set and the activity
     * is started with the component alone.
     */
    private static void installedOpen(Context context, File file, String mimeType, ComponentName component) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(component);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        Log.i(TAG, "mimeType=" + mimeType);
        // checkPermission asks about the target package's grant, not this app's.
        boolean isPermission = checkPackagePermission(context, component.getPackageName(), READ_EXTERNAL_STORAGE);
        if (isPermission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android N+ needs a content URI from the FileProvider plus a read grant
                uri = FileProvider.getUriForFile(context, MEDIA_CENTER_PROVIDER_NAME, file);
                Log.i(TAG, "file content uri=: " + uri.toString());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, mimeType);
            } else {
                uri = Uri.fromFile(file);
                Log.i(TAG, "uri data=" + uri);
                intent.setDataAndType(uri, mimeType);
            }
        } else {
            Log.i(TAG, "installedOpen: app has no permission " + READ_EXTERNAL_STORAGE);
        }
        try {
            // Any exception from startActivity, including a missing activity or a security
            // refusal, is only logged.
            context.startActivity(intent);
        } catch (Exception exception) {
            Log.w(TAG, "not found app to open ,exception value=" + exception);
        }
    }

    private static boolean checkPackagePermission(Context context, String pkg, String permission) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null && packageManager.checkPermission(permission, pkg) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
}
