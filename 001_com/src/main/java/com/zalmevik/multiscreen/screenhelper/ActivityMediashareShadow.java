/*
 * Starts itself with an integer code in its launch intent, then on start uses that code to call
 * one member inherited from ActivityMediashare with inputs built on the spot. onCreate reads the
 * code before calling the parent's onCreate, so codes 5 and 6 can clear the shared banner list
 * first and code 1 can pass a fixed set of titles to getTitleName. onStart then picks one switch
 * case, which may set inherited fields, the static fields of ShareCenterApplication or the one
 * reused Message before making its call. Nothing is shared between cases except that state, so the
 * result depends on what the parent and earlier launches left in those static fields.
 */
package com.zalmevik.multiscreen.screenhelper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zalmevik.baselibrary.widget.NetWorkManager;
import com.zalmevik.multiscreen.screenhelper.widgets.GuideImage;
import com.zalmevik.multiscreen.screenhelper.widgets.MainBanner;
import com.zalmevik.multiscreen.screenhelper.widgets.MediaShareAdapter;
import com.zalmevik.multiscreen.screenhelper.widgets.SubBanner;
import com.zalmevik.multiscreen.screenhelper.widgets.TitleBarWidget;
import com.gallemex.hoverlibrary.HoverRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class ActivityMediashareShadow extends ActivityMediashare {
    /**
     * Extra key under which every starter stores the code; onCreate reads it with a default of 0,
     * and 0 matches no branch in onCreate and no case in onStart.
     */
    private static final String INTENT_KEY = "intent_key";
    private final Handler mHandler = new Handler();
    /**
     * One Message obtained per instance and reused by every case that needs it: each case
     * overwrites what and passes it straight to handleMessage, so it is handled at once on the
     * calling thread rather than queued.
     */
    private final Message message = Message.obtain();
    /**
     * Set once in onCreate and read by onStart, so it keeps the launch code for the life of the
     * activity.
     */
    private int type;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, which Android
     * otherwise refuses. This overload adds no widget flag and no banner positions.
     */
    public static void startActivity(final Context context, final int type) {
        Intent i = new Intent(context, ActivityMediashareShadow.class);
        i.putExtra(INTENT_KEY, type);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Widget variant without positions: it marks the start as from a widget, stores the scene code
     * and puts -1 for both banner positions, where the five-argument overload takes them from the
     * caller.
     */
    public static void startActivityWidget(final Context context, final int type, final String widgetSceneCode) {
        Intent i = new Intent(context, ActivityMediashareShadow.class);
        i.putExtra(INTENT_KEY, type);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("StartWidgetType", true);
        i.putExtra("widgetSceneCode", widgetSceneCode);
        i.putExtra("MainBannerPosition", -1);
        i.putExtra("SubBannerPosition", -1);
        context.startActivity(i);
    }

    /**
     * Same extras as the three-argument widget starter, but the main and sub banner positions come
     * from the caller.
     */
    public static void startActivityWidget(final Context context, final int type, final String widgetSceneCode, int MainBannerPosition, int position) {
        Intent i = new Intent(context, ActivityMediashareShadow.class);
        i.putExtra(INTENT_KEY, type);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("StartWidgetType", true);
        i.putExtra("widgetSceneCode", widgetSceneCode);
        i.putExtra("MainBannerPosition", MainBannerPosition);
        i.putExtra("SubBannerPosition", position);
        context.startActivity(i);
    }

    /**
     * Non-widget start with positions: StartWidgetType is written as false and no scene code is
     * stored.
     */
    public static void startActivity(final Context context, final int type, int MainBannerPosition, int position) {
        Intent i = new Intent(context, ActivityMediashareShadow.class);
        i.putExtra(INTENT_KEY, type);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("StartWidgetType", false);
        i.putExtra("MainBannerPosition", MainBannerPosition);
        i.putExtra("SubBannerPosition", position);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that codes 5 and 6 can null the shared banner list before
        // the parent's setup runs.
        type = getIntent().getIntExtra(INTENT_KEY, 0);
        // Codes 5 and 6 have the same effect; only the launch code differs.
        if (type == 5) {
            ShareCenterApplication.sMainBannerList = null;
        }
        if (type == 6) {
            ShareCenterApplication.sMainBannerList = null;
        }
        super.onCreate(savedInstanceState);
        // Code 1 passes each title string in turn, one of them twice, then "default" to the static
        // getTitleName; nothing is done with any result.
        if (type == 1) {
            ActivityMediashare.getTitleName("Видео из приложений");
            ActivityMediashare.getTitleName("Локальная трансляция");
            ActivityMediashare.getTitleName("Видео из приложений");
            ActivityMediashare.getTitleName("Медиаприложение");
            ActivityMediashare.getTitleName("Трансляция с компьютера");
            ActivityMediashare.getTitleName("Зеркалирование телефона");
            ActivityMediashare.getTitleName("default");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Built on every start but read only by cases 43 to 46.
        GuideImage guide = new GuideImage();
        // Cases are not in numeric order, and any code with no case here (0 to 6, 15, 16, 42 and
        // above 70) does nothing on start.
        switch (type) {
            case 58:
                checkDiaplay("com.zalmevik.wifidisplay");
                break;
            case 14:
                // Case 14 gives a new SubBanner an empty helper image list before handling 1113,
                // so the handler sees an empty list instead of whatever sub banner was there
                // before.
                message.what = 1113;
                mSubBanner = new SubBanner();
                ArrayList<GuideImage> mlist = new ArrayList<GuideImage>();
                mSubBanner.setHelperImageList(mlist);
                handleMessage(message);
                break;
            case 7:
                message.what = 1114;
                handleMessage(message);
                break;
            case 8:
                message.what = 1117;
                handleMessage(message);
                break;
            case 9:
                // The current bubble is pointed at mPageLostView before message 1121 is handled.
                mCurrentBubble = mPageLostView;
                message.what = 1121;
                handleMessage(message);
                break;
            case 10:
                message.what = 3006;
                handleMessage(message);
                break;
                
            case 43:
                // Cases 43 to 46 each set sMiracastType to 0, 1, 2 or 3 before getType. The first
                // three give the guide the same package name; 46 sets only an image title and
                // leaves the package name unset.
                ShareCenterApplication.sMiracastType = 0;
                guide.setPackageName("com.zalmevik.wifidisplay");
                getType(guide);
                break;
            case 44:
                ShareCenterApplication.sMiracastType = 1;
                guide.setPackageName("com.zalmevik.wifidisplay");
                getType(guide);
                break;
            case 45:
                ShareCenterApplication.sMiracastType = 2;
                guide.setPackageName("com.zalmevik.wifidisplay");
                getType(guide);
                break;
            case 46:
                ShareCenterApplication.sMiracastType = 3;
                guide.imageTitle = "iPhone";
                getType(guide);
                break;
                
            case 11:
                message.what = 3002;
                handleMessage(message);
                break;
            case 12:
                message.what = 3001;
                handleMessage(message);
                break;
            case 13:
                message.what = 3003;
                handleMessage(message);
                break;
            case 17:
                mSubBanner = new SubBanner();
                // Cases 17 and 18 build a Configuration that sets only the orientation, fix
                // mScreenNum first and call onConfigurationChanged directly: portrait goes with 2
                // screens, landscape with 1.
                Configuration configuration = new Configuration();
                configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
                mScreenNum = 2;
                onConfigurationChanged(configuration);
                break;
            case 18:
                mSubBanner = new SubBanner();
                Configuration configuration1 = new Configuration();
                configuration1.orientation = Configuration.ORIENTATION_LANDSCAPE;
                mScreenNum = 1;
                onConfigurationChanged(configuration1);
                break;
            case 19:
                // Only a key-down event is sent; no matching key-up follows.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
                dispatchKeyEvent(keyEvent);
                break;
            case 20:
                sendKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case 21:
                // Calls the rotate handler with null package, null second argument and 0.
                rotateImageOnClick(null, null, 0);
                break;
            case 22:
                mScreenNum = 1;
                // Cases 22 and 23 fetch the network manager first because the calls that follow
                // work with mNetManager.
                mNetManager = NetWorkManager.getInstance(mActivity);
                rotateImageOnClick("com.zalmevik.documentcast", "abc", 0);
                break;
            case 23:
                mNetManager = NetWorkManager.getInstance(mActivity);
                apNotEnable();
                break;
            case 24:
                // The list size is fixed at 10 before initView runs.
                mListSize = 10;
                initView();
                break;
            case 25:
                // Cases 25 to 28 call getIndexOfMainBannerList with a null scene code, then with
                // "Android" and an empty list, a null list, or a list holding one banner built
                // with "Android".
                mWidgetSceneCode = null;
                getIndexOfMainBannerList();
                break;
            case 26:
                mWidgetSceneCode = "Android";
                ShareCenterApplication.sMainBannerList = new ArrayList<MainBanner>();
                getIndexOfMainBannerList();
                break;
            case 27:
                mWidgetSceneCode = "Android";
                ShareCenterApplication.sMainBannerList = null;
                getIndexOfMainBannerList();
                break;
            case 28:
                mWidgetSceneCode = "Android";
                ShareCenterApplication.sMainBannerList = new ArrayList<MainBanner>();
                MainBanner mainBanner = new MainBanner(null, "1111", "Android", "1111", R.drawable.ic_android);
                ShareCenterApplication.sMainBannerList.add(mainBanner);
                getIndexOfMainBannerList();
                break;
            case 29:
                startReportLog(mActivity);
                break;
            case 30:
                // Cases 30 to 32 start dealImageList from fresh view and animation lists and one
                // GuideImage that differs only by package name. Case 30 does not replace
                // mIntroduceButtonShow, while 31 and 32 do.
                mListViews = new ArrayList<View>();
                mAnimImageViewList = new ArrayList<LottieAnimationView>();
                ArrayList<GuideImage> list = new ArrayList<GuideImage>();
                GuideImage guideImage = new GuideImage();
                guideImage.imageTitle = "iPhone";
                guideImage.setPackageName("nfc.nfc.nfc");
                list.add(guideImage);
                dealImageList(list);
                break;
            case 31:
                mIntroduceButtonShow = new ArrayList<Boolean>();
                mListViews = new ArrayList<View>();
                mAnimImageViewList = new ArrayList<LottieAnimationView>();
                ArrayList<GuideImage> list1 = new ArrayList<GuideImage>();
                GuideImage guideImage1 = new GuideImage();
                guideImage1.imageTitle = "iPhone";
                guideImage1.setPackageName("com.zalmevik.wifidisplay");
                list1.add(guideImage1);
                dealImageList(list1);
                break;
            case 32:
                mListViews = new ArrayList<View>();
                mAnimImageViewList = new ArrayList<LottieAnimationView>();
                mIntroduceButtonShow = new ArrayList<Boolean>();
                ArrayList<GuideImage> list2 = new ArrayList<GuideImage>();
                GuideImage guideImage2 = new GuideImage();
                guideImage2.imageTitle = "iPhone";
                guideImage2.setPackageName("com.multiscreen.airplay");
                list2.add(guideImage2);
                dealImageList(list2);
                break;
            case 33:
                // Looks the pager up in the activity's current content, so the layout set by the
                // parent's onCreate must contain viewpager_media_android at this point.
                mViewPager = (ViewPager) findViewById(R.id.viewpager_media_android);
                mViewPager.setCurrentItem(0);
                mSubBanner = new SubBanner();
                GuideImage guideImage3 = new GuideImage();
                guideImage3.imageTitle = "iPhone";
                buttonIntroduceOnClick(0, guideImage3, mViewPager);
                break;
            case 34:
                // Both the guide and the pager are null here, unlike case 33.
                buttonIntroduceOnClick(0, null, null);
                break;
            case 35:
                GuideImage guideImage4 = new GuideImage();
                guideImage4.setPackageName("com.pelvalor.ru.screenhelper");
                // Cases 35 and 36 pass a new hover layout, a new text view and a guide that differ
                // only in package name, with index 0.
                showServerButton(new HoverRelativeLayout(mActivity), new TextView(mActivity), guideImage4, 0);
                break;
            case 36:
                GuideImage guideImage5 = new GuideImage();
                guideImage5.setPackageName("com.zalmevik.documentcast");
                showServerButton(new HoverRelativeLayout(mActivity), new TextView(mActivity), guideImage5, 0);
                break;
            case 40:
                RelativeLayout rl = new RelativeLayout(mActivity);
                TextView tv = new TextView(mActivity);
                // Cases 40 and 41 wrap a TextView with id button_textView in a layout and call
                // buttonAppOnFocus with focus gained (40) or lost (41).
                tv.setId(R.id.button_textView);
                rl.addView(tv);
                buttonAppOnFocus(rl, true);
                break;
            case 41:
                RelativeLayout rl1 = new RelativeLayout(mActivity);
                TextView tv1 = new TextView(mActivity);
                tv1.setId(R.id.button_textView);
                rl1.addView(tv1);
                buttonAppOnFocus(rl1, false);
                break;
            case 37:
                GuideImage guideImage6 = new GuideImage();
                // The guide passed here has no fields set.
                setButtonApp(new HoverRelativeLayout(mActivity), new TextView(mActivity), guideImage6, 0);
                break;
            case 38:
                mViewPager = (ViewPager) findViewById(R.id.viewpager_media_android);
                mViewPager.setCurrentItem(0);
                mSubBanner = new SubBanner();
                // Case 38 uses the pager from the layout; case 39 below sets mViewPager to null
                // before the same call.
                buttonAppOnClick(0, new GuideImage());
                break;
            case 39:
                GuideImage guideImage7 = new GuideImage();
                mViewPager = null;
                buttonAppOnClick(0, guideImage7);
                break;
            case 47:
                mIntroduceButtonShow = new ArrayList<Boolean>();
                HoverRelativeLayout rlLayout = new HoverRelativeLayout(mActivity);
                TextView textView = new TextView(mActivity);
                // The list of introduce-button flags is emptied and the text view gets the bubble
                // background before setButtonIntroduce runs.
                textView.setBackground(mActivity.getDrawable(R.drawable.bg_bubble));
                setButtonIntroduce(rlLayout, textView);
                break;
            case 48:
                RelativeLayout rl2 = new RelativeLayout(mActivity);
                TextView tv2 = new TextView(mActivity);
                tv2.setId(R.id.button_textView);
                rl2.addView(tv2);
                // Cases 48 and 49 pass the same TextView twice, once inside the layout and once as
                // the third argument, with focus true or false.
                buttonIntroduceOnFocusChange(rl2, true, tv2);
                break;
            case 49:
                RelativeLayout rl3 = new RelativeLayout(mActivity);
                TextView tv3 = new TextView(mActivity);
                tv3.setId(R.id.button_textView);
                rl3.addView(tv3);
                buttonIntroduceOnFocusChange(rl3, false, tv3);
                break;
            case 50:
                RelativeLayout rl4 = new RelativeLayout(mActivity);
                ImageView imageView = new ImageView(mActivity);
                imageView.setId(R.id.rv_image_media);
                rl4.addView(imageView);
                break;
            case 51:
                RelativeLayout rl5 = new RelativeLayout(mActivity);
                LottieAnimationView lottieAnimationView = new LottieAnimationView(mActivity);
                lottieAnimationView.setId(R.id.rv_image_media);
                rl5.addView(lottieAnimationView);
                // The animation list is replaced first, so addLottieAnimationView starts from an
                // empty list.
                mAnimImageViewList = new ArrayList<LottieAnimationView>();
                addLottieAnimationView(rl5);
                break;
            case 52:
                LottieAnimationView lottieAnimationView1 = new LottieAnimationView(mActivity);
                lottieAnimationView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // First with a view sized to match its parent, then with null.
                onLoadFailed(lottieAnimationView1);
                onLoadFailed(null);
                break;
            case 53:
                LottieAnimationView lottieAnimationView2 = new LottieAnimationView(mActivity);
                lottieAnimationView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // One call with all three arguments set, then three calls that each set one
                // argument in turn to null.
                onResourceReady(getResources().getDrawable(R.drawable.ic_android), lottieAnimationView2, lottieAnimationView2);
                onResourceReady(null, lottieAnimationView2, lottieAnimationView2);
                onResourceReady(getResources().getDrawable(R.drawable.ic_android), null, lottieAnimationView2);
                onResourceReady(getResources().getDrawable(R.drawable.ic_android), lottieAnimationView2, null);
                break;
            case 54:
                showDisplayNetImageWithErrorT("",
                        new SimpleTarget() {
                            @Override
                            public void onResourceReady(Object resource, Transition transition) {
                            }
                        });
                break;
            case 55:
                // Same message as case 8 (1117), but with mStartFromWidget set to true first.
                mStartFromWidget = true;
                message.what = 1117;
                handleMessage(message);
                break;
            case 56:
                // Case 56 puts one banner holding one sub banner with info_ok 7001 into a new
                // shared list, then calls setMainBannerSuccess with both arguments 0; case 57
                // differs only in info_ok -1.
                ShareCenterApplication.sMainBannerList = new ArrayList<MainBanner>();
                MainBanner mainBanner1 = new MainBanner(null, "1111", "Android", "1111", R.drawable.ic_android);
                ArrayList<SubBanner> subBannerList = new ArrayList<SubBanner>();
                SubBanner subBanner = new SubBanner();
                subBanner.setInfo_ok(7001);
                subBanner.setTitle("100");
                subBannerList.add(subBanner);
                mainBanner1.setSubBannerList(subBannerList);
                ShareCenterApplication.sMainBannerList.add(mainBanner1);
                setMainBannerSuccess(0, 0);
                break;
            case 57:
                ShareCenterApplication.sMainBannerList = new ArrayList<MainBanner>();
                // The locals declared under case 56 are in scope here because a switch body is one
                // block, but their assignments did not run on this path, so they are assigned
                // again and not declared.
                mainBanner1 = new MainBanner(null, "1111", "Android", "1111", R.drawable.ic_android);
                subBannerList = new ArrayList<SubBanner>();
                subBanner = new SubBanner();
                subBanner.setInfo_ok(-1);
                subBanner.setTitle("100");
                subBannerList.add(subBanner);
                mainBanner1.setSubBannerList(subBannerList);
                ShareCenterApplication.sMainBannerList.add(mainBanner1);
                setMainBannerSuccess(0, 0);
                break;
            case 59:
                mViewPager = new ViewPager(mActivity);
                // One-page adapter whose page is a TextView it adds to the container and returns,
                // so the identity check in isViewFromObject matches. Returning POSITION_NONE makes
                // the pager destroy and rebuild the page on each data change instead of keeping
                // it. Cases 60 and 62 build the same adapter.
                PagerAdapter adapter = new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return 1;
                    }
                    
                    @Override
                    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                        return view == object;
                    }
                    
                    @NonNull
                    @Override
                    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
                        TextView view = new TextView(mActivity);
                        container.addView(view);
                        return view;
                    }
                    
                    @Override
                    public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
                        container.removeView((View) object);
                    }
                    
                    @Override
                    public int getItemPosition(@NonNull final Object object) {
                        return POSITION_NONE;
                    }
                };
                mViewPager.setAdapter(adapter);
                // The pager is never attached to the window; case 60 calls
                // updateCurrentWifiAndDeviceName and case 62 calls unShowBubble over the same kind
                // of pager.
                updateALLWifiAndDeviceName();
                break;
            case 60:
                mViewPager = new ViewPager(mActivity);
                PagerAdapter adapter2 = new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return 1;
                    }
                    
                    @Override
                    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                        return view == object;
                    }
                    
                    @NonNull
                    @Override
                    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
                        TextView view = new TextView(mActivity);
                        container.addView(view);
                        return view;
                    }
                    
                    @Override
                    public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
                        container.removeView((View) object);
                    }
                    
                    @Override
                    public int getItemPosition(@NonNull final Object object) {
                        return POSITION_NONE;
                    }
                };
                mViewPager.setAdapter(adapter2);
                updateCurrentWifiAndDeviceName();
                break;
            case 61:
                // Builds a layout with the network and device name text ids, hands it to setChild,
                // then makes it the whole content view, replacing the layout the parent set.
                mTitleBar = new TitleBarWidget(this);
                RelativeLayout mRelativeLayout = new RelativeLayout(mActivity);
                TextView textView1 = new TextView(mActivity);
                textView1.setId(R.id.text_network_media);
                TextView textView2 = new TextView(mActivity);
                textView2.setId(R.id.text_devicename_media);
                mRelativeLayout.addView(textView1);
                mRelativeLayout.addView(textView2);
                setChild(mRelativeLayout);
                setContentView(mRelativeLayout);
                break;
            case 62:
                mViewPager = new ViewPager(mActivity);
                PagerAdapter adapter3 = new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return 1;
                    }
                    
                    @Override
                    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                        return view == object;
                    }
                    
                    @NonNull
                    @Override
                    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
                        TextView view = new TextView(mActivity);
                        container.addView(view);
                        return view;
                    }
                    
                    @Override
                    public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
                        container.removeView((View) object);
                    }
                    
                    @Override
                    public int getItemPosition(@NonNull final Object object) {
                        return POSITION_NONE;
                    }
                };
                mViewPager.setAdapter(adapter3);
                unShowBubble();
                break;
            case 63:
                RelativeLayout relativeLayout = new RelativeLayout(mActivity);
                TextView tvBubble = new TextView(mActivity);
                // Case 63 passes a layout whose child has id bubble_widget_textview; case 64
                // passes a child with no id.
                tvBubble.setId(R.id.bubble_widget_textview);
                relativeLayout.addView(tvBubble);
                setBubble(relativeLayout);
                break;
            case 64:
                RelativeLayout relativeLayout1 = new RelativeLayout(mActivity);
                relativeLayout1.addView(new TextView(mActivity));
                setBubble(relativeLayout1);
                break;
            case 65:
                mViewPager = (ViewPager) findViewById(R.id.viewpager_media_android);
                mViewPager.setCurrentItem(0);
                // Case 65 sets the single page as the primary item with a null container before
                // the adapter is set. It then calls showBubble four times: page GONE, VISIBLE and
                // INVISIBLE with the flag list [true], and last with the flag list null.
                List<View> views = new ArrayList<>();
                TextView tv65 = new TextView(mActivity);
                tv65.setVisibility(View.GONE);
                tv65.setId(R.id.bubble_widget_textview);
                views.add(tv65);
                MediaShareAdapter adapter4 = new MediaShareAdapter(views);
                adapter4.setPrimaryItem(null, 0, tv65);
                mViewPager.setAdapter(adapter4);
                mIntroduceButtonShow = new ArrayList<>();
                mIntroduceButtonShow.add(true);
                showBubble();
                tv65.setVisibility(View.VISIBLE);
                showBubble();
                tv65.setVisibility(View.INVISIBLE);
                showBubble();
                mIntroduceButtonShow = null;
                showBubble();
                break;
            case 66:
                // The Miracast type is set to 2 before the services are stopped and broadcasts
                // ended.
                ShareCenterApplication.sMiracastType = 2;
                stopServiceAndStopBroad();
                break;
            case 67:
                releaseHandler();
                break;
            case 68:
                // Calls getIndexForWidget with null, then with "Android" against a null list, a
                // list with one banner, and that banner after setWidget("Android").
                getIndexForWidget(null);
                ShareCenterApplication.sMainBannerList = null;
                getIndexForWidget("Android");
                ShareCenterApplication.sMainBannerList = new ArrayList<>();
                MainBanner mainBanner2 = new MainBanner(null, "1111", "Android", "1111", R.drawable.ic_android);
                ShareCenterApplication.sMainBannerList.add(mainBanner2);
                getIndexForWidget("Android");
                mainBanner2.setWidget("Android");
                getIndexForWidget("Android");
                break;
            case 69:
                // Replaces the launch intent with an empty one, so getIntent no longer holds the
                // starter's extras. type was already read in onCreate and keeps its value.
                // mStartFromWidget is set before initIntent gets an empty bundle.
                setIntent(new Intent());
                mStartFromWidget = true;
                initIntent(new Bundle());
                break;
            case 70:
                // The inner showDialog call, given null as its second argument, supplies the
                // second argument of the outer call. Only the outer result is dismissed, at once.
                MainPageAdapter.showDialog(this,
                        MainPageAdapter.showDialog(this, null, R.string.ap_prompt1, R.string.ap_prompt2,
                                R.string.ap_negative, R.string.ap_positive),
                        R.string.ap_prompt1, R.string.ap_prompt2,
                        R.string.ap_negative, R.string.ap_positive).dismiss();
                break;
        }
    }
    
}
