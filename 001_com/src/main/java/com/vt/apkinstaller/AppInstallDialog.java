/*
 * Shows a modal installer dialog for one APK whose path comes from a URI read at construction. A
 * background task parses the archive for its label, icon, version and permission labels. A Handler
 * then decides which child of a FrameLayout container is visible: the confirm, same-version,
 * parse-error or install/result screen. Starting an install checks a Settings.Global ignore flag
 * and the white and black lists, then hands the package name and path to InstallManager. That
 * manager's listener posts INSTALL_RESULT messages back to the handler. Fields filled by the task
 * are read later on the UI thread, and onStop undoes the listener registration made in the
 * constructor.
 */
package com.vt.apkinstaller;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalmevik.installer.listener.IUpdateListener;
import com.zalmevik.installer.manager.InstallManager;
import com.zalmevik.installer.utils.InstallUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Keeps parsing results in fields so the background task and the UI-thread show methods share them
 * without passing values; mUri is set only in the constructor, so each instance handles the single
 * APK chosen then.
 */
public class AppInstallDialog extends Dialog {
    public static final String TAG = AppInstallDialog.class.getSimpleName();

    private Context mContext;
    private Uri mUri;

    /**
     * Settings.Global keys read at install time: comma-separated white and black lists of package
     * names, an integer flag where 1 skips both lists, and a replacement text for a blocked
     * install.
     */
    private static final String INSTALL_WHITE_LIST = "install_white_list";
    private static final String INSTALL_BLACK_LIST = "install_black_list";
    private static final String INSTALL_IGNORE_RESTRICT = "install_ignore_restrict";
    private static final String INSTALL_FORBIDDEN_TEXT = "install_forbidden_text";

    /**
     * Id of the button that last lost focus; the permission ScrollView uses it as its next-down
     * target so pressing down returns to that button.
     */
    private int mLastFocusId;
    private PackageManager mPkgManager;
    private PackageInfo mPkgInfo;

    private ApplicationInfo mAppInfo;
    private ApplicationInfo mOldAppInfo;

    private Resources mResource;

    private String mNewVersionName;
    private String mOldVersionName;

    private FrameLayout mLayoutParent;
    private Button mStartInstall;

    /**
     * These hold localized permission labels, not permission names, so old and new permissions are
     * compared by label.
     */
    private List<String> mPermissionOld;
    private List<String> mPermissionNew;

    private Drawable mAppIcon;
    private String mAppLabel;
    /**
     * Set by the background task; true only when a copy installed for this user was found.
     */
    private boolean mIsUpdate = false;
    /**
     * Text shown for status 8; starts as the bundled string and can be replaced by the
     * Settings.Global text before each install check.
     */
    private String mInstallForbiddenText;

    public AppInstallDialog(Context context) {
        this(context, 0);
    }

