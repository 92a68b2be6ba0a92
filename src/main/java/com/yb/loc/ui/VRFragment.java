/*
 * Shows a pull-to-refresh grid of titled poster items fetched as a JSON array through ApiClient,
 * and opens StreetLookActivity with an item's url when tapped. initViews runs once on the first
 * inflate: it registers a fling detector with MainActivity, computes a column width, wires header
 * and footer pulls to loadVrList and starts the first load. Each successful response becomes
 * shuffled StreetViewItem objects that replace the VrAdapter's content, and the refresh indicator
 * is reset 800 ms later. The lifecycle callbacks send analytics events, onResume also calls
 * UserManager.requireLogin, and onDestroy removes the touch listener.
 */
package com.yb.loc.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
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
import com.yb.loc.util.DialogUtils;
import com.yb.loc.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class VRFragment extends android.support.v4.app.Fragment {

	/**
	 * Inflated once and kept across view re-creation; a non-null value means initViews has already
	 * run.
	 */
	protected View rootView;

	private PullToRefreshGridView gridView;
	private VrAdapter adapter;

	/**
	 * Set once in initViews to a third of the first value from getScreenSize, after 48 dp is
	 * subtracted.
	 */
	private int columnWidth;

	private GestureDetector gestureDetector;
	private MainActivity.TouchEventListener touchInterceptor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onEvent(getContext(), "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// initViews runs only on the first inflate, so listeners, the adapter and the first load
		// are set up once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_vr, container, false);

			initViews();
		}

		// The root view is cached; detach it from its previous parent before reusing it.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	private void initViews() {

		gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Horizontal travel is tested before vertical, so a fling from (300,500) to
				// (150,300) has e1.getX() - e2.getX() = 150 > 100 and is consumed without a
				// report, despite moving 200 px vertically.
				boolean handled = true;

				// Horizontal flings are consumed silently; only vertical ones are reported.
				if (e1.getX() - e2.getX() > 100) {

				} else if (e2.getX() - e1.getX() > 100) {

				} else if (e1.getY() - e2.getY() > 100) {
					UserManager.getInstance().reportFeedback("frag_vr_pull_up", "VR列表向上滑");
				} else if (e2.getY() - e1.getY() > 100) {
					UserManager.getInstance().reportFeedback("frag_vr_pull_down", "VR列表向下滑");
				} else {
					// Both axes must move by more than 100 px to count; a fling from (200,200) to
					// (260,150) is left unhandled.
					handled = false;
				}

				return handled;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});

		// Returns the detector's result to MainActivity; the host must be a MainActivity, since
		// getActivity() is cast to it here and in onDestroy.
		touchInterceptor = new MainActivity.TouchEventListener() {
			@Override
			public boolean handleTouch(MotionEvent ev) {
				return VRFragment.this.gestureDetector.onTouchEvent(ev);
			}
		};

		((MainActivity) getActivity()).setVrTouchListener(touchInterceptor);

		// If the first value is 1080 px and dp2px(48) gives 144, each column is (1080 - 144) / 3 =
		// 312 px, and integer division drops any remainder.
		int[] screenSize = DialogUtils.getScreenSize(getContext());
		int cellWidth = (screenSize[0] - DialogUtils.dp2px(getContext(), 48.0F)) / 3;
		columnWidth = cellWidth;

		gridView = (PullToRefreshGridView) rootView.findViewById(R.id.gridview_vr);
		// Mode.BOTH enables both the header and the footer pull, which onRefresh tells apart.
		gridView.setMode(PullToRefreshBase.Mode.BOTH);

		adapter = new VrAdapter(getContext());
		gridView.setAdapter(adapter);

		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Clearing before the request empties the grid at once, so old cells are not shown
				// during the reload.
				if (refreshView.isHeaderShown()) {
					// Pulled from the top: reload the list.
					adapter.clear();
					loadVrList(false);
				} else if (refreshView.isFooterShown()) {
					// Pulled from the bottom: load more.
					loadMore();
				}
			}
		});
		
		loadVrList(false);
	}

	private void loadMore() {
		loadVrList(true);
	}

	/**
	 * Sends one request with readSecretD and a null first argument; only onSuccess has a body.
	 */
	private void loadVrList(final boolean loadMore) {

		ApiClient client = ApiClient.getInstance(getContext());

		RequestCallback requestCallback = new RequestCallback() {
			@Override
			public void onSuccess(String result) {

				try {
					// A null or empty response returns at once, but finally still schedules
					// onRefreshComplete.
					if (!StringUtil.isNotEmpty(result)) {
						return;
					}

					// Text that is not a JSON array throws here and is swallowed by the catch
					// below.
					JSONArray arr = new JSONArray(result);
					int len = arr.length();
					// An empty array leaves the current cells untouched.
					if (len <= 0) {
						return;
					}

					List<StreetViewItem> itemList = new ArrayList<StreetViewItem>();

					for (int i = 0; i < len; i++) {
						JSONObject obj = arr.optJSONObject(i);
						if (null == obj) {
							continue;
						}

						StreetViewItem item = new StreetViewItem();

						// Missing fields fall back to 0 for id and "" for title, poster and url,
						// so partial entries still produce cells.
						int id = obj.optInt("id");
						item.setId(id);

						String title = obj.optString("title");
						item.setTitle(title);

						//image poster
						String poster = obj.optString("poster");
						item.setPosterUrl(poster);
						
						String url = obj.optString("url");
						item.setUrl(url);
						
						itemList.add(item);
					}

					// Shuffled, then swapped in whole, so the adapter holds exactly this response
					// for both kinds of pull.
					Collections.shuffle(itemList);
					adapter.clear();
					adapter.addItems(itemList);
				} catch (Exception e) {
					// ignore
				}finally {
					// The 800 ms delay keeps the indicator visible briefly after fast responses;
					// it runs from finally, so it also fires after early returns and parse
					// failures.
					if (null != gridView) {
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
			public void onCancel(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onFinished() {
			}
		};

		client.readSecretD(null, requestCallback);
	}

	private void checkIntent() {
		Intent intent = getActivity().getIntent();
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onEvent(getContext(), "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();

		MobclickAgent.onEvent(getContext(), "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregisters the touch listener that initViews gave MainActivity.
		MobclickAgent.onEvent(getContext(), "onDestroy");
		
		((MainActivity) getActivity()).clearVrTouchListener();
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onEvent(getContext(), "onResume");

		// Runs on every resume, before checkIntent, not just on the first display.
		UserManager.getInstance().requireLogin(getContext());
		
		checkIntent();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Backs the grid with an in-memory list of StreetViewItem; clear and addItems both notify the
	 * grid, so callers need no separate refresh.
	 */
	private class VrAdapter extends BaseAdapter {

		private List<StreetViewItem> items = new ArrayList<StreetViewItem>();
		private Context context;

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		public VrAdapter(Context context, List<StreetViewItem> items) {
			this.context = context;
			this.items.clear();
			if (null != items && !items.isEmpty()) {
				addItems(items);
			}
		}

		public VrAdapter(Context context) {
			this(context, null);
		}

		public void addItems(List<StreetViewItem> items) {
			if (null != items && !items.isEmpty()) {
				this.items.addAll(items);
			}

			refresh();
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
		 * Returns null instead of throwing when the list is empty or pos is out of range; getItem
		 * delegates here.
		 */
		public StreetViewItem getItemAt(int pos) {
			StreetViewItem item = null;
			if (null != items && !items.isEmpty()) {
				try {
					item = items.get(pos);
				} catch (IndexOutOfBoundsException e) {
					// ignore
				}
			}

			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// The row views are looked up once per inflated cell and cached in a ViewHolder via
			// setTag.
			if (null == convertView) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(R.layout.item_vr, parent, false);
				holder.container = (FrameLayout) convertView.findViewById(R.id.vr_collection_fl);
				holder.title = (TextView) convertView.findViewById(R.id.vr_collection_title);
				holder.thumb = (RoundedImageView) convertView.findViewById(R.id.vr_collection_thumb);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final StreetViewItem item = items.get(position);

			holder.title.setText(item.getTitle());

			String thumb = item.getPosterUrl();
			// An empty poster URL sets the default drawable directly and starts no Glide request.
			if (StringUtil.isEmpty(thumb)) {
				holder.thumb.setImageResource(R.drawable.img_vr_item_def);
			} else {
				final ViewHolder finalHolder = holder;
				// The placeholder, the error image and the fallback image are all the default
				// drawable; setResource writes the bitmap straight onto the holder's thumb.
				Glide.with(context).load(thumb).asBitmap().placeholder(R.drawable.img_vr_item_def)
						.error(R.drawable.img_vr_item_def).fallback(R.drawable.img_vr_item_def)
						.into(new BitmapImageViewTarget(holder.thumb) {
							@Override
							protected void setResource(Bitmap bitmap) {
								finalHolder.thumb.setImageBitmap(bitmap);
							}
						});
			}

			// The listener is replaced on every bind, so it captures this cell's item; the
			// activity is started through the fragment, not the adapter's context.
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = item.getUrl();

					Intent intent = new Intent(context, StreetLookActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);

					UserManager.getInstance().reportFeedback("frag_vr_item_click",
							"点击了VR列表的" + item.getTitle());
				}
			});

			return convertView;
		}

		public void refresh() {
			notifyDataSetChanged();
		}

		/**
		 * Holds the views of one inflated cell; it is stored as the cell's tag and reused when the
		 * cell is recycled.
		 */
		class ViewHolder {
			public FrameLayout container;
			public TextView title;
			public RoundedImageView thumb;
		}
	}

}
