/*
 * Subclasses NewEntranceActivity so that an int extra "intent_key" (held in type) and an optional
 * "intent_key_2" (held in type_2) decide which parent methods get called. Each call runs from a
 * one-shot idle handler queued in onCreate, initView or onStart, so it fires only once the main
 * looper has no pending work. The onCreate handler copies both extras into the fields that the
 * later handlers and the overridden handleMessage, updateVoiceList and dispatchKeyEvent read. One
 * shared Message object is passed to every handleMessage call, so its what value carries over from
 * one call to the next.
 */
package com.zalmevik.multiscreen.screenhelper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zalmevik.baselibrary.widget.NetWorkManager;
import com.zalmevik.multiscreen.screenhelper.widgets.SubBanner;

import java.util.ArrayList;

/**
 * Runs selected code paths of NewEntranceActivity, chosen by the "intent_key" and "intent_key_2" extras.
 */
public class NewEntranceActivityShadow extends NewEntranceActivity {

    /**
     * Read into type; when the extra is absent getIntExtra returns 0, which selects the case 0
     * branch in onCreate.
     */
    private static final String INTENT_KEY = "intent_key";
    private static final String INTENT_KEY_2 = "intent_key_2";
    private final Handler mHandler = new Handler();
    /**
     * Obtained once and reused by every handleMessage call below; only some branches set what, and
     * the rest pass whatever value it last held.
     */
    private final Message message = Message.obtain();
    /**
     * Both selectors stay 0 until the onCreate idle handler copies them from the intent, so any
     * code reading them earlier sees 0.
     */
    private int type;
    private int type_2;
    private NetWorkManager mNetManager=null;
    /**
     * Sets only the primary selector, so type_2 reads as 0. FLAG_ACTIVITY_NEW_TASK lets a Context
     * that is not an Activity start it.
     */
    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, NewEntranceActivityShadow.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_KEY, type);
        context.startActivity(intent);
    }
    /**
     * Also sets type_2, which gates extra steps in handleMessage (1), dispatchKeyEvent (2) and the
     * combined checks in the onStart handler.
     */
    public static void startActivity(Context context, int type, int type_2) {
        Intent intent = new Intent(context, NewEntranceActivityShadow.class);
        intent.putExtra(INTENT_KEY, type);
        intent.putExtra(INTENT_KEY_2, type_2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNetManager=NetWorkManager.getInstance(this);
        // Registered after super.onCreate, so the parent's setup has finished; returning false
        // removes the handler after its single run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                type = getIntent().getIntExtra(INTENT_KEY, 0);
                type_2 = getIntent().getIntExtra(INTENT_KEY_2, 0);

                // Values not listed here, such as 11 or 23, do nothing in this switch; the
                // initView and onStart handlers deal with them.
                switch (type) {
                case 0: {
                    ShareCenterApplication.sMiracastType=0;
                    isShouldStartMiracast();
                    break;
                }
                case 2: {
                    startVideoPlayActivity(NewEntranceActivityShadow.this, 1);
                    break;
                }
                case 3: {
                    mediaShareActivityStartOnClick(NewEntranceActivityShadow.this, 0, 0);
                    break;
                }
                case 5: {
                    getSpanText();
                    break;
                }
                case 7: {
                    // Action 0 is ACTION_DOWN, so only a press of DPAD_CENTER is delivered, with
                    // no matching up event.
                    KeyEvent event = new KeyEvent(0, KeyEvent.KEYCODE_DPAD_CENTER);
                    dispatchKeyEvent(event);
                    break;
                }
                case 8: {
                    showDialog(5002, R.string.dlna_prompt1, R.string.dlna_prompt2,
                            R.string.dlna_negative, R.string.dlna_positive);
                    break;
                }
                case 9: {
                    // Replaces the parent's animation fields with fresh views that are attached to
                    // no layout.
                    mAnimation = new LottieAnimationView(NewEntranceActivityShadow.this);
                    mAnimation2 = new LottieAnimationView(NewEntranceActivityShadow.this);
                    mAnimationText = new TextView(NewEntranceActivityShadow.this);
                    break;
                }
                case 48: {
                    ShareCenterApplication.sMiracastType=0;
                    // A bare Intent carrying only StartType=external goes through onNewIntent;
                    // case 20 sends one with no extras at all.
                    Intent intent = new Intent();
                    intent.putExtra("StartType", "external");
                    onNewIntent(intent);
                    break;
                }
                case 13: {
                    message.what = 1111;
                    handleMessage(message);
                    break;
                }
                case 14: {
                    // what is not assigned in this branch, so the shared message keeps the value
                    // left by any earlier branch, or the one it came with from obtain().
                    if (mMainPageAdapter == null) {
                        mNetManager = NetWorkManager.getInstance(mActivity);
                    }
                    handleMessage(message);
                    break;
                }
                case 15: {
                    message.what = 1115;
                    handleMessage(message);
                    break;
                }
                case 16: {
                    message.what = 1119;
                    handleMessage(message);
                    break;
                }
                case 17: {
                    message.what = 10000;
                    handleMessage(message);
                    break;
                }
                case 18: {
                    message.what = 3003;
                    handleMessage(message);
                    break;
                }
                case 19: {
                    initTvData(mActivity);
                    break;
                }
                case 20: {
                    ShareCenterApplication.sMiracastType=0;
                    Intent intentNew =new Intent();
                    onNewIntent(intentNew);
                    break;
                }
                case 21: {
                    // The property holds "100" only while onClick runs and is set back to "-1"
                    // right after, so the click handler sees the temporary value.
                    SystemProperties.set("ms.videotype", "100");
                    // A new detached View given the faq_button id is passed, so onClick receives
                    // that id without the laid-out button itself.
                    View view=new View(mActivity);
                    view.setId(R.id.faq_button);
                    onClick(view);
                    SystemProperties.set("ms.videotype", "-1");
                    break;
                }
                default:
                    break;
                }
                return false;
            }
        });
    }
    @Override
    void initView() {
        // Queued before super.initView, so the switch runs only after the parent's initView
        // returns and the looper goes idle; type is 0 if the onCreate handler has not yet run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                switch (type) {
                case 11: {
                    setFirstRunStatus(mActivity, true);
                    break;
                }
                case 12: {
                    ShareCenterApplication.sMiracastType=0;
                    break;
                }
                case 22: {
                    ShareCenterApplication.sMainBannerList =new ArrayList<>();
                    break;
                }
                }
                return false;
            }
        });
        super.initView();
    }
    @Override
    protected void onStart() {
        // Read straight from the intent because type may still be 0 at this point; the flag is set
        // before super.onStart so the parent already sees it.
        if (getIntent().getIntExtra(INTENT_KEY, 0) == 36) {
            mIsExitNow = true;
        }
        super.onStart();
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // Some branches need both selectors: type 23 with type_2 1 sends what 1111, and
                // the same type_2 makes handleMessage reset sMainBannerList first.
                if (type == 23 && type_2 == 1) {
                    message.what = 1111;
                    handleMessage(message);
                }
                
                if (type == 24) {
                    if (mMainPageAdapter == null) {
                        mNetManager = NetWorkManager.getInstance(mActivity);
                    }
                    handleMessage(message);
                }
                if (type ==25) {
                    if (mMainPageAdapter == null) {
                        mNetManager = NetWorkManager.getInstance(mActivity);
                    }
                    handleMessage(message);
                }
                
                if (type ==26) {
                    mNetManager = NetWorkManager.getInstance(mActivity);
                    handleMessage(message);
                }
                if (type ==27) {
                    mNetManager = NetWorkManager.getInstance(mActivity);
                    handleMessage(message);
                }
                if (type ==53) {
                    mNetManager = NetWorkManager.getInstance(mActivity);
                    handleMessage(message);
                }
                if (type ==54) {
                    // getActivity() is passed with a null second argument.
                    startSettingActivity(getActivity(),null);
                }
                if(type==28){
                    // doCommands is reached with null here, with "Android" for type 41 and with
                    // "aaaa" for type 42.
                    doCommands(null);
                }
                if(type==29){
                    mBubbleTextView=(TextView) findViewById(R.id.bubble_widget_textview);
                    message.what = 3003;
                    handleMessage(message);
                }
                if(type==32&&type_2==2){
                    KeyEvent event = new KeyEvent(0, KeyEvent.KEYCODE_DPAD_CENTER);
                    dispatchKeyEvent(event);
                }
                if(type==33){
                    View view=new View(mActivity);
                    // 123 is a literal id, not one taken from R.id, and the view is attached to no
                    // layout.
                    view.setId(123);
                    onClick(view);
                }
                if(type==34){
                    onClick(findViewById(R.id.faq_button));
                }
                if(type==35){
                    onClick(findViewById(R.id.setting_button));
                }
                if(type==37){
                    // Runs three times in a row with no state change between the calls.
                    initFirstRunData();
                    initFirstRunData();
                    initFirstRunData();
                }
                if(type==38){
                    mBubbleTextView=new TextView( NewEntranceActivityShadow.this);
                }
                if(type==39){
                    showToast();
                }
                if(type==40){
                    initConfigurationChanged(true,Configuration.SCREENLAYOUT_SIZE_NORMAL);
                }
                if(type==41){
                    ShareCenterApplication.sMiracastType=0;
                    doCommands("Android");
                }
                if(type==42){
                    doCommands("aaaa");
                }
                if(type==43){
                    // Types 43 to 45 feed loadNetOk a null list, a list holding one default
                    // SubBanner, and a list whose single SubBanner has start style 1.
                    loadNetOk(null, 0);
                }
                if(type==43){
                    loadNetOk(null, 0);
                }
                if(type==44){
                    ArrayList<SubBanner> mList=new ArrayList<SubBanner>();
                    mList.add(new SubBanner());
                    loadNetOk(mList, 0);
                }
                if(type==45){
                    ArrayList<SubBanner> mList=new ArrayList<SubBanner>();
                    SubBanner mSubBanner=new SubBanner();
                    mSubBanner.setStartStyle(1);
                    mList.add(mSubBanner);
                    loadNetOk(mList, 0);
                }
                if (type==46) {
                    // A fresh Configuration with only orientation set goes straight to
                    // onConfigurationChanged; type 47 does the same with ORIENTATION_UNDEFINED.
                    Configuration mconfiguration=new Configuration();
                    mconfiguration.orientation=Configuration.ORIENTATION_PORTRAIT;
                    onConfigurationChanged(mconfiguration);
                }
                if (type==47) {

                    Configuration mconfiguration=new Configuration();
                    mconfiguration.orientation=Configuration.ORIENTATION_UNDEFINED;
                    onConfigurationChanged(mconfiguration);
                }
                if (type==55) {
                    dealButtonVisible(true);
                }
                // Returning false unregisters this handler, so these branches run once for each
                // onStart.
                return false;
            }
        });
    }
    @Override
    public void handleMessage(Message msg) {
        // With type_2 1 the shared banner list is replaced by an empty one before every delegated
        // message, whichever branch sent it.
        if(type_2==1){
            ShareCenterApplication.sMainBannerList =new ArrayList<>();
        }
        super.handleMessage(msg);
    }
    @Override
    void updateVoiceList() {
        // Type 31 sets mVoiceList to null just before the parent method runs.
        if (type==31) {
            mVoiceList = null;
        }
        super.updateVoiceList();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With type_2 2 the introduce mask flag is set before each key event reaches the parent;
        // type 32 sends DPAD_CENTER under that same condition.
        if(type_2==2){
            mIsIntroduceMaskShow=true;
        }
        return super.dispatchKeyEvent(event);
    }
}
