/*
 * Shows the entries under one FAQ topic picked on the main FAQ page, as a vertical list for
 * remote-control use. The topic's index arrives as the intent extra "mfaqitem_position" and
 * selects a topic in ShareCenterApplication.sFaqHelperItem, which must already be loaded before
 * this activity starts; when it is null the activity finishes at once. initview builds the layout
 * and heading, then initdata takes that topic's item list and hands it to FaqDetailAdapter.
 * Entries with start type 2 get a visible marker and, for the "showNetWorkDialog" action, open the
 * network settings page on click or centre key. A switch between portrait and other orientations
 * reruns initview to rebuild the page.
 */
package com.zalmevik.multiscreen.screenhelper;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.baselibrary.BaseActivity;
import com.zalmevik.baselibrary.utils.CloudLogJuHaoKan;
import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.multiscreen.screenhelper.utils.MutilTheme;
import com.zalmevik.multiscreen.screenhelper.widgets.FAQHelperItem;
import com.zalmevik.multiscreen.screenhelper.widgets.NetworkDialog;
import com.zalmevik.multiscreen.screenhelper.widgets.TitleBarWidget;
import com.zalmevik.multiscreen.screenhelper.widgets.TvRecyclerView;
import com.gallemex.hoverlibrary.HoverLinearLayoutManager;
import com.gallemex.hoverlibrary.HoverRelativeLayout;

import java.util.List;

public class FAQDetailPageActivity extends BaseActivity {

	private static final String TAG =FAQDetailPageActivity.class.getSimpleName();
	private TvRecyclerView recyclerView;
	/**
	 * FAQ data taken from the application-wide cache in initdata; stays null when that cache was
	 * empty, and onCreate uses that to finish early.
	 */
	FAQHelperItem mfaqitem=null;
	
	/**
	 * Entries of the chosen topic; the adapter both shows and counts this list.
	 */
	List<FAQHelperItem.Item> mItem;
	TextView mTitleTextView;
	TitleBarWidget mTitleBar;
	/**
	 * Handler of the current title bar, published statically; each initview replaces it and
	 * onDestroy clears it only if it still belongs to this instance's title bar.
	 */
	public static Handler mHandler;

	private int selectSelection = 0; 
	/**
	 * 1 for portrait, 2 otherwise; onConfigurationChanged compares against it so the layout is
	 * rebuilt only when the orientation class really changes.
	 */
	private int screenNum = 2;

