/*
 * Shows the top-level list of FAQ topics with the app version, and opens FAQDetailPageActivity for
 * the topic the user picks. The first time through, initdata fills the shared
 * ShareCenterApplication.sFaqHelperItem from the bundled asset "Faqjson_device.txt", and the
 * detail page later reads that same object by index. Focus and key handling suit remote-control
 * use: a row that gains focus is selected and scrolled into view, and a down press at the last row
 * wraps back to the top. A switch between portrait and other orientations reruns initview, which
 * rebuilds the layout, the adapter and the title bar.
 */
package com.zalmevik.multiscreen.screenhelper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zalmevik.baselibrary.BaseActivity;
import com.zalmevik.baselibrary.utils.AppUtils;
import com.zalmevik.baselibrary.utils.CloudLogJuHaoKan;
import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.multiscreen.screenhelper.utils.MutilTheme;
import com.zalmevik.multiscreen.screenhelper.widgets.FAQHelperItem;
import com.zalmevik.multiscreen.screenhelper.widgets.FlileProc;
import com.zalmevik.multiscreen.screenhelper.widgets.TitleBarWidget;
import com.zalmevik.multiscreen.screenhelper.widgets.TvRecyclerView;
import com.gallemex.hoverlibrary.HoverLinearLayoutManager;
import com.gallemex.hoverlibrary.HoverRelativeLayout;
import com.vt.psychic.widget.IView;

import java.io.IOException;
import java.io.InputStream;

public class FAQMainPageActivity extends BaseActivity {	
    private static final String TAG = FAQMainPageActivity.class.getSimpleName();
	private TvRecyclerView  recyclerView;
	TitleBarWidget mTitleBar;
	/**
	 * Handler of the current title bar, published statically; each initview replaces it and
	 * onDestroy nulls it only if it still belongs to this instance.
	 */
	public static Handler mHandler;

