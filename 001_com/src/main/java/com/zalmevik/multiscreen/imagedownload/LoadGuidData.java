/*
 * Routes guide, tutorial, lab, widget and topic loads to one BeanRequest created on first use, and
 * clears cached banner lists and downloaded images. getInstance keeps the Context from its first
 * call in a static field, and each load method builds the BeanRequest from that Context.
 * getInstance must therefore run before any load. The widget loads check ShareCenterApplication
 * state first, and the clearing methods work through PersistenceHelper and FlileProc.
 */
package com.zalmevik.multiscreen.imagedownload;

import android.content.Context;

import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.multiscreen.screenhelper.ShareCenterApplication;
import com.zalmevik.multiscreen.screenhelper.utils.PersistenceHelper;
import com.zalmevik.multiscreen.screenhelper.widgets.FlileProc;
import com.zalmevik.multiscreen.screenhelper.widgets.MainBanner;

import java.io.File;
import java.util.ArrayList;

public class LoadGuidData {
	private static final String TAG = "LoadGuidData";
    public static LoadGuidData mLoadGuidData = null;
    /**
     * Holds the Context passed to the first getInstance call; Contexts passed later are ignored.
     */
    public static Context mContext;
    private BeanRequest mRequest;
    private static int mFileState = 5001;
    private FlileProc fileproc=null;      //图片下载线程

    private LoadGuidData(boolean isloadGuideData)
    {
    }
     
    /**
     * ContextValue is stored only when the instance is first created.
     */
    public static LoadGuidData getInstance(Context ContextValue)
    {
        if (null == mLoadGuidData)
        {
            mContext = ContextValue;
            mLoadGuidData = new LoadGuidData(false);

            Log.d(TAG,"CREATE NEW LoadGuidData Instance");
        }
        return mLoadGuidData;
    }

    /**
     * Returns whatever requestVideoTutorialBean returns, in the calling thread.
     */
    public VideoTutorialResult loadVideoTutorialData()
    {
    	if(null == mRequest)
    	{
    		mRequest = new BeanRequest(mContext);
    	}
    	return mRequest.requestVideoTutorialBean();
    }
    
    public ScreenLabResult loadScreenLabData()
    {
    	if(null == mRequest)
    	{
    		mRequest = new BeanRequest(mContext);
    	}
    	return mRequest.requestScreenLabBean();
    }

    public void loadGuideData() {
    	if (null == mRequest) {
            mRequest = new BeanRequest(mContext);
        }

        mRequest.requestHomeBean();
    }

    /**
     * Skips the request when ShareCenterApplication already holds widget data.
     */
    public void loadWidgetData() {
        if (null == mRequest) {
            mRequest = new BeanRequest(mContext);
        }

        if(ShareCenterApplication.sWidgetData != null)
        {
            return;
        }
        mRequest.requestWidget();
    }
    
    /**
     * Uses the opposite gate to loadWidgetData: it requests the widget only when a main banner
     * list exists.
     */
    public void loadWidgetAndQRcodeData() {
        if (null == mRequest) {
            mRequest = new BeanRequest(mContext);
        }

        if(ShareCenterApplication.getMainBannerList() == null)
        {
            return;
        }
        mRequest.requestWidget();
    }

    /**
     * Forwards the banner index and sub-banner position along with a fixed scene code.
     */
    public void loadTopicData(String sceneCode, int mainbanner_index,int subbanner_position) {
        if (null == mRequest) {
            mRequest = new BeanRequest(mContext);
        }
        mRequest.requestTopicBean("hiThrowingScreen",mainbanner_index,subbanner_position);
    }

    //清空主页面缓存
	public void clearLastData() {
		ArrayList<MainBanner> mMainBannerList = PersistenceHelper
				.getMainBannerList();
		ArrayList<MainBanner> mMainBannerListTemp = PersistenceHelper
				.getTempMainBannerList();

		// Keeps one copy of the banner data. When the main list has entries, only the temp list is
		// cleared. Otherwise, when the temp list has entries, the main list is cleared. When both
		// are empty, only an error is logged.
		if (null != mMainBannerList && mMainBannerList.size() > 0) {
			PersistenceHelper.setTempBannerList(null);
		} else if (null != mMainBannerListTemp && mMainBannerListTemp.size() > 0) {
			PersistenceHelper.setMainBannerList(null);
		} else {
			Log.e(TAG, "no data in catch mainBannerlist and  mainBannerlist is all empty");
		}

	}
        
       /**
        * Calls the download thread's shutdown only when a FlileProc is set.
        */
       public void ExecutorShutDown()
        {
            
            if(null != fileproc)
            {
             fileproc.ExecutorShutDown();
            }
        }
	/**
	 * Clears the network data saved in SharedPreferences, then deletes the files under the local
	 * image path.
	 */
	public void clearAllCatchedData(Context cx) {
		PersistenceHelper.setNetDataToSharedPreferences(null);
		//删除图片
		final File fileOld = new File(
		ShareCenterApplication.getLocalImagePath(cx));//获取路径
		FlileProc.deleteAllFiles(fileOld);
		Log.d(TAG, "clearAll image down");
		
		Log.d(TAG, "clearAllCatchedData finish");

	} 
		
}
