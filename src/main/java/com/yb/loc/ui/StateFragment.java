/*
 * Shows a pull-to-refresh list of collections, each with a title and up to three thumbnails,
 * fetched as a JSON array through ApiClient. On the first view creation, initViews builds the
 * views once, registers a fling detector with MainActivity, wires the search bar and the refresh
 * listener, and starts the first load. The root view is then cached and reused. Each successful
 * response is parsed into StateCollection objects, shuffled and swapped into the StateAdapter,
 * whose rows open StateDetailActivity when tapped. The lifecycle callbacks send analytics events,
 * and onDestroy removes the touch listener that initViews registered.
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
import com.yb.loc.model.StateCollection;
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

public class StateFragment extends Fragment {

	/**
	 * Inflated once and kept across view re-creation; a non-null value means initViews has already
	 * run.
	 */
	protected View rootView;

	private LinearLayout searchLayout;
	private PullToRefreshListView listView;
	private StateAdapter adapter;
	
	/**
	 * Built in initViews and fed only through touchInterceptor, which is handed to MainActivity.
	 */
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
		// are set up once per fragment instance; later calls reuse the rows already loaded.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_state, container, false);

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

		// Of these callbacks only onFling can return true, so the detector reports a touch
		// sequence as handled only when it ends in a fling.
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
				// Horizontal travel is tested before vertical, so a diagonal fling from (300,500)
				// to (150,300) has e1.getX() - e2.getX() = 150 > 100 and is consumed without a
				// report, although it moved 200 px vertically.
				boolean handled = true;

				// Horizontal flings are consumed silently; only vertical ones are reported.
				if (e1.getX() - e2.getX() > 100) {

				} else if (e2.getX() - e1.getX() > 100) {

				} else if (e1.getY() - e2.getY() > 100) {
					UserManager.getInstance().reportFeedback("frag_state_pull_up", "全球街景列表向上滑");
				} else if (e2.getY() - e1.getY() > 100) {
					UserManager.getInstance().reportFeedback("frag_state_pull_down", "全球街景列表向下滑");
				} else {
					// Both axes must move by more than 100 px to count; a fling from (200,200) to
					// (260,150) moves 60 and 50 and is left unhandled.
					handled = false;
				}

				return handled;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});

		// Returns whatever the detector returns, so MainActivity learns whether a fling was
		// consumed; the host must be a MainActivity, since getActivity() is cast to it both here
		// and in onDestroy.
		touchInterceptor = new MainActivity.TouchEventListener() {
			@Override
			public boolean handleTouch(MotionEvent ev) {
				return StateFragment.this.gestureDetector.onTouchEvent(ev);
			}
		};

		((MainActivity) getActivity()).setStateTouchListener(touchInterceptor);

		searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_nav_state);
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The search screen is told which kind of search to run through the "stype" extra,
				// set to "state" here.
				Intent intent = new Intent(getContext(), SearchActivity.class);
				intent.putExtra("stype", "state");
				startActivity(intent);

				UserManager.getInstance().reportFeedback("frag_state_search_click", "点击了全球街景顶部的搜索全球街景");
			}
		});

		listView = (PullToRefreshListView) rootView.findViewById(R.id.listview_state);
		// Mode.BOTH enables both the header and the footer pull, which onRefresh tells apart.
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		adapter = new StateAdapter(getContext());
		listView.setAdapter(adapter);
	
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing before the request empties the list at once, so old rows are not shown
				// while the reload is in flight.
				if (refreshView.isHeaderShown()) {
					// Pulled from the top: reload the list.
					adapter.clear();
					loadStates(false);
				} else if (refreshView.isFooterShown()) {
					// Pulled from the bottom: load more.
					loadMore();
				}
			}
		});

		// The first load starts as soon as the views are wired, without waiting for a pull.
		loadStates(false);
	}

	private void loadMore() {
		// Passes true to loadStates; the request itself is the same one a header refresh sends.
		loadStates(true);
	}

	/**
	 * Sends one request through the shared ApiClient with readSecretE and a null first argument.
	 * Only onSuccess has a body, and it parses the response and updates the adapter.
	 */
	private void loadStates(final boolean loadMore) {

		ApiClient client = ApiClient.getInstance(getContext());

		RequestCallback requestCallback = new RequestCallback() {
			@Override
			public void onSuccess(String result) {

				try {
					// A null or empty response returns at once; the finally block still schedules
					// onRefreshComplete, so the pull indicator is reset.
					if (!StringUtil.isNotEmpty(result)) {
						return;
					}

					// Text that is not a JSON array makes the constructor throw a JSONException,
					// which the catch below swallows before finally runs.
					JSONArray arr = new JSONArray(result);
					int len = arr.length();
					// An empty array returns without clearing, so the rows already on screen stay
					// as they were.
					if (len <= 0) {
						return;
					}

					List<StateCollection> collections = new ArrayList<StateCollection>();

					for (int i = 0; i < len; i++) {
						// Entries that are not JSON objects come back as null from optJSONObject
						// and are skipped, so [{"id":1}, 5] yields one collection.
						JSONObject obj = arr.optJSONObject(i);
						if (null == obj) {
							continue;
						}

						StateCollection collection = new StateCollection();

						// optInt gives 0 for a missing id, and optString gives "" for a missing
						// title or description, so partial entries still produce rows.
						int id = obj.optInt("id");
						collection.setId(id);

						// cate
						String cate = obj.optString("zhTitle");
						collection.setTitle(cate);

						// Every entry of "images" is added in array order; the adapter later uses
						// at most the first three.
						JSONArray thumbs = obj.optJSONArray("images");
						if (null != thumbs) {
							int thumbCount = thumbs.length();
							for (int j = 0; j < thumbCount; j++) {
								collection.addImageUrl(thumbs.optString(j));
							}
						}

						// desc
						String desc = obj.optString("zhDesc");
						collection.setDescription(desc);

						collections.add(collection);
					}

					// The batch is shuffled, so row order changes on every load. Clearing before
					// adding makes the adapter hold exactly this response, for header and footer
					// pulls alike.
					Collections.shuffle(collections);
					adapter.clear();
					adapter.addItems(collections);
				} catch (Exception e) {
					// ignore
				}finally {
					// The 800 ms delay keeps the refresh indicator visible briefly after fast
					// responses; it runs from finally, so it also fires after early returns and
					// parse failures.
					if (null != listView) {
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
			public void onCancel(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onFinished() {
			}
		};

		client.readSecretE(null, requestCallback);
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

		// Unregisters the touch listener that initViews gave MainActivity, so the activity no
		// longer routes touches to this fragment's detector.
		MobclickAgent.onEvent(getContext(), "onDestroy");
		
		((MainActivity) getActivity()).clearStateTouchListener();
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onEvent(getContext(), "onResume");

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
	 * Backs the list with an in-memory list of StateCollection; clear and addItems both notify the
	 * list view, so callers need no separate refresh.
	 */
	private class StateAdapter extends BaseAdapter {

		private List<StateCollection> items = new ArrayList<StateCollection>();
		private Context context;

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		/**
		 * A null or empty list leaves the adapter empty; otherwise the items are added through
		 * addItems, which also notifies.
		 */
		public StateAdapter(Context context, List<StateCollection> items) {
			this.context = context;
			this.items.clear();
			if (null != items && !items.isEmpty()) {
				addItems(items);
			}
		}

		public StateAdapter(Context context) {
			this(context, null);
		}

		/**
		 * Notifies the list view even when nothing was added.
		 */
		public void addItems(List<StateCollection> items) {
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
		 * Returns null instead of throwing when the list is empty or pos lies outside 0..size-1;
		 * getItem delegates here.
		 */
		public StateCollection getItemAt(int pos) {
			StateCollection item = null;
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
			// The row id is just the position, so the same collection gets a different id after
			// each shuffle.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// The row views are looked up once per inflated row and cached in a ViewHolder via
			// setTag, so recycled rows skip findViewById.
			if (null == convertView) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(R.layout.item_state, parent, false);

				holder.container = (RelativeLayout) convertView.findViewById(R.id.state_collection_rl);
				holder.title = (TextView) convertView.findViewById(R.id.state_collection_title);
				holder.thumb0 = (RoundedImageView) convertView.findViewById(R.id.state_collection_thumb0);
				holder.thumb1 = (RoundedImageView) convertView.findViewById(R.id.state_collection_thumb1);
				holder.thumb2 = (RoundedImageView) convertView.findViewById(R.id.state_collection_thumb2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reads the list directly, relying on the list view to pass only positions below
			// getCount.
			final StateCollection collection = items.get(position);

			holder.title.setText(collection.getTitle());

			List<String> thumbs = collection.getImageUrls();
			// One URL fills thumb0; two fill thumb0 and thumb1; three or more fill all three slots
			// and ignore the rest. A slot without a URL drops what a recycled row showed there.
			for (RoundedImageView thumbView : new RoundedImageView[] {holder.thumb0, holder.thumb1, holder.thumb2}) {
				// Glide.clear cancels any request still pending from the row this view last
				// showed, so that bitmap cannot arrive later over this row's images.
				Glide.clear(thumbView);
				thumbView.setImageResource(R.drawable.img_vr_collection_def);
			}
			if (!(null == thumbs || thumbs.isEmpty())) {
				int num = thumbs.size();

				// A URL that StringUtil.isNotEmpty rejects starts no request, and its slot keeps
				// the default drawable set above.
				if (1 == num) {
					String thumb = thumbs.get(0);
					if (StringUtil.isNotEmpty(thumb)) {
						final ViewHolder finalHolder = holder;
						// The placeholder, the error image and the fallback image are all the
						// default drawable; setResource puts the decoded bitmap straight onto the
						// same thumb view the target wraps.
						Glide.with(context).load(thumb).asBitmap().placeholder(R.drawable.img_vr_collection_def)
								.error(R.drawable.img_vr_collection_def).fallback(R.drawable.img_vr_collection_def)
								.into(new BitmapImageViewTarget(holder.thumb0) {
									@Override
									protected void setResource(Bitmap bitmap) {
										finalHolder.thumb0.setImageBitmap(bitmap);
									}
								});
					}
				} else if (2 == num) {
					String thumb0 = thumbs.get(0);
					if (StringUtil.isNotEmpty(thumb0)) {
						final ViewHolder finalHolder = holder;
						Glide.with(context).load(thumb0).asBitmap().placeholder(R.drawable.img_vr_collection_def)
								.error(R.drawable.img_vr_collection_def).fallback(R.drawable.img_vr_collection_def)
								.into(new BitmapImageViewTarget(holder.thumb0) {
									@Override
									protected void setResource(Bitmap bitmap) {
										finalHolder.thumb0.setImageBitmap(bitmap);
									}
								});
					}

					String thumb1 = thumbs.get(1);
					if (StringUtil.isNotEmpty(thumb1)) {
						final ViewHolder finalHolder = holder;
						Glide.with(context).load(thumb1).asBitmap().placeholder(R.drawable.img_vr_collection_def)
								.error(R.drawable.img_vr_collection_def).fallback(R.drawable.img_vr_collection_def)
								.into(new BitmapImageViewTarget(holder.thumb1) {
									@Override
									protected void setResource(Bitmap bitmap) {
										finalHolder.thumb1.setImageBitmap(bitmap);
									}
								});
					}
				} else if (3 <= num) {
					String thumb0 = thumbs.get(0);
					if (StringUtil.isNotEmpty(thumb0)) {
						final ViewHolder finalHolder = holder;
						Glide.with(context).load(thumb0).asBitmap().placeholder(R.drawable.img_vr_collection_def)
								.error(R.drawable.img_vr_collection_def).fallback(R.drawable.img_vr_collection_def)
								.into(new BitmapImageViewTarget(holder.thumb0) {
									@Override
									protected void setResource(Bitmap bitmap) {
										finalHolder.thumb0.setImageBitmap(bitmap);
									}
								});
					}

					String thumb1 = thumbs.get(1);
					if (StringUtil.isNotEmpty(thumb1)) {
						final ViewHolder finalHolder = holder;
						Glide.with(context).load(thumb1).asBitmap().placeholder(R.drawable.img_vr_collection_def)
								.error(R.drawable.img_vr_collection_def).fallback(R.drawable.img_vr_collection_def)
								.into(new BitmapImageViewTarget(holder.thumb1) {
									@Override
									protected void setResource(Bitmap bitmap) {
										finalHolder.thumb1.setImageBitmap(bitmap);
									}
								});
					}

					String thumb2 = thumbs.get(2);
					if (StringUtil.isNotEmpty(thumb2)) {
						final ViewHolder finalHolder = holder;
						Glide.with(context).load(thumb2).asBitmap().placeholder(R.drawable.img_vr_collection_def)
								.error(R.drawable.img_vr_collection_def).fallback(R.drawable.img_vr_collection_def)
								.into(new BitmapImageViewTarget(holder.thumb2) {
									@Override
									protected void setResource(Bitmap bitmap) {
										finalHolder.thumb2.setImageBitmap(bitmap);
									}
								});
					}
				}
			}

			// The listener is replaced on every bind, so it always captures the collection shown
			// in this row, not the one a recycled view last showed.
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The detail screen receives the id, the title under the key "cate" and the
					// description under "desc".
					Intent intent = new Intent(context, StateDetailActivity.class);
					intent.putExtra("id", collection.getId());
					intent.putExtra("cate", collection.getTitle());
					intent.putExtra("desc", collection.getDescription());
					context.startActivity(intent);

					// The feedback label is a fixed prefix followed by the tapped collection's
					// title.
					UserManager.getInstance().reportFeedback("frag_state_item_click",
							"点击了全球街景列表的" + collection.getTitle());
				}
			});

			return convertView;
		}

		public void refresh() {
			notifyDataSetChanged();
		}

		/**
		 * Holds the views of one inflated row; it is stored as the row's tag and read back when
		 * the row is recycled.
		 */
		class ViewHolder {
			public RelativeLayout container;
			public TextView title;
			public RoundedImageView thumb0;
			public RoundedImageView thumb1;
			public RoundedImageView thumb2;
		}
	}

}
