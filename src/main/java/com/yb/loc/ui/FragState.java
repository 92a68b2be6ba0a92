/*
 * Shows a pull-to-refresh grid of street-view entries that it fetches through
 * ApiClient.readSecretB, parses from a JSON array into StreetViewItem objects and holds in the
 * inner StateAdapter. The root view is built once and reused when the fragment's view is
 * re-created. initViews wires things up in this order: a fling detector handed to the hosting
 * SearchActivity, then the grid with its adapter, then the refresh listener, then a first load.
 * Both pull directions reload the whole list in shuffled order and replace what the adapter holds.
 * Tapping a cell opens StreetLookActivity with an address built from the item's coordinates, and
 * lifecycle steps and gestures are reported as analytics or feedback events.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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

public class FragState extends Fragment {

	private StateAdapter adapter;// GridView的适配器
	private PullToRefreshGridView gridView;
	/**
	 * Inflated once and kept across onCreateView calls, so the grid, the adapter and the loaded
	 * items survive when the fragment's view is torn down and re-created.
	 */
	protected View rootView;
	/**
	 * Created in initViews and fed touch events through touchListener; its onFling decides which
	 * swipes get reported as feedback.
	 */
	private GestureDetector gestureDetector;
	/**
	 * Kept as a field so the same listener instance stays registered with SearchActivity until
	 * onDestroy clears it.
	 */
	private SearchActivity.TouchListener touchListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records an analytics event named after the lifecycle step; onPause, onStop, onDestroy
		// and onResume do the same with their own names.
		MobclickAgent.onEvent(this.getContext(), "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initViews runs only on the first call, so listeners, the activity registration and the
		// initial load are not repeated when the view is re-created.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_search_state, container, false);
			initViews();
		}
		// A cached view may still be attached to the container it was last added to, and a View
		// can have only one parent, so it is detached before being returned.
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
					// Horizontal distance is checked first, so a diagonal fling from x=300,y=900
					// to x=180,y=500 (120 across, 400 up) counts as horizontal and is consumed
					// with no feedback report.
					return true;
				}
				// 当手指上下滑动时的动作
				else {
					// A vertical fling must travel over 100 pixels; e.g. y going from 800 to 650
					// gives 150 and is reported as an upward swipe, while a 60-pixel move on both
					// axes falls through to return false.
					if(e1.getY() - e2.getY() > 100) {
						UserManager.getInstance().reportFeedback("frag_statetj_pull_up", "全球街景推荐列表向上滑");
						return true;
					} else if(e2.getY() - e1.getY() > 100) {
						UserManager.getInstance().reportFeedback("frag_statetj_pull_down", "全球街景推荐列表向下滑");
						return true;
					}
				}
				return false;
			}
		});
		// The host is cast to SearchActivity without a check, so this fragment must be attached to
		// that activity; the listener is registered there right after it is created.
		touchListener = new SearchActivity.TouchListener() {
			@Override
			public boolean onTouch(MotionEvent event) {
				// Returns the detector's answer, which is true only for flings beyond the
				// 100-pixel threshold.
				return gestureDetector.onTouchEvent(event);
			}
		};
		((SearchActivity) getActivity()).setRightTouchListener(touchListener);
		gridView = (PullToRefreshGridView) rootView.findViewById(R.id.gridview_state);
		// BOTH enables the pull-down header and the pull-up footer, which onRefresh tells apart
		// with isHeaderShown and isFooterShown.
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new StateAdapter(getContext());
		gridView.setAdapter(adapter);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<GridView> refreshView) {
				if (refreshView.isHeaderShown()) {
					// Clearing first empties the grid at once; if the response is empty or cannot
					// be parsed, the grid stays empty.
					adapter.clear();
					loadData(true);
					UserManager.getInstance().reportFeedback("frag_statetj_pull_down_refresh", "全球街景推荐列表下拉刷新");
				} else if (refreshView.isFooterShown()) {
					// loadMore only calls loadData(true), so it reshuffles and replaces the list
					// rather than adding a page; it differs from the header branch only in that
					// the grid is not cleared beforehand.
					loadMore();
					UserManager.getInstance().reportFeedback("frag_statetj_pull_up_load_more", "全球街景推荐列表上拉加载更多");
				}
			}
		});
		// The first load keeps the order the server returned.
		loadData(false);
	}

	private void loadMore() {
		loadData(true);
	}

	/**
	 * Requests the list, turns each array element into a StreetViewItem and replaces the adapter
	 * contents, randomizing the order first when shuffle is true. Only onSuccess acts; the other
	 * three callbacks have empty bodies.
	 */
	private void loadData(boolean shuffle) {
		ApiClient apiClient = ApiClient.getInstance(getContext());
		apiClient.readSecretB(null, new RequestCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					if (StringUtil.isNotEmpty(result)) {
						JSONArray jsonArray = new JSONArray(result);
						final int length = jsonArray.length();
						// An empty array leaves the adapter untouched.
						if (length > 0) {
							List<StreetViewItem> itemList = new ArrayList<StreetViewItem>();
							for (int i = 0; i < length; i++) {
								JSONObject obj = jsonArray.optJSONObject(i);
								StreetViewItem item = new StreetViewItem();
								item.setId(obj.optInt("id"));
								item.setTitle(obj.optString("title"));
								item.setPosterUrl(obj.optString("poster"));
								final String longitude = obj.optString("longitude");
								final String latitude = obj.optString("latitude");
								final String panoId = obj.optString("panoId");
								// The click target is the ApiClient googleUrl field plus three
								// query parameters; e.g. longitude 116.39, latitude 39.9 and
								// panoId p1 give base?longitude=116.39&latitude=39.9&panoId=p1.
								item.setUrl(ApiClient.getInstance(getContext()).googleUrl + "?longitude=" + longitude + "&latitude=" + latitude + "&panoId=" + panoId);
								itemList.add(item);
							}
							if (shuffle) {
								Collections.shuffle(itemList);
							}
							// clear followed by addItems swaps out the whole list, so items shown
							// before are replaced, not extended.
							adapter.clear();
							adapter.addItems(itemList);
						}
					}
				} catch (Exception e) {
				} finally {
					// Runs whether parsing succeeded or threw, so the pull indicator is released;
					// the 800 ms delay keeps it on screen briefly before onRefreshComplete hides
					// it.
					if (gridView != null) {
						gridView.postDelayed(new Runnable() {
							@Override
							public void run() {
								gridView.onRefreshComplete();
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
		((SearchActivity) getActivity()).clearRightTouchListener();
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
	 * Caches a cell's child views in the cell's tag, so getView looks them up only when the cell
	 * is first inflated.
	 */
	class StateViewHolder {
		public LinearLayout contentLayout;
		public TextView titleView;
		public RoundedImageView thumbView;
	}

	/**
	 * Backs the grid with an in-memory list; addItems and clear both notify the grid so it
	 * redraws.
	 */
	private class StateAdapter extends BaseAdapter {

		private Context context;

		private List<StreetViewItem> items = new ArrayList<StreetViewItem>();

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		/**
		 * The elements of the list passed in are added to the adapter's own list through addItems;
		 * a null or empty list leaves the adapter empty.
		 */
		public StateAdapter(Context context, List<StreetViewItem> items) {
			this.context = context;
			this.items.clear();
			if (items != null && !items.isEmpty()) {
				this.addItems(items);
			}
		}
		public StateAdapter(Context context) {
			this(context, null);
		}

		/**
		 * Appends to the current list and notifies the grid every time, even when newItems is null
		 * or empty.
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
		 * Returns null instead of throwing when the list is empty or the index lies outside
		 * 0..size-1; e.g. position 5 in a 3-item list yields null.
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
			// Positions serve as ids, so an item's id changes whenever the list is shuffled.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StateViewHolder holder;

			// A new cell is inflated only when no recycled view is supplied; a recycled cell
			// reuses the holder stored in its tag.
			if (convertView == null) {
				holder = new StateViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.statetj_item, parent, false);
				holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_statetj_content);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_statetj_name);
				holder.thumbView = (RoundedImageView) convertView.findViewById(R.id.iv_statetj_thumb);
				convertView.setTag(holder);
			} else {
				holder = (StateViewHolder) convertView.getTag();
			}
			// Reads the list directly, so position must lie within 0..getCount()-1, which the grid
			// supplies.
			final StreetViewItem item = items.get(position);
			holder.titleView.setText(item.getTitle());
			final String sUrl = item.getPosterUrl();
			if (StringUtil.isEmpty(sUrl)) {
				// An empty poster address shows the default image without starting a load.
				holder.thumbView.setImageResource(R.drawable.img_vr_collection_def);
			} else {


				// Final copy so that the anonymous Glide target can reference the holder.
				final StateViewHolder holder1 = holder;
				// Glide shows the default image while loading, on failure and for a null model;
				// the overridden setResource puts the decoded bitmap into the thumbnail.
				Glide.with(context)
						.load(sUrl)
						.asBitmap()
						.placeholder(R.drawable.img_vr_collection_def)
						.error(R.drawable.img_vr_collection_def)
						.fallback(R.drawable.img_vr_collection_def)
						.into(new BitmapImageViewTarget(holder.thumbView) {
							@Override
							protected void setResource(Bitmap resource) {
								holder1.thumbView.setImageBitmap(resource);
							}
						});
			}
			// Set again on every bind, so a recycled cell opens the item now bound to it, which
			// the listener captures as the final item.
			holder.contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String sUrl = item.getUrl();
					Intent intent = new Intent(context, StreetLookActivity.class);
					intent.putExtra("url", sUrl);
					// The tips extra carries a loading message string for StreetLookActivity.
					intent.putExtra("tips", getString(R.string.text_tips_street_loading));
					startActivity(intent);
					UserManager.getInstance().reportFeedback("frag_statetj_item_click", "点击了全球街景推荐的" + item.getTitle());
				}
			});
			return convertView;
		}
		public void refresh() {
			notifyDataSetChanged();
		}
	}
}