	private int selectSelection = 0; 
	/**
	 * 1 for portrait, 2 otherwise; keeps onConfigurationChanged from rebuilding when the
	 * orientation class is unchanged.
	 */
	private int screenNum = 2;
	/**
	 * Set when a down press reaches the last row, so that the next down press wraps to the top.
	 */
	private boolean isLastItem = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initScreenDirection();
		initview();
		CloudLogJuHaoKan.EventLogReportHicast("201001",null,"Руководство по трансляции", "Частые вопросы",null);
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
		setContentView(R.layout.layout_faq_mainpage);
		MutilTheme.UseThemeLayoutBeackground(findViewById(R.id.layout_main_faq));
		// Logs every focus move in the page, which helps trace remote-control navigation.
		findViewById(R.id.layout_main_faq).getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
			@Override
			public void onGlobalFocusChanged(View oldFocus, View newFocus) {
				if (oldFocus != null) {
					Log.v(TAG, "oldFocus:: " + oldFocus.toString());
				}
				if (newFocus != null) {
					Log.v(TAG, "newFocus:: " + newFocus.toString());
				}
			}
		});
        TextView versionTextView = (TextView) findViewById(R.id.entrance_version_textview);
        versionTextView.setText("Версия: "+AppUtils.getAppVersionName(ShareCenterApplication.getAppContext()));
		recyclerView = (TvRecyclerView) findViewById(R.id.faq_listview);
		HoverLinearLayoutManager Manager = new HoverLinearLayoutManager(this);
		Manager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(Manager);
		// initdata sets an adapter on recyclerView, so it must come after the layout manager is
		// set just above.
		initdata();
		mTitleBar=new TitleBarWidget(this);
		mHandler = mTitleBar.getmHandler();
	}

	private void initdata() {
		FAQHelperItem item = ShareCenterApplication.sFaqHelperItem;

		// The asset is parsed only while the shared cache is empty; later visits and rotations
		// reuse the parsed object.
		if (item == null) {
			String json = null;
            try {
                InputStream input = FAQMainPageActivity.this.getAssets().open( "Faqjson_device.txt");
                json = FlileProc.getAssetFileContent(input);

            }catch (IOException e){
                // On a read failure json stays null, and Gson returns null for null input, so item
                // stays null and the list shows no rows.
                Log.e(TAG, e.getMessage());
            }
			item = new Gson().fromJson(json, FAQHelperItem.class);
			if (item == null) {
				Log.v(TAG, "mfaqitem ==null " + json);
			} else {
				Log.v(TAG, "mfaqitem ==title " + item.getmHelperList().get(2).getFaqTitle());
			}
			// Stored even when null, so the next initdata tries the asset again;
			// FAQDetailPageActivity reads this same field.
			ShareCenterApplication.sFaqHelperItem = item;
		}
		FaqMainAdapter adapt = new FaqMainAdapter(item);
		recyclerView.setAdapter(adapt);
		// Keeps the focused row on screen by scrolling to it whenever a row gains focus.
		adapt.setOnItemFocusedListener(new OnItemFocusedListener() {
			@Override
			public void onItemFocused(int pos) {
				recyclerView.scrollToPosition(pos);
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode){
	        case KeyEvent.KEYCODE_BACK:
                Log.w(TAG, "onKeyDown:KEYCODE_BACK");
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		if (mTitleBar!=null) {
			if (mHandler == mTitleBar.getmHandler()) {
				mHandler = null;
			}
			mTitleBar.clearAll();
		}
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
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Wrap-around for the down key, with the flag set one press early. With 5 rows and row 3
		// selected, 3 + 2 == 5 sets the flag, and this press then moves focus to row 4. The next
		// down press scrolls to row 0 and is consumed, so it never reaches the list.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
			Log.v(TAG,"down"+recyclerView.getSelectedPosition()+"   "+recyclerView.getItemCount());
			if (isLastItem) {
				recyclerView.scrollToPosition(0,true);
				isLastItem = false;
				return true;
			} else if (recyclerView.getSelectedPosition()+2 == recyclerView.getItemCount())  { // 选中倒数第二项时视为已到末尾
				isLastItem = true;
			} else {
				isLastItem = false;
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
			// After an up press the flag ends false, so moving back up and then down again does
			// not wrap.
			isLastItem = true;
			isLastItem = false;
		}
		// All other keys, and down presses that do not wrap, go through normal dispatch.
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Rebuilds only on a switch between portrait and non-portrait, tracked by screenNum.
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
	 * Binds one row per FAQ topic from the shared FAQHelperItem and reports rows that gain focus
	 * through OnItemFocusedListener.
	 */
	private class FaqMainAdapter extends RecyclerView.Adapter<FaqMainAdapter.ViewHolder> {

		FAQHelperItem mfaqitem;

		void setOnItemFocusedListener(OnItemFocusedListener listener) {
			this.mOnItemFocusedListener = listener;
		}

		private OnItemFocusedListener mOnItemFocusedListener;

		public FaqMainAdapter(FAQHelperItem faqItem) {
			mfaqitem = faqItem;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_faq_mainlistitem,parent,false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			// Rows show topic titles only; the detail page looks up the topic's entries by index.
			holder.text.setText(mfaqitem.getmHelperList().get(position).getFaqTitle());
			holder.faq_item_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The captured bind position is sent as "mfaqitem_position", which
					// FAQDetailPageActivity uses as an index into the same shared topic list.
					selectSelection = position;
					Intent intent = new Intent(FAQMainPageActivity.this, FAQDetailPageActivity.class);
					intent.putExtra("mfaqitem_position", position);
					startActivity(intent);
				}
			});

			// On gaining focus the row is recorded as the list's selection and reported to the
			// listener, which scrolls it into view; losing focus does nothing.
			holder.faq_item_layout.getViewProxy().setOnFocusChangePsychicListener((View v, boolean hasFocus, IView.FocusAction action) -> {
				TextView view = (TextView) v.findViewById(R.id.faq_listitem_textView);
				if(hasFocus){
					selectSelection = position;
					recyclerView.setSelectionInner(position);
					if (mOnItemFocusedListener != null) {
						mOnItemFocusedListener.onItemFocused(position);
					}
				}
			});
		}

		@Override public int getItemCount() {
			// Returns 0 when the FAQ data or its topic list is missing, for example after a failed
			// asset read.
			if(mfaqitem == null) {
				return 0;
			}
			if(mfaqitem.getmHelperList() == null) {
				return 0;
			}
			return mfaqitem.getmHelperList().size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			TextView text;
			HoverRelativeLayout faq_item_layout;
			public ViewHolder(View view) {
				super(view);
				faq_item_layout = (HoverRelativeLayout) view.findViewById(R.id.faq_item_layout);
				text = (TextView) view.findViewById(R.id.faq_listitem_textView);
				// The theme background is applied once for each holder, not on each bind.
				MutilTheme.UseThemeMainFaqItemBackground(faq_item_layout);

			}

		}
	}
	/**
	 * Callback from FaqMainAdapter to the activity, carrying the position of a row that has just
	 * gained focus.
	 */
	interface OnItemFocusedListener {
		void onItemFocused(int position);
	}
}