    /**
     * Reads the APK location from Utils.getUri() instead of a parameter and registers the install
     * listener before any view exists; early results are dropped because the handler acts on
     * INSTALL_RESULT only while the install layout is visible.
     */
    public AppInstallDialog(Context context, int theme) {
        super(context, theme);
        setData(Uri.parse(Utils.getUri()));
        mContext = Utils.getContextThemeWrapper(context);
        mPkgManager = mContext.getPackageManager();
        InstallManager.getInstance(mContext).registerUpdateLisener(mIUpdateListener);
        mInstallForbiddenText = mContext.getResources().getString(R.string.installer_failed_not_allowed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any content is set, as the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        // Inflated from the wrapped context so theme attributes resolve; initView must follow
        // setContentView because it looks the container up by id.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_installer, null);
        window.setContentView(view);
        initView();
        // Parsing starts through the handler, whose LOAD_APPINFO case launches LoadAppInfoTask.
        mHandler.sendEmptyMessage(MessageHandler.LOAD_APPINFO);
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        // Dropping every pending message keeps a parse or install result posted after the stop
        // from touching the views.
        mHandler.removeCallbacksAndMessages(null);
        InstallManager.getInstance(mContext).unregisterUpdateLisener(mIUpdateListener);
        // Paired with the Utils.setWhiteList and setBlackList calls made in showAppInstall.
        Utils.cleanWhiteAndBlackList();
        super.onStop();
    }

    private void setData(Uri uri) {
        mUri = uri;
        Log.i(TAG, "setData: mUri = " + mUri.toString());
    }

    /**
     * Success maps to status 0; failure codes pass through
     * InstallerManager.installStatusToPublicStatus so they line up with the cases in
     * getExplanationFromErrorCode.
     */
    private IUpdateListener mIUpdateListener = new IUpdateListener() {
        @Override
        public void onUpdateSuccess(String s) {
            mHandler.sendMessage(mHandler.obtainMessage(MessageHandler.INSTALL_RESULT, 0, 0));
        }

        @Override
        public void onUpdateFailed(String s, int i) {
            Log.i(TAG, "onUpdateFailed: errorCode = " + i);
            int status = InstallerManager.installStatusToPublicStatus(i);
            mHandler.sendMessage(mHandler.obtainMessage(MessageHandler.INSTALL_RESULT, status, 0));
        }

        @Override
        public void onProgress(String s, float v) {
            Log.i(TAG, "onProgress: " + v);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            progressBar.setMax(Integer.MAX_VALUE);
            progressBar.setProgress((int) (Integer.MAX_VALUE * v));
        }
    };

    private void initView() {
        mLayoutParent = (FrameLayout) findViewById(R.id.container);
    }

    /**
     * Makes the direct child with the given id visible and sets every other child GONE; an id
     * matching no child hides them all.
     */
    private void showLayout(int id) {
        View view;
        for (int i = 0; i < mLayoutParent.getChildCount(); i++) {
            view = mLayoutParent.getChildAt(i);
            if (id == view.getId()) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds Resources over the APK file itself so its icon and label ids resolve against its own
     * resource table, using this device's display metrics and configuration; returns null when no
     * AssetManager could be made.
     */
    private static Resources getResource(Context context,String apkPath) {
        AssetManager assetManager = createAssetManger(apkPath);
        if (assetManager == null) {
            return null;
        }
        return new Resources(assetManager, context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
    }

    /**
     * Uses reflection to reach the AssetManager constructor and addAssetPath; any reflective
     * failure is logged and yields null.
     */
    private static AssetManager createAssetManger(String apkPath) {
        AssetManager assetManager = null;
        try {
            assetManager = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, apkPath);
        } catch (InvocationTargetException | NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            Log.w(TAG, "createAssetManger: ", e);
            return null;
        }
        return assetManager;
    }

    /**
     * The steps depend on their order: the permission lookup and update check need mPkgInfo from
     * getApkNameAndIcon, and getOldPermissions needs mOldAppInfo from checkIsUpdate.
     */
    private class LoadAppInfoTask extends AsyncTask<Void, Void, Boolean> {

        Uri mUrl = null;
        public LoadAppInfoTask(Uri uri) {
            mUrl = uri;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Stopping here on false means the later steps never see a null mPkgInfo.
            if (!getApkNameAndIcon(mUri.getPath())) {
                Log.i(TAG, "doInBackground: false");
                return false;
            }
            getApkPermissions();
            mIsUpdate = checkIsUpdate();
            if (mIsUpdate) {
                getOldPermissions();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mHandler.sendEmptyMessage(MessageHandler.SHOW_APPINFO);
            } else {
                mHandler.sendEmptyMessage(MessageHandler.SHOW_PARSE_ERROR);
            }
        }
    }

    /**
     * Returns false on a parse exception, a null archive info, an empty versionName, or a failure
     * to build Resources for the APK; pointing sourceDir and publicSourceDir at the archive lets
     * loadIcon and loadLabel read from the uninstalled file.
     */
    private boolean getApkNameAndIcon(String apkPath) {
        Log.i(TAG, "getApkNameAndIcon: apkPath = " + apkPath);
        try {
            mPkgInfo = mPkgManager.getPackageArchiveInfo(apkPath, PackageManager.GET_PERMISSIONS);
        } catch (Exception e) {
            Log.i(TAG, "getApkNameAndIcon: " + e.getMessage());
            return false;
        }

        if (mPkgInfo == null) {
            Log.i(TAG, "getApkNameAndIcon: mPkgInfo is null");
            return false;
        }
        mNewVersionName = mPkgInfo.versionName;
        mAppInfo = mPkgInfo.applicationInfo;
        mAppInfo.sourceDir = apkPath;
        mAppInfo.publicSourceDir = apkPath;
        // An APK without versionName counts as unparsable, which also guarantees showAppInfo can
        // call equals on mNewVersionName.
        if (android.text.TextUtils.isEmpty(mNewVersionName)) {
            return false;
        }
        mResource = getResource(mContext,apkPath);
        if (mResource == null) {
            return false;
        }
        try {
            // A missing icon or label resource does not fail the parse: the icon becomes null and
            // the label empty, so the PackageManager fallbacks below run.
            mAppIcon = mResource.getDrawable(mAppInfo.icon);
        } catch (android.content.res.Resources.NotFoundException e){
            Log.i(TAG, "mResource.getDrawable faile : "+e.getMessage());
            mAppIcon = null;
        }
        try {
            mAppLabel = mResource.getString(mAppInfo.labelRes);
        } catch (android.content.res.Resources.NotFoundException e){
            Log.i(TAG, "mResource.getString faile : "+e.getMessage());
            mAppLabel = "";
        }
        // Both values are read by now; the fallbacks below go through PackageManager rather than
        // mResource.
        mResource.getAssets().close();
        // An OutOfMemoryError while loading the fallback icon or label fails the whole parse
        // instead of crashing the dialog.
        if (mAppIcon ==null) {
            try {
                mAppIcon = mAppInfo.loadIcon(mPkgManager);
            } catch (OutOfMemoryError e) {
                Log.i("ApkIconLoader", e.toString());
                return false;
            }
        }

        if (TextUtils.isEmpty(mAppLabel)) {
            try {
                CharSequence label = mAppInfo.loadLabel(mPkgManager);
                mAppLabel = label.toString();
            } catch (OutOfMemoryError e) {
                Log.i("ApkLabelLoader", e.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Collects labels only for permissions the platform knows; unknown names give null and are
     * skipped, and an exception keeps whatever was gathered so far. Sorting uses a Collator for
     * Locale.CHINA, so labels follow that locale's collation rather than raw char order.
     */
    private void getApkPermissions() {
        mPermissionNew = new ArrayList<>();
        try {
            final String[] permissions = mPkgInfo.requestedPermissions;
            Log.i(TAG, "getApkPermissions: permissions.size = " + (permissions == null ? 0 : permissions.length));
            for (int i = 0; permissions != null && i < permissions.length; i++) {
                String permName = permissions[i];
                Log.i(TAG, "getApkPermissions: permName = " + permName);
                String permInfo = getPermissionInfoByName(permName);
                if (!TextUtils.isEmpty(permInfo)) {
                    mPermissionNew.add(permInfo);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getApkPermissions GET_PERMISSIONS : e = " + e.getMessage());
        }
        if (mPermissionNew.size() > 0) {
            final Comparator<Object> comparator = Collator.getInstance(Locale.CHINA);
            Collections.sort(mPermissionNew, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return comparator.compare(lhs, rhs);
                }
            });
        }
    }

    /**
     * canonicalToCurrentPackageNames maps a package renamed on the device to its current name;
     * rewriting both package-name fields makes the installed-copy lookup and the later install use
     * that name.
     */
    private boolean checkIsUpdate() {
        String[] oldPkgName = mPkgManager.canonicalToCurrentPackageNames(new String[] { mPkgInfo.packageName });
        if (oldPkgName != null && oldPkgName.length > 0 && oldPkgName[0] != null) {
            mPkgInfo.packageName = oldPkgName[0];
            mPkgInfo.applicationInfo.packageName = oldPkgName[0];
        }
        try {
            // MATCH_UNINSTALLED_PACKAGES can also return a package that is not installed for this
            // user, so FLAG_INSTALLED decides whether it counts as an update.
            mOldAppInfo = mPkgManager.getApplicationInfo(mPkgInfo.packageName,
                    PackageManager.MATCH_UNINSTALLED_PACKAGES);
            mOldVersionName = mOldAppInfo.packageName;
            if ((mOldAppInfo.flags & ApplicationInfo.FLAG_INSTALLED) == 0) {
                mOldAppInfo = null; // not installed for this user
                Log.i(TAG, "checkIsUpdate: ApplicationInfo.FLAG_INSTALLED");
            }
        } catch (PackageManager.NameNotFoundException e) {
            mOldAppInfo = null; // not installed
        }
        return mOldAppInfo != null;
    }

    /**
     * Sets mOldVersionName to the installed versionName and gathers the installed copy's
     * permission labels with the same lookup used for the new APK, so showAppInfo compares like
     * with like. On failure the list stays empty, and every new permission then shows as new.
     */
    private void getOldPermissions() {
        mPermissionOld = new ArrayList<>();
        if (mOldAppInfo == null) {
            return;
        }
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = mPkgManager.getPackageInfo(mPkgInfo.packageName, 4096);
            Log.i(TAG, "getOldPermissions: pkgInfo = " + pkgInfo);
            if (pkgInfo != null) {
                mOldVersionName = pkgInfo.versionName;
                String[] permissions = pkgInfo.requestedPermissions;
                if (permissions != null) {
                    Log.i(TAG, "getOldPermissions: Permissions.length = " + permissions.length);
                    for (int i = 0; i < permissions.length; i++) {
                        String permName = permissions[i];
                        Log.d(TAG, "getOldPermissions: permName = " + permName);
                        String permInfo = getPermissionInfoByName(permName);
                        if (!TextUtils.isEmpty(permInfo)) {
                            mPermissionOld.add(permInfo);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "getPackageInfo e = " + e.toString());
        }
    }

    /**
     * Returns the permission's display label, or null when the system does not know the name or
     * the label is null.
     */
    private String getPermissionInfoByName(String name) {
        String permInfo = null;
        PermissionInfo permInf = null;
        try {
            permInf = mPkgManager.getPermissionInfo(name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getPermissionInfo fail; name = " + name);
        }
        if (permInf != null) {
            CharSequence loadLabel = permInf.loadLabel(mPkgManager);
            if(loadLabel !=null){
                permInfo = loadLabel.toString();
            }
        }
        return permInfo;
    }

    /**
     * For an update whose versionName string equals the installed one, it switches to the same-app
     * screen instead. Otherwise each new label is sorted by whether the installed copy also has
     * it; for example new [A, B] against old [A] lists B under new permissions and A under all
     * permissions. A fresh install hides the old-version and new-permission views and lists every
     * label under all permissions.
     */
    private void showAppInfo() {
        initTextView(R.id.app_name, mAppLabel);
        ImageView icon = (ImageView) findViewById(R.id.app_icon);
        icon.setImageDrawable(mAppIcon);
        if (mIsUpdate) {
            if (mNewVersionName.equals(mOldVersionName)) {
                mHandler.sendEmptyMessage(MessageHandler.SHOW_SAME_APP);
                return;
            }
            String oldVersion = mContext.getResources().getString(R.string.installer_version_old) + mOldVersionName;
            initTextView(R.id.old_version, oldVersion);
            String newVersion = mContext.getResources().getString(R.string.installer_version_new) + mNewVersionName;
            initTextView(R.id.new_version, newVersion);

            StringBuilder newPermission = new StringBuilder();
            StringBuilder permission = new StringBuilder();
            for (int i = 0; i < mPermissionNew.size(); i++) {
                String newPer = mPermissionNew.get(i);
                if (mPermissionOld.contains(newPer)) {
                    if (permission.length() > 0) {
                        permission.append("\n");
                    }
                    permission.append("• " + newPer);
                } else {
                    if (newPermission.length() > 0) {
                        newPermission.append("\n");
                    }
                    newPermission.append("• " + newPer);
                }
            }
            // An empty builder leaves the layout's default text, since initTextView skips empty
            // strings.
            if (newPermission.length() > 0) {
                initTextView(R.id.new_permission, newPermission.toString());
            }
            if (permission.length() > 0) {
                initTextView(R.id.all_permission, permission.toString());
            }
        } else {
            initTextView(R.id.old_version, null, View.GONE);
            initTextView(R.id.new_permission, null, View.GONE);
            initTextView(R.id.new_permission_title, null, View.GONE);

            String newVersion = mContext.getResources().getString(R.string.installer_version_new) + mNewVersionName;
            initTextView(R.id.new_version, newVersion);

            StringBuilder permission = new StringBuilder();
            for (int i = 0; i < mPermissionNew.size(); i++) {
                if (permission.length() > 0) {
                    permission.append("\n");
                }
                String perName = mPermissionNew.get(i);
                permission.append("• " + perName);
            }
            if (permission.length() > 0) {
                initTextView(R.id.all_permission, permission.toString());
            }
        }
        // The ScrollView shares the focus listener so that pressing down from the list returns to
        // the last focused button.
        ScrollView listParent = (ScrollView) findViewById(R.id.list);
        listParent.setOnFocusChangeListener(mOnFocusChangeListener);
        initButton(R.id.cancel_install);
        mStartInstall = initButton(R.id.start_install);
        showLayout(R.id.layout_confirm);
        mStartInstall.requestFocus();
    }

    /**
     * Open gets focus only when the package resolves a launch activity; otherwise Cancel does.
     */
    private void showSameApp() {
        String title = mAppLabel + mContext.getResources().getString(R.string.installer_installed);
        initTextView(R.id.title_same_app, title);
        Button cancel = initButton(R.id.cancel_same_app);
        Button open = initButton(R.id.open_same_app);
        boolean canOpen = checkAppCanOpen(open);
        initButton(R.id.re_install);
        showLayout(R.id.layout_same_app);
        if (canOpen) {
            open.requestFocus();
        } else {
            cancel.requestFocus();
        }
    }

    /**
     * Every button shares the same focus, click and key listeners; checkAppCanOpen may later
     * replace the click listener on an open button.
     */
    private Button initButton(int id) {
        Button button = (Button) findViewById(id);
        button.setOnFocusChangeListener(mOnFocusChangeListener);
        button.setOnClickListener(mOnClickListener);
        button.setOnKeyListener(mOnKeyListener);
        return button;
    }

    private TextView initTextView(int id, String s) {
        return initTextView(id, s, View.VISIBLE);
    }

    /**
     * Null or empty text leaves the current text unchanged, so passing null changes only the
     * visibility.
     */
    private TextView initTextView(int id, String s, int visible) {
        TextView textView = (TextView) findViewById(id);
        if (!TextUtils.isEmpty(s)) {
            textView.setText(s);
        }
        if (textView.getVisibility() != visible) {
            textView.setVisibility(visible);
        }
        return textView;
    }

    private void showParseError() {
        Button cancel = initButton(R.id.cancel_parse_error);
        showLayout(R.id.layout_parse_error);
        cancel.requestFocus();
    }

    /**
     * Status 0 is success; any other value shows the failure icon and a message from
     * getExplanationFromErrorCode. The success icon comes from a theme attribute. On failure
     * checkAppCanOpen is never called, so the action button reads retry and keeps the shared click
     * listener, which runs showAppInstall again.
     */
    private void showInstallResult(int status) {
        Log.i(TAG, "showInstallResult: status = " + status);
        boolean success = (status == 0);
        int result_success = Utils.getResourceFromAttrs(mContext,
                R.styleable.InstallerTheme_installer_dialog_result_icon);
        ImageView imageView = (ImageView) findViewById(R.id.install_result_icon);
        imageView.setImageResource(success ? result_success : R.drawable.installer_ic_fail);
        String result = mContext.getResources().getString(success ? R.string.installer_success : R.string.installer_fail);
        initTextView(R.id.install_text, mAppLabel + result);
        String message = (success ? "" : getExplanationFromErrorCode(status));
        initTextView(R.id.install_fail_detail, message);
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        findViewById(R.id.install_buttons).setVisibility(View.VISIBLE);
        Button cancel = initButton(R.id.cancel_result);
        Button action = initButton(R.id.action_result);
        String action_text = mContext.getResources().getString(success ? R.string.installer_open : R.string.installer_retry);
        action.setText(action_text);
        if (success && checkAppCanOpen(action)) {
            action.requestFocus();
        } else {
            cancel.requestFocus();
        }
    }

    /**
     * Unless the ignore flag is 1, reloads the blocked text and both lists from Settings.Global
     * and asks Utils.isAllowed. A refused package never reaches InstallManager: it shows the
     * install layout first and then posts status 8, because INSTALL_RESULT is handled only while
     * that layout is visible.
     */
    private void showAppInstall() {
        ImageView icon = (ImageView) findViewById(R.id.app_icon_install);
        icon.setImageDrawable(mAppIcon);
        // A single space rather than empty, so initTextView really replaces any earlier failure
        // detail; empty text would be skipped.
        initTextView(R.id.install_fail_detail, " ");

        //close assetmanager when install start .
        if ( mResource != null ) {
            mResource.getAssets().close();
        }

        if (!isIgnoreRestrict()) {
            resetInstallForbiddenTxt();
            Utils.setWhiteList(getWhiteOrBlackListFromSettings(true));
            Utils.setBlackList(getWhiteOrBlackListFromSettings(false));

            boolean allowed = Utils.isAllowed(mPkgInfo.packageName);
            Log.i(TAG, "showAppInfo: apk is allowed to install: " + allowed);
            if (!allowed) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                showLayout(R.id.layout_install);
                Log.i(TAG, "showAppInfo: packageName = " + mPkgInfo.packageName);
                mHandler.sendMessage(mHandler.obtainMessage(MessageHandler.INSTALL_RESULT, 8, 0));
                return;
            }
        } else {
            Log.i(TAG, "showAppInstall: ignore restrict");
        }
        String result = mContext.getResources().getString(R.string.installer_installing);
        initTextView(R.id.install_text, mAppLabel + result);
        final ImageView successIcon = ((ImageView) findViewById(R.id.install_result_icon));
        successIcon.setImageDrawable(null);
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.install_buttons).setVisibility(View.GONE);
        showLayout(R.id.layout_install);
        // When InstallUtils.isNewInstaller() is false the bar is indeterminate rather than driven
        // by onProgress values.
        if (!InstallUtils.isNewInstaller()) {
            ((ProgressBar) findViewById(R.id.progress_bar)).setIndeterminate(true);
        }
        // Uses mAppInfo.packageName, which checkIsUpdate may have changed to the current name of a
        // renamed package.
        InstallManager.getInstance(mContext).installPackage(mAppInfo.packageName, mUri.getPath());
    }

    /**
     * Splits on commas without trimming, so spaces stay part of each entry; for example "a.b,c.d"
     * gives [a.b, c.d], and an unset or empty setting gives an empty list.
     */
    private List<String> getWhiteOrBlackListFromSettings(boolean white) {
        String listKey = white ? INSTALL_WHITE_LIST : INSTALL_BLACK_LIST;
        List<String> wbList = new ArrayList<>();
        String wbListTxt = Settings.Global.getString(mContext.getContentResolver(), listKey);
        if (!TextUtils.isEmpty(wbListTxt)) {
            Collections.addAll(wbList, wbListTxt.split(","));
        }
        return wbList;
    }

    /**
     * A missing setting defaults to 0, so restrictions apply unless the value is exactly 1.
     */
    private boolean isIgnoreRestrict() {
        boolean ignoreFlag = (1 == Settings.Global.getInt(mContext.getContentResolver(), INSTALL_IGNORE_RESTRICT, 0));
        return ignoreFlag;
    }

    private void resetInstallForbiddenTxt() {
        String textSettings = Settings.Global.getString(mContext.getContentResolver(), INSTALL_FORBIDDEN_TEXT);
        if (!TextUtils.isEmpty(textSettings)) {
            mInstallForbiddenText = textSettings;
        }
    }

    /**
     * Consumes left on any cancel button and up on the listed buttons so D-pad focus cannot leave
     * those edges; every other key and button falls through to default handling.
     */
    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                return 	(v.getId() == R.id.cancel_install) ||
                        (v.getId() == R.id.cancel_same_app) ||
                        (v.getId() == R.id.cancel_result) ||
                        (v.getId() == R.id.cancel_parse_error);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return 	(v.getId() == R.id.cancel_same_app) ||
                        (v.getId() == R.id.open_same_app) ||
                        (v.getId() == R.id.re_install) ||
                        (v.getId() == R.id.action_result) ||
                        (v.getId() == R.id.cancel_result) ||
                        (v.getId() == R.id.cancel_parse_error);
            }
            return false;
        }
    };

    /**
     * Cancel buttons close the dialog, and install, reinstall and the result action all start the
     * install flow; open buttons made launchable get their own listener in checkAppCanOpen.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.cancel_install:
                case R.id.cancel_same_app:
                case R.id.cancel_result:
                case R.id.cancel_parse_error:
                    dismiss();
                    break;
                case R.id.start_install:
                case R.id.re_install:
                case R.id.action_result:
                    showAppInstall();
                    break;
                default:
                    Log.d(TAG, "mOnClickListener else do nothing");
                    break;
            }
        }
    };

    /**
     * Focused buttons grow to 1.1 scale and return to 1.0 when focus leaves.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (R.id.list == v.getId()) {
                if (hasFocus) {
                    v.setNextFocusDownId(mLastFocusId);
                }
            } else {
                if (!hasFocus) {
                    mLastFocusId = v.getId();
                }
                float scale = hasFocus ? 1.1f : 1.0f;
                v.animate().scaleX(scale).scaleY(scale);
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor while the dialog is being constructed, so
     * messages run on that thread's Looper.
     */
    private class MessageHandler extends Handler {
        private static final int MSG_HANDLER = 0;
        private static final int LOAD_APPINFO = 1;
        private static final int SHOW_APPINFO = MSG_HANDLER + 2;
        private static final int SHOW_PARSE_ERROR = MSG_HANDLER + 3;
        private static final int SHOW_SAME_APP = MSG_HANDLER + 4;
        private static final int INSTALL_RESULT = MSG_HANDLER + 5;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_APPINFO:
                    LoadAppInfoTask load = new LoadAppInfoTask(mUri);
                    load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case SHOW_APPINFO:
                    showAppInfo();
                    break;
                case SHOW_PARSE_ERROR:
                    showParseError();
                    break;
                case SHOW_SAME_APP:
                    showSameApp();
                    break;
                // Results are ignored unless the install layout is showing, so a callback arriving
                // in another screen state does not replace it.
                case INSTALL_RESULT:
                    if (findViewById(R.id.layout_install).getVisibility() == View.VISIBLE) {
                        int status = msg.arg1;
                        showInstallResult(status);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Created during field initialization, before the constructor body registers the listener that
     * posts to it.
     */
    private MessageHandler mHandler = new MessageHandler();

    /**
     * A package counts as openable only when it has a launch intent that resolves to at least one
     * activity; then the button launches it and closes the dialog, otherwise the button is
     * disabled and unfocusable so focus skips it.
     */
    private boolean checkAppCanOpen(final Button open) {
        Intent launchIntent = null;
        launchIntent = mPkgManager.getLaunchIntentForPackage(mAppInfo.packageName);
        List<ResolveInfo> activities = launchIntent != null
                ? mPkgManager.queryIntentActivities(launchIntent, 0) : null;
        boolean canOpen = activities != null && activities.size() > 0;
        if (canOpen) {
            final Intent intent = launchIntent;
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(intent);
                }
            });
        } else {
            open.setEnabled(false);
            open.setFocusable(false);
        }
        return canOpen;
    }

    /**
     * Launch failures are only logged, and the dialog is dismissed either way.
     */
    private void startActivity(Intent intent) {
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e(TAG, "Could not start activity " + e.toString());
        }
        dismiss();
    }

    /**
     * Maps public status codes to messages; 8 uses mInstallForbiddenText, and any code without a
     * case, such as 1 or 3, falls back to the generic failure text.
     */
    private String getExplanationFromErrorCode(int errCode) {
        String errorDes = "";
        switch (errCode) {
            case 0:
                errorDes = mContext.getResources().getString(R.string.installer_success);
                break;
            case 2:
                errorDes = mContext.getResources().getString(R.string.installer_failed_blocked);
                break;
            case 4:
                errorDes = mContext.getResources().getString(R.string.installer_failed_invalid_apk);
                break;
            case 5:
                errorDes = mContext.getResources().getString(R.string.installer_failed_conflict);
                break;
            case 6:
                errorDes = mContext.getResources().getString(R.string.installer_failed_out_of_space);
                break;
            case 7:
                errorDes = mContext.getResources().getString(R.string.installer_failed_incompatible);
                break;
            case 8:
                errorDes = mInstallForbiddenText;
                break;
            default:
                errorDes = mContext.getResources().getString(R.string.installer_fail);
                break;
        }
        return errorDes;
    }
}