	/**
	 * Index into the FAQ topic list, read from the intent; -1 when the extra is missing.
	 */
	int mfaqitem_position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before initview so screenNum matches the starting orientation before any
		// configuration change is compared against it.
		initScreenDirection();
		initview();
		// initview returns before initdata when the shared FAQ data is missing, leaving mfaqitem
		// null; stopping here keeps the log call below from dereferencing it.
		if(mfaqitem==null){
			finish();
			return;
		}
		//FAQ界面出现的埋点
		CloudLogJuHaoKan.EventLogReportHicast("201002", null,"Руководство по трансляции", "Частые вопросы",mfaqitem.getmHelperList().get(mfaqitem_position).getFaqTitle());
	}

	private void initScreenDirection(){
    	int ori = getResources().getConfiguration().orientation;
   	 	if (ori == Configuration.ORIENTATION_PORTRAIT) {
    		screenNum = 1;
    	} else {
    		screenNum = 2;
    	}
    }

	private void initview() {
		setContentView(R.layout.layout_faq_detailpage);
		MutilTheme.UseThemeLayoutBeackground(findViewById(R.id.layout_detail_faq));
		mTitleTextView =(TextView)findViewById(R.id.faq_detail_titletext);
		mfaqitem_position = getIntent().getIntExtra("mfaqitem_position", -1);
		if(ShareCenterApplication.sFaqHelperItem==null) {
			Log.e(TAG, "Screen helper APP is killed " + android.os.Process.myPid());
			finish();
			return;
		}
		String title=ShareCenterApplication.sFaqHelperItem.getmHelperList().get(mfaqitem_position).getFaqTitle();
		if(title!=null){
			// With no ". " in the title, lastIndexOf gives -1 and the whole title is kept. For
			// "3. Setup", the index is 1, so substring(3) gives "Setup".
			int sep=title.lastIndexOf(". ");
			String s=sep<0?title:title.substring(sep+2);
			mTitleTextView.setText(s);
		}


		recyclerView = (TvRecyclerView) findViewById(R.id.faq_detail_listview);

		HoverLinearLayoutManager Manager = new HoverLinearLayoutManager(this);
		Manager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(Manager);
		// initdata sets an adapter on recyclerView, so it must run after the view and its layout
		// manager are in place.
		initdata();
		mTitleBar=new TitleBarWidget(this);
		// A new TitleBarWidget is made on every initview, including after rotation, and its
		// handler replaces the static one.
		mHandler = mTitleBar.getmHandler();
	}

	private void initdata() {
		mfaqitem = ShareCenterApplication.sFaqHelperItem;
		if (mfaqitem == null) {
			Log.e(TAG, "init FAQHelperItem failed");
			return;
		}
		mItem = mfaqitem.getmHelperList().get(mfaqitem_position).getmItemlist();
		// When the Miracast type is anything other than 1, the third entry is dropped if its title
		// contains "Чёрный список"; the size check keeps get(2) in range for lists of two entries
		// or fewer.
		if (ShareCenterApplication.getMiracastType() != 1 && mItem.size() > 2) {
			if (mItem.get(2).getItemTitle().contains("Чёрный список")){
				mItem.remove(2);
			}
		}
		// A new adapter on each initview means a rebuilt layout is bound to the current mItem.
		FaqDetailAdapter adapter = new FaqDetailAdapter(mItem);
		recyclerView.setAdapter(adapter);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//首先判断按下的是否为回退键
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.w(TAG, "onKeyDown:KEYCODE_BACK");
			// Back always closes this page and is consumed, so the base class never handles it.
			finish();
			return true;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mTitleBar!=null) {
			// Clear the static handler only if it still points at this activity's title bar, since
			// another instance may have replaced it in the meantime.
			if (mHandler == mTitleBar.getmHandler()) {
				mHandler = null;
			}
			mTitleBar.clearAll();
		}
		Log.d(TAG, "onDestory()");

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v(TAG, "onStop()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume()");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v(TAG, "onStart()");

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "onPause()");
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Rebuilds the whole content view on a portrait/non-portrait switch; a change between two
		// non-portrait states leaves screenNum at 2 and does nothing.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) { 
			if(screenNum != 1) {
				screenNum = 1;
				initview();
			}
		} else {
			if(screenNum == 1) {
				screenNum = 2;
				initview();
			}
		}		
	}

	/**
	 * Binds each FAQHelperItem.Item to a title, a content text and a marker view (iv) that is
	 * shown for start type 2.
	 */
	private class FaqDetailAdapter extends RecyclerView.Adapter<FaqDetailAdapter.ViewHolder> {

		List<FAQHelperItem.Item> mItemList;
		public FaqDetailAdapter(List<FAQHelperItem.Item> itemlist) {
			mItemList = itemlist;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_faq_detaillistitem,parent,false);
			return new ViewHolder(view);

		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position) {
			// Positions are read from holder.getAdapterPosition() rather than the bound position,
			// and the listeners below read it again when they fire, so they use the holder's
			// current place in the list.
			Log.e(TAG, "Starttype:" + mItemList.get(holder.getAdapterPosition()).getStarttype());
			// Start type 2 forces the marker visible; other types restore the visibility the
			// layout gave it, so a recycled holder does not keep a marker from an earlier entry.
			if(2==mItemList.get(holder.getAdapterPosition()).getStarttype()){
				holder.iv.setVisibility(View.VISIBLE);
			} else {
				holder.iv.setVisibility(holder.ivDefaultVisibility);
			}

			holder.tvTitle.setText(mItemList.get(holder.getAdapterPosition()).getItemTitle());
			holder.tvContent.setText(mItemList.get(holder.getAdapterPosition()).getItemContent());

			holder.tvTitle.setTextColor(getResources().getColorStateList(R.drawable.button_for_lastertv_txt));
			holder.tvContent.setTextColor(getResources().getColorStateList(R.drawable.button_for_lastertv_txt));

			holder.faq_detaillistitem_item.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						// 23 is KeyEvent.KEYCODE_DPAD_CENTER; the centre key is handled on release
						// and consumed here, so the click listener below does not also act on it.
						if(keyCode == 23) {
							recyclerView.setSelection(holder.getAdapterPosition());
							selectSelection = holder.getAdapterPosition();
							Log.i(TAG, "onItemClick() onKey");
							// Only entries with start type 2 and the action "showNetWorkDialog"
							// open the network settings page; ivClick applies the same test.
							if(2==mItem.get(holder.getAdapterPosition()).getStarttype()&&mItem.get(holder.getAdapterPosition()).getAction().equals("showNetWorkDialog")) {
								NetworkDialog.startNetworkSettingPage(getActivity());
							}
							return true;
						}
					}
					return false;
				}
			});

			MutilTheme.UseThemeButtonBackground(holder.iv);
			
			holder.faq_detaillistitem_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click does anything only while the marker is visible, which is the case
					// for start type 2 or when the layout shows the marker by default.
					if (holder.iv.getVisibility() == View.VISIBLE) {
						ivClick(holder.getAdapterPosition());
					}
				}
			});

		}

		@Override
		public int getItemCount() {
			// Counts the activity's mItem, the same list passed to this adapter's constructor.
			if(mItem == null) {
				return 0;
			}
			return mItem.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {

			TextView tvTitle;
			TextView tvContent;
			TextView iv;
			HoverRelativeLayout faq_detaillistitem_item;
			int ivDefaultVisibility;

			public ViewHolder(View view) {
				super(view);
				faq_detaillistitem_item = (HoverRelativeLayout) view.findViewById(R.id.faq_detaillistitem_item);
				tvTitle = (TextView) view.findViewById(R.id.faq_detaillistitem_title_textview);
				tvContent = (TextView) view.findViewById(R.id.faq_detaillistitem_content_textview);
				iv = (TextView) view.findViewById(R.id.faq_detaillistitem_imageView2);
				// Captured once at creation so onBindViewHolder can restore the layout's default
				// after a holder has shown the marker.
				ivDefaultVisibility = iv.getVisibility();
			}
		}

	}

	/**
	 * Used by the click path: selects the row in the list and opens network settings for an entry
	 * that qualifies.
	 */
	private void ivClick(int position) {
		recyclerView.setSelection(position);
		selectSelection = position;
		if(2==mItem.get(position).getStarttype()&&mItem.get(position).getAction().equals("showNetWorkDialog")) {
			NetworkDialog.startNetworkSettingPage(getActivity());
		}
	}
}
