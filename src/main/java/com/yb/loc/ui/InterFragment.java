/*
 * Shows a pull-to-refresh list of street-view entries that it fetches through
 * ApiClient.readSecretC, parses from a JSON array into StreetViewItem objects and holds in the
 * inner InterAdapter. The root view is built once and reused. initViews creates a fling detector
 * handed to the hosting MainActivity, wires the search bar to SearchActivity, sets up the list and
 * its refresh listener, and then starts a first load. A pull-down reload keeps the server order
 * while a pull-up reload shuffles, and either one replaces the adapter's contents. Tapping a row
 * opens StreetLookActivity with the item's url field.
 */
package com.yb.loc.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mapvr.wxjj.R;
import com.umeng.analytics.MobclickAgent;
import com.yb.loc.model.StreetViewItem;
import com.yb.loc.net.ApiClient;
import com.yb.loc.net.RequestCallback;
import com.yb.loc.net.UserManager;
import com.yb.loc.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class InterFragment extends Fragment {

	private InterAdapter adapter;// ListView的适配器
	private PullToRefreshListView listView;
	/**
	 * Inflated once and kept, so the list, the adapter and the loaded rows survive when the
	 * fragment's view is re-created.
	 */
	protected View rootView;
	private GestureDetector gestureDetector;
	/**
	 * Registered with MainActivity in initViews and removed again in onDestroy.
	 */
	private MainActivity.TouchEventListener touchListener;
	/**
	 * The search bar at the top of the list; tapping it opens SearchActivity.
	 */
	private LinearLayout searchNav;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records an analytics event named after the lifecycle step; the other lifecycle overrides
		// do the same with their own names.
		MobclickAgent.onEvent(this.getContext(), "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built and initViews runs only on the first call, so the initial load and the
		// listener registration happen once.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_inter, container, false);
			initViews();
		}
		// A View can have only one parent, so a cached root still attached to its previous
		// container is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initViews() {
		gestureDetector =  new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

			/**
			 * 触屏时触发
			 */
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			/**
			 * 手指移动时触发
			 */
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			/**
			 * 短按触屏时触发
			 */
			@Override
			public void onShowPress(MotionEvent e) {}

			/**
			 * 离开触屏时触发
			 */
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			/**
			 * 长按触屏时触发
			 */
			@Override
			public void onLongPress(MotionEvent e) {}

			/**
			 * 手指离开屏幕时触发（包括一次滑动触屏瞬间离开的动作也会触发）
			 */
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// 当手指左右滑动时的动作
				if(e1.getX() - e2.getX() > 100 || e2.getX() - e1.getX() > 100) {
					// Horizontal distance wins over vertical; a fling from x=100,y=200 to
					// x=250,y=700 moves 150 across and is consumed without a report, even though
					// it also moves 500 down.
					return true;
				}
				// 当手指上下滑动时的动作
				else {
					// Vertical flings need more than 100 pixels; e.g. y going from 300 to 520 is
					// 220 downward and is reported as a downward swipe, while smaller moves return
					// false.
					if(e1.getY() - e2.getY() > 100) {
						UserManager.getInstance().reportFeedback("frag_inter_pull_up", "国内街景列表向上滑");
						return true;
					} else if(e2.getY() - e1.getY() > 100) {
						UserManager.getInstance().reportFeedback("frag_inter_pull_down", "国内街景列表向下滑");
						return true;
					}
				}
				return false;
			}
		});
		// The host is cast to MainActivity without a check, so this fragment must be attached to
		// that activity.
		touchListener = new MainActivity.TouchEventListener() {
			@Override
			public boolean handleTouch(MotionEvent event) {
				// Returns true only when onFling consumed the gesture.
				return gestureDetector.onTouchEvent(event);
			}
		};
		((MainActivity) getActivity()).setInterTouchListener(touchListener);
		searchNav = (LinearLayout) rootView.findViewById(R.id.ll_search_nav_inter);
		searchNav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SearchActivity.class);
				// Passes stype=inter as an extra for SearchActivity to read.
				intent.putExtra("stype", "inter");
				startActivity(intent);
				UserManager.getInstance().reportFeedback("frag_inter_search_click", "点击了国内街景顶部的搜索国内街景");
			}
		});
		listView = (PullToRefreshListView) rootView.findViewById(R.id.listview_inter);
		// BOTH enables the pull-down header and the pull-up footer, which onRefresh distinguishes
		// with isHeaderShown and isFooterShown.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new InterAdapter(getContext());
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isHeaderShown()) {// 是否是下拉
					// The list is emptied immediately; it stays empty if the response has no
					// usable items or fails to parse.
					adapter.clear();
					// A header reload keeps the server's order, unlike the footer branch.
					loadData(false);
					UserManager.getInstance().reportFeedback("frag_inter_pull_down_refresh", "国内街景列表下拉刷新");
				} else if (refreshView.isFooterShown()) {// 是否是上拉
					// loadMore calls loadData(true), which replaces the whole list in shuffled
					// order rather than appending a page.
					loadMore();
					UserManager.getInstance().reportFeedback("frag_inter_pull_up_load_more", "国内街景列表上拉加载更多");
				}
			}
		});
		loadData(false);
	}

	private void loadMore() {
		loadData(true);
	}

	/**
	 * Requests the list, converts the array into StreetViewItem objects and replaces the adapter
	 * contents. Only onSuccess acts; the other three callbacks have empty bodies.
	 */
	private void loadData(boolean shuffle) {
		ApiClient apiClient = ApiClient.getInstance(getContext());
		apiClient.readSecretC(null, new RequestCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					if (StringUtil.isNotEmpty(result)) {
						JSONArray jsonArray = new JSONArray(result);
						final int length = jsonArray.length();
						if (length > 0) {
							List<StreetViewItem> itemList = new ArrayList<StreetViewItem>();
							for (int i = 0; i < length; i ++) {
								JSONObject obj = jsonArray.optJSONObject(i);
								// optJSONObject returns null for elements that are not objects,
								// and those are skipped; itemList can therefore be shorter than
								// length, or even empty, in which case the adapter is still
								// cleared.
								if (obj != null) {
									StreetViewItem item = new StreetViewItem();
									item.setId(obj.optInt("id"));
									item.setTitle(obj.optString("title"));
									item.setPosterUrl(obj.optString("poster"));
									// The row's target address is taken as-is from the url key,
									// not built from coordinates as in the grid fragment.
									item.setUrl(obj.optString("url"));
									itemList.add(item);
								}
							}
							// The order is shuffled only when the caller asks for it.
							if (shuffle) {
								Collections.shuffle(itemList);
							}
							// clear followed by addItems replaces every row rather than appending.
							adapter.clear();
							adapter.addItems(itemList);
						}
					}
				} catch (Exception e) {
				} finally {
					// Runs after success or a parse exception alike, so the refresh indicator is
					// always released 800 ms after a response arrives.
					if (listView != null) {
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.onRefreshComplete();
							}
						}, 800);
					}
				}
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}
			@Override
			public void onCancel(Callback.CancelledException cex) {
			}
		});
	}

	private void readIntent() {
		Intent intent = getActivity().getIntent();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onEvent(this.getContext(), "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		MobclickAgent.onEvent(this.getContext(), "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MobclickAgent.onEvent(this.getContext(), "onDestroy");
		((MainActivity) getActivity()).clearInterTouchListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this.getContext(), "onResume");
		readIntent();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Holds a row's child views in the row's tag, so they are looked up only on first inflation.
	 */
	class InterViewHolder {
		public RelativeLayout contentLayout;
		public TextView titleView;
		public RoundedImageView thumbView;
	}

	/**
	 * Backs the list with an in-memory list of items; addItems and clear notify the list so it
	 * redraws.
	 */
	private class InterAdapter extends BaseAdapter {

		private Context context;

		private List<StreetViewItem> items = new ArrayList<StreetViewItem>();

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		/**
		 * Elements of the given list are added to the adapter's own list through addItems; null or
		 * empty leaves it empty.
		 */
		public InterAdapter(Context context, List<StreetViewItem> items) {
			this.context = context;
			this.items.clear();
			if (items != null && !items.isEmpty()) {
				this.addItems(items);
			}
		}
		public InterAdapter(Context context) {
			this(context, null);
		}

		/**
		 * Appends, then notifies every time, even when newItems is null or empty.
		 */
		public void addItems(List<StreetViewItem> newItems) {
			if (newItems != null && !newItems.isEmpty()) {
				items.addAll(newItems);
			}
			this.refresh();
		}

		public void clear() {
			items.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Returns null rather than throwing for an empty list or an out-of-range index; e.g.
		 * position -1 or position 4 in a 4-item list yields null.
		 */
		public StreetViewItem getItemAt(int position) {
			if (items == null || items.isEmpty()) {
				return null;
			}
			StreetViewItem item = null;
			try {
				item = items.get(position);
			} catch (IndexOutOfBoundsException e) {
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids change after a shuffle.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InterViewHolder holder;

			// A row is inflated only when no recycled view is supplied; otherwise the holder is
			// taken from the tag.
			if (convertView == null) {
				holder = new InterViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_inter, parent, false);
				holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.domestic_collection_rl);
				holder.titleView = (TextView) convertView.findViewById(R.id.domestic_collection_title);
				holder.thumbView = (RoundedImageView) convertView.findViewById(R.id.domestic_collection_thumb);
				convertView.setTag(holder);
			} else {
				holder = (InterViewHolder) convertView.getTag();
			}
			// Reads the list directly, so position must be within 0..getCount()-1, which the list
			// view supplies.
			final StreetViewItem item = items.get(position);
			holder.titleView.setText(item.getTitle());
			final String sUrl = item.getPosterUrl();
			if (StringUtil.isEmpty(sUrl)) {
				// An empty poster address shows the default image without starting a load.
				holder.thumbView.setImageResource(R.drawable.img_domestic_def);
			} else {
				// Final copy so that the anonymous Glide target can reference the holder.
				final InterViewHolder holder1 = holder;
				// Glide shows the default image while loading, on error and for a null model;
				// setResource writes the decoded bitmap into the thumbnail.
				Glide.with(context)
						.load(sUrl)
						.asBitmap()
						.placeholder(R.drawable.img_domestic_def)
						.error(R.drawable.img_domestic_def)
						.fallback(R.drawable.img_domestic_def)
						.into(new BitmapImageViewTarget(holder.thumbView) {
							@Override
							protected void setResource(Bitmap resource) {
								holder1.thumbView.setImageBitmap(resource);
							}
						});
			}
			// Rebound on every getView call, so a recycled row always opens the item it currently
			// shows.
			holder.contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String sUrl = item.getUrl();
					Intent intent = new Intent(context, StreetLookActivity.class);
					// Only the url extra is sent; no tips message is added here, unlike the grid
					// fragment.
					intent.putExtra("url", sUrl);
					startActivity(intent);
					UserManager.getInstance().reportFeedback("frag_inter_item_click", "点击了国内街景的" + item.getTitle());
				}
			});
			return convertView;
		}

		public void refresh() {
			notifyDataSetChanged();
		}
	}
}
