/*
 * Supplies the main page's RecyclerView with MainBanner tiles and sends each tile click to a
 * matching cast screen. Static helpers prepare the banner list before the adapter gets it:
 * dealUsbCast inserts the USB-cast tile and checkNeedRemove drops tiles the device cannot use.
 * Binding sets a shortened label, picks a network or bundled image, and attaches focus and click
 * listeners. A click runs through onClick, which tries the computer, USB and wireless-display
 * shortcuts in that order, then checks the network before launching an activity by start type,
 * package or action. mContext supplies resources and is also cast to Activity for the network
 * dialog, so it must be an Activity whenever that dialog can appear.
 */
package com.zalmevik.multiscreen.screenhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.baselibrary.utils.CheckAppUtil;
import com.zalmevik.baselibrary.utils.CloudLogJuHaoKan;
import com.zalmevik.baselibrary.utils.Common;
import com.zalmevik.baselibrary.utils.DeviceConfig;
import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.baselibrary.widget.NetWorkManager;
import com.zalmevik.multiscreen.glide.ImageLoadUtil;
import com.zalmevik.multiscreen.screenhelper.utils.ShowToast;
import com.zalmevik.multiscreen.screenhelper.widgets.MainBanner;
import com.zalmevik.multiscreen.screenhelper.widgets.NetworkDialog;
import com.zalmevik.multiscreen.screenhelper.widgets.SubBanner;
import com.gallemex.hoverlibrary.HoverRelativeLayout;
import com.pelvalor.ru.screenhelper.RuCableGuideActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainPageAdapter  extends RecyclerView.Adapter<MainPageAdapter.ViewHolder> {
    private static final String TAG = MainPageAdapter.class.getSimpleName();
    /**
     * Bounds for label truncation in onBindViewHolder: labels keep characters 0 up to 15.
     */
    private static final int NUM_0 = 0;
    private static final int NUM_15 = 15;
    /**
     * Intent extra key that carries the banner id into the activity started by
     * startActivityForBannerId.
     */
    private static final String BANNER_ID = "bannerId";
    /**
     * Intent extra key, always set to false, on the wireless-display launch in
     * startActivityForShow.
     */
    private static final String  SET_INTRODUCE_SHOW = "setintroduceshow";
    /**
     * System property read by checkNeedRemove; when it equals PROP_SHOW_JU_ITEM_TYPE_NOT_SHOW,
     * media-app tiles are removed.
     */
    static final String PROP_SHOW_JU_ITEM_TYPE = "ro.his.laser_machine_type";
    /**
     * Second system property read by checkNeedRemove; when it equals
     * PROP_SHOW_JU_ITEM_TYPE_NOT_SHOW_2, media-app tiles are removed as well.
     */
    static final String PROP_SHOW_JU_ITEM_TYPE_2 = "ro.product.vendor.manufacturer";
    static final String PROP_SHOW_JU_ITEM_TYPE_NOT_SHOW = "1";
    static final String PROP_SHOW_JU_ITEM_TYPE_NOT_SHOW_2 = "Leica";
    /**
     * checkComputer launches the computer screen only when this property is not the no-support
     * value below.
     */
    public static final String PROP_SUPPORT_COMPUTER = "ro.his.tv.webcast_support";
    public static final String PROP_SUPPORT_COMPUTER_VALUE_NO_SUPPORT = "-1";
    /**
     * List index where dealUsbCast inserts the USB tile when the list is long enough.
     */
    public static final int USB_CAST_POSITION = 3;
    /**
     * Minimum gap in milliseconds between two repeated toasts in networkAvailable.
     */
    private static final long MAX_CLICK_TIME_INTEVAL = 2000;
    /**
     * Time of the last toast shown by networkAvailable. It starts at 0, so the first toast is
     * never suppressed.
     */
    private long mLastClickTime = 0;
    private OnItemFocusedListener mOnItemFocusedListener;
    /**
     * At most one network dialog is kept: showDialog dismisses this one before it builds a
     * replacement, and every caller stores the result back here.
     */
    private NetworkDialog mNetDialog;
    private Context mContext;

    List<MainBanner> mData = new ArrayList<>();

    /**
     * Copies the caller's banners into this adapter's own list, so later changes to the caller's
     * list appear only through setData.
     */
    MainPageAdapter(Context context, List<MainBanner> list) {
        Log.d(TAG, "MainPageAdapter");
        mData.clear();
        Log.v(TAG, "MainPageAdapter clear");
        mData.addAll(list);
        Log.v(TAG, "MainPageAdapter addAll");
        mContext = context;
        Log.v(TAG, "MainPageAdapter mContext");
    }

    /**
     * List.equals compares the lists element by element using MainBanner.equals. The list is
     * replaced and the view refreshed only when they differ, so a refresh with identical data
     * causes no rebind.
     */
    void setData(List<MainBanner> data) {
        Log.d(TAG, "setData");
        if (!mData.equals(data)) {
            Log.i(TAG, "cache_data setData data not same refresh ui");
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        } else {
            Log.i(TAG, "cache_data setData data same not notify");
        }
    }

    /**
     * Adds the USB-cast tile only when the device supports USB casting. The contains check depends
     * on MainBanner.equals matching this freshly built banner, so repeated calls add the tile only
     * once. For example, a list of 5 gets the tile at index 3, shifting the old fourth item to
     * index 4. A list of 3 or 2 gets it appended at the end.
     */
    public static void dealUsbCast(Context context, List<MainBanner> data) {
        Log.d(TAG, "dealUsbCast");
        if (context == null) {
            Log.d(TAG, "context == null");
            return;
        }
        if (data == null) {
            Log.d(TAG, "list == null");
            return;
        }
        if (CheckAppUtil.isSupportUsbCast(context)) {
            Log.d(TAG, "need show usb");
            // The tile is built with empty URL fields and a bundled icon; onBindViewHolder matches
            // this exact title to show the local icon.
            MainBanner bannerTmp = new MainBanner(null, "" , "Кабельное подключение", "", R.drawable.ic_usb_48);
            if (data.contains(bannerTmp)) {
                Log.d(TAG, "list.contains usb");
                return;
            }
            // Strictly greater: with exactly 3 items, add(3, …) and add(…) give the same result,
            // so appending covers that case.
            if (data.size() > USB_CAST_POSITION) {
                data.add(USB_CAST_POSITION, bannerTmp);
            } else {
                data.add(bannerTmp);
            }
        }
    }

    /**
     * Removes by substring match, so each removal drops every tile whose title contains the text.
     * Media-app tiles go when either property matches. NFC tiles go when the model has no NFC
     * casting, and any title containing "Android" goes when wireless display is unsupported.
     */
    public static void checkNeedRemove(Context context, List<MainBanner> data) {
        Log.d(TAG, "checkNeedRemove");
        if(PROP_SHOW_JU_ITEM_TYPE_NOT_SHOW_2.equals(DeviceConfig.getProp(PROP_SHOW_JU_ITEM_TYPE_2))) {
            removeDataForTitle(data, "Медиаприложение");
        }
        if (PROP_SHOW_JU_ITEM_TYPE_NOT_SHOW.equals(DeviceConfig.getProp(PROP_SHOW_JU_ITEM_TYPE))) {
            removeDataForTitle(data, "Медиаприложение");
        }
        if (!Common.isNfcCastmodel(context)) {
            removeDataForTitle(data, "NFC");
        }
        if (!CheckAppUtil.checkSupportWifiDisplay(context)) {
            removeDataForTitle(data, "Android");
        }
    }

    /**
     * Removes every matching entry, not only the first. The match is a case-sensitive substring
     * test. Iterator.remove is used because removing through the list while iterating would throw
     * ConcurrentModificationException.
     */
    static void removeDataForTitle(List<MainBanner> data, String title) {
        Log.d(TAG, "removeDataForTitle");
        Iterator<MainBanner> itera =  data.iterator();
        while (itera.hasNext()) {
            MainBanner tmpBanner = itera.next();
            String titleTmp = tmpBanner.getTitle();
            if (titleTmp.contains(title)) {
                Log.d(TAG, "removeDataForTitle title");
                itera.remove();
            }
        }
    }

    /**
     * Holds the three row views, looked up once per inflated row and reused each time the row is
     * recycled.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private HoverRelativeLayout relativeLayout;
        private TextView textView;
        private ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.iv_new_main_page);
            textView = itemView.findViewById(R.id.item_subtitle);
            imageView = itemView.findViewById(R.id.iv_image);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating through the themed wrapper makes the row layout resolve its attributes against
        // the theme chosen in getContextThemeWrapper.
        LayoutInflater layoutInflater = LayoutInflater.from(getContextThemeWrapper(parent.getContext()));
        View view = layoutInflater.inflate(R.layout.rv_item_mainpage,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            Log.v(TAG, "onBindItemHolder title " + mData.get(position).getTitle());
            Log.v(TAG, "onBindItemHolder neturl " + mData.get(position).getImageNetUrl());
            Log.v(TAG, "onBindItemHolder localurl " + mData.get(position).getLocalResource());
        String name = mData.get(position).getTitle();

        // Short labels replace the long titles of the built-in entries (by title: the entries
        // before them depend on the TV, so their positions vary)
        if ("Видео из приложений".equals(name)) {
            name = "Видео-прилож.";
        } else if ("Кабельное подключение".equals(name)) {
            name = "По кабелю";
        }

        // Titles longer than 15 characters are cut to their first 15.
        String nameTmp = name.length() > NUM_15 ? name.substring(NUM_0, NUM_15) : name;
        // Example: the short label for the USB tile is under 15 characters, so it is shown whole.
        holder.textView.setText(nameTmp);
        final ImageView itemImage = holder.imageView;

        // Network images are used only when the application holds a downloaded banner list and
        // this entry is not marked local. The USB tile still uses its bundled icon because
        // dealUsbCast builds it with an empty URL.
        if (ShareCenterApplication.getMainBannerList() != null && !mData.get(position).isLocalData()) {
            Log.v(TAG, "use net pic");
            if (mData == null || mData.get(position) == null) {
                return;
            }
            if ("Кабельное подключение".equals(mData.get(position).getTitle())) {
                dealLocalImage(position, itemImage);
            } else {
                showMianImage(itemImage, mData.get(position).getImageNetUrl());
            }
        } else {
            Log.v(TAG, "use local pic");
            dealLocalImage(position, itemImage);
        }
        // Reports a position only when focus is gained and a listener is set. Focus gained while
        // the view is hovered is ignored.
        holder.relativeLayout.getViewProxy().setOnFocusChangePsychicListener((v, hasFocus, focusAction) -> {
            if (hasFocus && mOnItemFocusedListener != null) {
                Log.v(TAG, "setOnFocusedChangeListener onItemFocused " + position);
                if (v.isHovered()) {
                    return;
                }
                mOnItemFocusedListener.onItemFocused(position);
            }
        });

        // The lambda uses the position captured at bind time. The size checks keep a click from
        // indexing past the end if the list shrank after binding.
        holder.relativeLayout.setOnClickListener(view -> {
            Log.v(TAG, "onClick ItemCount " + position);
            if (mData.size() > 0) {
                if (position < mData.size()) {
                    onClick(mData.get(position).getSubBannerList(), position, mData.get(position).getTitle(), mData.get(position).getSubTitle());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Matches known titles exactly to bundled drawables and falls back to the banner's own local
     * resource id. The background is cleared first so a recycled row drops its old background.
     * Loader exceptions are logged and not rethrown, so a failed image leaves the row without a
     * picture instead of crashing the bind.
     */
    void dealLocalImage (int position, ImageView tmpImageView) {
        if (mData == null || mData.get(position) == null) {
            return;
        }
        tmpImageView.setBackgroundResource(0);
        try {
            if ("Android".equals(mData.get(position).getTitle())) {
                ImageLoadUtil.displayImageWithPlaceholer_I(mContext.getApplicationContext(), R.drawable.ic_android, 0, tmpImageView);
            } else if ("iPhone".equals(mData.get(position).getTitle())) {
                ImageLoadUtil.displayImageWithPlaceholer_I(mContext.getApplicationContext(), R.drawable.ic_apple, 0, tmpImageView);
            } else if ("Видео из приложений".equals(mData.get(position).getTitle())) {
                ImageLoadUtil.displayImageWithPlaceholer_I(mContext.getApplicationContext(), R.drawable.ic_video, 0, tmpImageView);
            } else if ("Кабельное подключение".equals(mData.get(position).getTitle())) {
                ImageLoadUtil.displayImageWithPlaceholer_I(mContext.getApplicationContext(), R.drawable.ic_usb_48, 0, tmpImageView);
            } else if ("NFC".equals(mData.get(position).getTitle())) {
                ImageLoadUtil.displayImageWithPlaceholer_I(mContext.getApplicationContext(), R.drawable.ic_nfc, 0, tmpImageView);
            } else if ("Компьютер".equals(mData.get(position).getTitle())) {
                ImageLoadUtil.displayImageWithPlaceholer_I(mContext.getApplicationContext(), R.drawable.ic_pc, 0, tmpImageView);
            } else {
                ImageLoadUtil.displayImageWithPlaceholer_I(mContext.getApplicationContext(), mData.get(position).getLocalResource(), 0, tmpImageView);
            }
        } catch (Exception e) {
            Log.e(TAG, "dealLocalImage : " + e.getMessage());
        }
    }

    /**
     * The old drawable is cleared first so a recycled row does not show the previous tile's
     * picture while the network image loads. Failures are only logged.
     */
    void showMianImage(final ImageView mianImageView, String imageurl) {
        mianImageView.setImageDrawable(null);
        try {
            ImageLoadUtil.displayNetImageWithPlaceholer_I(mContext.getApplicationContext(), imageurl, 0, mianImageView);
        } catch (Exception e) {
            Log.e(TAG, "showMianImage : " + e.getMessage());
        }
    }

    /**
     * Each check returns true once it has handled the click, and onClick stops there. The order
     * is: computer (main or subtitle), USB cast, wireless display, then network-dependent
     * launches.
     */
    void onClick(ArrayList<SubBanner> itemList, int mainBannerIndex, String mainTitle, String subTitle) {
        Log.i(TAG, "sun_ mainBannerIndex = " + mainBannerIndex);
        Log.i(TAG, "sun_ itemList.size = " + (itemList == null ? -1 : itemList.size()));
        Log.i(TAG, "sun_ mainTitle = " + mainTitle);
        Log.i(TAG, "sun_ subTitle = " + subTitle);
        if (checkComputer(mainTitle) || checkComputer(subTitle)) {
            return;
        }
        if (checkUsbCast(mainTitle)) {
            return;
        }
        String packagename = null;
        String action = null;
        int bannerId = -1;
        int starttype = -1;
        // Only the first sub-banner supplies the launch data. With no sub-banners these stay null
        // and -1, which later leads to the error toast in checkStartStatus unless the list is
        // local.
        if (itemList != null) {
            packagename = itemList.get(0).getPackageName();
            action = itemList.get(0).getAction();
            bannerId = itemList.get(0).getBannerId();
            starttype = itemList.get(0).getStartStyle();
            Log.v(TAG, "title  " + itemList.get(0).getTitle() + "  packagename  " +
                    packagename + "  action  " + action + "  starttype  " + starttype
                    + "  thumbRecyclerView .onItemClick:  " + mainBannerIndex + ";starttype = " + starttype);
        }
        // Runs before the network check, so a wireless-display start needs no network connection.
        if (checkDisconnect(mainBannerIndex)) {
            return;
        }
        if (NetWorkManager.getInstance(mContext).isNetworkAvailable()) {
            checkNetAvailable(mainBannerIndex, packagename, action, bannerId, starttype);
        } else {
            // No network: the click ends with the network dialog. The cast to Activity needs
            // mContext to be an Activity.
            mNetDialog = showDialog((Activity) mContext, mNetDialog,
                    R.string.network_prompt1,R.string.network_prompt2, R.string.network_negative,
                    R.string.network_positive);
            Log.v(TAG, "show network dialog ");
        }
    }

    /**
     * Returns true only for an exact title match on a device that supports USB casting. It then
     * opens the cable guide in a new task and reports the click through CloudLogJuHaoKan. In every
     * other case onClick carries on.
     */
    public boolean checkUsbCast(String mainTitle) {
        if (mainTitle == null) {
            return false;
        }
        Log.i(TAG, "checkUsbCast = " + mainTitle);
        if ("Кабельное подключение".equals(mainTitle)) {
            if (CheckAppUtil.isSupportUsbCast(mContext)) {
                Log.i(TAG, "sun_ has usbcast apk jump");
                Context context = mContext;
                Intent intent = new Intent(context, RuCableGuideActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                CloudLogJuHaoKan.EventLogReportHicast("201001", null,
                        mContext.getResources().getString(R.string.text_mainTitle), mainTitle, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by substring. It needs the support property not set to -1 and an installed app
     * declaring the "multicast_windows_support" meta key. In portrait it only shows a toast, but
     * it still returns true, so the click is consumed and nothing else launches.
     */
    boolean checkComputer (String mainTitle) {
        if (mainTitle == null) {
            return false;
        }
        if (mainTitle.contains("Компьютер")) {
            if (! PROP_SUPPORT_COMPUTER_VALUE_NO_SUPPORT.equals(DeviceConfig.getProp(PROP_SUPPORT_COMPUTER)) &&
                    CheckAppUtil.checkHasAppForMetaKey(mContext, "multicast_windows_support")) {
                if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    new ShowToast(mContext).ShowToastInfo(mContext.getResources().getString(R.string.computer_can_not_portrait), Toast.LENGTH_SHORT);
                } else {
                    Log.i(TAG, "sun_ has computer apk jump");
                    CheckAppUtil.startActivityForAction(mContext, CheckAppUtil.getInstance(mContext).getStringValueForMetaKey("multicast_windows_support"));
                    CloudLogJuHaoKan.EventLogReportHicast("201001", null,
                            mContext.getResources().getString(R.string.text_mainTitle), mainTitle, null);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * If the first entry is local, the whole list is the bundled fallback, and any tile opens the
     * media-share screen with both positions -1. Otherwise start type 1 opens media share at this
     * banner with sub-position 0, and any other type launches by package and action.
     */
    void checkNetAvailable(int mainBannerIndex, String packageName, String action, int bannerId, int starttype) {
        if (mData.get(0).isLocalData()) {
            mediaShareActivityStartOnClick(mContext, -1,-1);
            return;
        }
        Log.e(TAG, " onItemClick()" + mainBannerIndex);
        if (starttype == 1) {
            mediaShareActivityStartOnClick(mContext, mainBannerIndex,0);
        } else {
            Log.e(TAG, "thumbRecyclerView .onItemClick no startType");
            rotateImageOnClick(packageName, action, bannerId);
        }
    }

    /**
     * Applies only when getMiracastType() is 0. It returns true only if wireless display was
     * actually started. A null or empty list, a null entry or a null title lets onClick continue.
     */
    boolean checkDisconnect(int mainBannerIndex) {
        if (ShareCenterApplication.getMiracastType() == 0) {
            if (mData == null) {
                return false;
            }
            if (mData.size() == 0) {
                return false;
            }
            if (mData.get(mainBannerIndex) == null) {
                return false;
            }
            String title = mData.get(mainBannerIndex).getTitle();
            String subTitle = mData.get(mainBannerIndex).getSubTitle();
            Log.i(TAG, "checkDisconnect subTitle : " + subTitle);
            if (title == null) {
                return false;
            }
            // A null subtitle also matches, so for example a tile titled "iPhone" with no subtitle
            // starts wireless display on a supporting device.
            if (title.contains("Android") || subTitle == null || subTitle.contains("Android")) {
                if (CheckAppUtil.checkSupportWifiDisplay(mContext)) {
                    CheckAppUtil.startWifiDisplay(mContext);
                    CloudLogJuHaoKan.EventLogReportHicast("201001", null,
                            mContext.getResources().getString(R.string.text_mainTitle), title, null);
                    Log.i(TAG, "sun_report_adapter 288 : " + title);
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Steps in order: a missing package or action shows an error toast, and the wireless-display
     * package is handled by checkDisplay. With a network, the document-cast package is handled by
     * networkAvailable. With no network, the dialog is shown and the action launch below still
     * runs.
     */
    void rotateImageOnClick(String packageName, String actionName, int bannerId) {
        if (checkStartStatus(packageName, actionName)) {
            return;
        }
        if (checkDisplay(packageName)) {
            return;
        }
        if (NetWorkManager.getInstance(mContext).isNetworkAvailable()) {
            if (networkAvailable(packageName)) {
                return;
            }
        } else {
            mNetDialog = showDialog((Activity) mContext, mNetDialog,
                    R.string.network_prompt1,R.string.network_prompt2, R.string.network_negative,
                    R.string.network_positive);
        }
        startActivityForBannerId(mContext, actionName, bannerId);
    }

    /**
     * Handles only the document-cast package and returns true for it in every branch. When
     * sGlobalScreenNum is 1 it shows a toast at most once per 2000 ms. For example, after a toast
     * at time T, a click at T+1500 shows nothing and a click at T+2500 shows it again. Otherwise
     * it calls ActivityMediashare.startReportLog.
     */
    boolean networkAvailable(String packageName) {
        Log.v(TAG, "isNetworkAvailable startActivity:" + packageName);
        if ("com.zalmevik.documentcast".equals(packageName)) {
            Log.v(TAG, "start Document  Cast Activity");
            if (ShareCenterApplication.sGlobalScreenNum == 1) {
                if ((System.currentTimeMillis() - mLastClickTime) > MAX_CLICK_TIME_INTEVAL) {
                    ShowToast toast=new ShowToast(mContext);
                    toast.ShowToastInfo(mContext.getResources().getString(R.string.filetransfer_cannot_enter), Toast.LENGTH_SHORT);
                    mLastClickTime = System.currentTimeMillis();
                }
            } else {
                ActivityMediashare.startReportLog(mContext);
            }
            return true;
        }
        return false;
    }

    /**
     * Handles the wireless-display package only. When the access point is off it turns Wi-Fi on
     * and opens the wireless-display screen; when it is on, it shows the access-point dialog
     * instead. It returns true either way.
     */
    boolean checkDisplay(String packageName) {
        if ("com.zalmevik.wifidisplay".equals(packageName)) {
            if (!NetWorkManager.getInstance(mContext).isApEnabled()) {
                NetWorkManager.getInstance(mContext).turnOnWifi();
                Log.v(TAG, "startActivity Miracast");
                startActivityForShow(mContext);
            } else {
                mNetDialog = showDialog((Activity) mContext, mNetDialog,
                        R.string.ap_prompt1,R.string.ap_prompt2, R.string.ap_negative,
                        R.string.ap_positive);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true and shows the generic error toast when either the package or the action is
     * null. The launch needs both.
     */
    boolean checkStartStatus(String packageName, String actionName) {
        if (packageName != null && actionName != null) {
            return false;
        }
        ShowToast toast=new ShowToast(mContext);
        Context tmpContext = mContext;
        String tStr = "e == null";
        Log.e(TAG, "no actions error: " +  tStr);
        toast.ShowToastInfo(tmpContext.getResources().getString(R.string.erro),Toast.LENGTH_SHORT);
        return true;
    }

    /**
     * Starts an implicit intent by action with the banner id as an extra. FLAG_ACTIVITY_NEW_TASK
     * lets a non-Activity context start it. If startActivity throws, for example because no
     * activity handles the action, the user sees the error toast.
     */
    static void startActivityForBannerId(Context context, String actionName, int bannerId) {
        if (context == null) {
            return;
        }
        if (actionName == null) {
            return;
        }
        Intent intent = null;
        try {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(actionName);
            intent.putExtra(BANNER_ID,bannerId);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "no action :" + actionName);
            ShowToast toast=new ShowToast(context);
            toast.ShowToastInfo(context.getResources().getString(R.string.erro),Toast.LENGTH_SHORT);
        }

    }

    /**
     * Same pattern as startActivityForBannerId, but with a fixed action and SET_INTRODUCE_SHOW set
     * to false.
     */
    static void startActivityForShow(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = null;
        try {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("com.zalmevik.action.WIFIDISPLAY");
            intent.putExtra(SET_INTRODUCE_SHOW, false);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            ShowToast toast=new ShowToast(context);
            toast.ShowToastInfo(context.getResources().getString(R.string.erro),Toast.LENGTH_SHORT);
        }
    }

    /**
     * Opens ActivityMediashare in a new task with the main and sub positions as extras.
     * checkNetAvailable passes -1 for both when the list is the local fallback.
     */
    static void mediaShareActivityStartOnClick(Context context, int MainBannerPosition,int position) {
        if (context == null) {
            return;
        }
        Log.v(TAG, "isNetworkAvailable flt2tv android startActivity ActivityMediashare");
        Intent conIntent = new Intent(context, ActivityMediashare.class);
        conIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.v(TAG, "MainBannerPosition: " + MainBannerPosition + " position = " + position);
        conIntent.putExtra("StartWidgetType", false);
        conIntent.putExtra("MainBannerPosition", MainBannerPosition);
        conIntent.putExtra("SubBannerPosition", position);
        context.startActivity(conIntent);
    }

    /**
     * Dismisses any existing dialog before building a new one, so at most one is visible. The
     * caller must keep the returned dialog for the next call to dismiss.
     */
    static NetworkDialog showDialog(Activity context, NetworkDialog dialog,
                                    int resId1, int resId2, int resId3, int resId4) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new NetworkDialog(5000,context, R.style.Dialog_Fullscreen, context.getResources().getString(resId1),
                context.getResources().getString(resId2),
                context.getResources().getString(resId3),
                context.getResources().getString(resId4));
        dialog.show();
        return dialog;
    }

    /**
     * The first matching theme check wins, in this order: light, the second theme, red-black, then
     * default.
     */
    static ContextThemeWrapper getContextThemeWrapper (Context context) {
        if (Common.isLight()) {
            return new ContextThemeWrapper(context, R.style.AppLightTheme);
        } else if (Common.isLeicaTheme()) {
            return new ContextThemeWrapper(context, R.style.AppLeicaTheme);
        } else if (Common.isRedBlack()) {
            return new ContextThemeWrapper(context, R.style.AppRedBlackTheme);
        } else {
            return new ContextThemeWrapper(context, R.style.AppDefaultTheme);
        }
    }

    /**
     * Passing null turns off focus callbacks, because the bound listener checks for null each time
     * focus changes.
     */
    void setOnItemFocusedListener(OnItemFocusedListener onItemFocusedListener) {
        this.mOnItemFocusedListener = onItemFocusedListener;
    }

    /**
     * Receives the adapter position captured when the focused tile was bound.
     */
    interface OnItemFocusedListener {
        void onItemFocused(int position);
    }
}
