/*
 * Lists shared hometown street views in a pull-to-refresh list and opens a street view screen for
 * the row the user taps. On the first view creation, the fragment inflates and keeps its layout.
 * It also hooks a fling detector into the hosting SearchActivity's left-side touch feed and starts
 * a load. loadData asks ApiClient.readSecretA for a JSON array, turns each object into a
 * HometownEntry, shuffles the entries and hands them to HometownAdapter, which replaces its rows
 * and redraws. Pulls from either end lead to loadData, vertical flings, refreshes and taps are
 * reported through UserManager, and the touch hook is removed in onDestroy.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mapvr.wxjj.R;
import com.umeng.analytics.MobclickAgent;
import com.yb.loc.model.HometownEntry;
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

public class FragHometown extends Fragment
{
	/**
	 * This is kept across view re-creation so that the inflated layout, list and adapter survive
	 * when the fragment's view is torn down and rebuilt.
	 */
	protected View rootView;
	private PullToRefreshListView listView;
	private HometownAdapter adapter;
	
	/**
	 * The detector is fed through touchListener and not by the list itself. Fling reports
	 * therefore depend on SearchActivity forwarding its left-side events.
	 */
	private GestureDetector gestureDetector;
	private SearchActivity.TouchListener touchListener;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(getContext(), "onCreate");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// Because inflation happens only once, setupViews, and with it the initial load and the
    	// touch hook, runs once per fragment instance even if onCreateView is called again.
    	if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_search_hometown, container, false);
            setupViews();
        }
        // A cached view can still be attached to the container of the previous view. A view can
        // have only one parent, so returning it without detaching it would make the framework
        // throw when it adds the view again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
        {
            parent.removeView(rootView);
        }
        return rootView;
    }
    
    private void setupViews()
    {
    	this.gestureDetector = new GestureDetector(getContext(),
    		new GestureDetector.OnGestureListener()
	    	{
				@Override
				public boolean onSingleTapUp(MotionEvent e)
				{
					return false;
				}
				
				@Override
				public void onShowPress(MotionEvent e)
				{
				}
				
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
				{
					return false;
				}
				
				@Override
				public void onLongPress(MotionEvent e)
				{
				}
				
				// Uses a fixed 100 pixel threshold on the distance from start to end and tests the
				// horizontal axis first. A fling from (300, 800) to (150, 500) moves 150 left and
				// 300 up, but it returns at the horizontal test and is never reported as a pull
				// up. A fling under 100 on both axes returns false.
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
				{
					// horizontal flings are consumed without reporting
					if( e1.getX()-e2.getX() > 100 )
					{
						return true;
					}
					else if( e2.getX()-e1.getX() > 100 )
					{
						return true;
					}
					// Upward finger motion puts e1 below e2. A fling from y 800 to y 650 gives
					// 150, so it is reported as a pull up.
					if( e1.getY()-e2.getY() > 100 )
					{
						UserManager.getInstance().reportFeedback("frag_hometown_pull_up", "网友老家街景列表向上滑");
						return true;
					}
					else if( e2.getY()-e1.getY() > 100 )
					{
						UserManager.getInstance().reportFeedback("frag_hometown_pull_down", "网友老家街景列表向下滑");
						return true;
					}
					return false;
				}
				
				@Override
				public boolean onDown(MotionEvent e)
				{
					return false;
				}
			});
    	// Returns the detector's result, which is true only when onFling consumed the event. The
    	// cast below requires the fragment to be hosted by SearchActivity; any other host throws
    	// ClassCastException here and in onDestroy.
    	this.touchListener = new SearchActivity.TouchListener()
    	{
			@Override
			public boolean onTouch(MotionEvent event)
			{
				return gestureDetector.onTouchEvent(event);
			}
		};
		((SearchActivity)this.getActivity()).setLeftTouchListener(this.touchListener);
		
		this.listView = (PullToRefreshListView) rootView.findViewById(R.id.listview_hometown);
		// BOTH enables the header for pulling down and the footer for pulling up. onRefresh tells
		// the two apart by which one is shown.
		this.listView.setMode(PullToRefreshBase.Mode.BOTH);
		this.adapter = new HometownAdapter(this.getContext());
		this.listView.setAdapter(this.adapter);
		this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if( refreshView.isHeaderShown() )
				{
					// Rows are dropped before the request is sent, so the list is blank while the
					// request is in flight. A response that yields no entries leaves it blank.
					adapter.clearItems();
					loadData(false);
					UserManager.getInstance().reportFeedback("frag_hometown_pull_down_refresh", "网友老家街景列表下拉刷新");
				}
				else if( refreshView.isFooterShown() )
				{
					loadMore();
					UserManager.getInstance().reportFeedback("frag_hometown_pull_up_load_more", "网友老家街景列表上拉加载更多");
				}
			}
		});
		this.loadData(false);
    }
    
    private void loadMore()
    {
    	this.loadData(true);
    }
    
    private void loadData(final boolean stacking)
    {
    	// The request is sent with null parameters, and only onSuccess acts on the result.
    	ApiClient.getInstance(this.getContext()).readSecretA(null, new RequestCallback()
		{
			@Override
			public void onSuccess(String response)
			{
				try
				{
					if( StringUtil.isNotEmpty(response) )
			    	{
			    		// The response must be a top-level JSON array. An object or malformed text
			    		// throws here and goes straight to the finally block, and the current rows
			    		// are kept.
			    		JSONArray resArr = new JSONArray(response);
			    		int itemSize = resArr.length();
			    		// An empty array, like an empty response, leaves the adapter as it is.
			    		if( itemSize>0 )
			    		{
			    			List<HometownEntry> entries = new ArrayList<HometownEntry>();
			    			for( int i=0; i<itemSize; i++ )
			    			{
			    				JSONObject item = resArr.optJSONObject(i);
			    				// Elements that are not objects are skipped, so an array of five
			    				// elements with one string among them yields four entries.
			    				if( null!=item )
			    				{
			    					HometownEntry entry = new HometownEntry();
			    					
			    					// optInt and optString fall back to defaults when a key is
			    					// missing, so a partial object still produces an entry. The
			    					// title field fills the user name and intro fills the place
			    					// name, which are the texts the row shows.
			    					entry.setId(item.optInt("id"));
			    					entry.setUserName(item.optString("title"));
			    					entry.setAvatarUrl(item.optString("avatar"));
			    					entry.setPlaceName(item.optString("intro"));
			    					entry.setAddress(item.optString("address"));
			    					
			    					JSONArray postersArr = item.optJSONArray("posters");
			    					if( null!=postersArr )
			    					{
			    						int postersSize = postersArr.length();
			    						for( int j=0; j<postersSize; j++ )
			    						{
			    							// Poster URLs keep their array order, and that order
			    							// decides which three the row shows.
			    							entry.addPosterUrl(postersArr.optString(j));
			    						}
			    					}
			    					
			    					String longitude = item.optString("longitude");
			    					String latitude = item.optString("latitude");
			    					String panoramaId = item.optString("panoId");
			    					// The coordinates go in verbatim. Longitude 116.39 and
			    					// latitude 39.91 give baiduUrl followed by
			    					// ?x=116.39&y=39.91&h=0&p=0&z=1, and a missing coordinate
			    					// leaves x or y empty.
			    					entry.setStreetViewUrl(ApiClient.getInstance(getContext()).baiduUrl+"?x="+longitude+"&y="+latitude+"&h=0&p=0&z=1");
			    					
			    					entries.add(entry);
			    				}
			    			}
			    			// Each successful load shows the rows in a new random order, so
			    			// positions are not stable between loads.
			    			Collections.shuffle(entries);
			    			
			    			// Clearing before appending means the adapter holds exactly the
			    			// entries from this response.
			    			adapter.clearItems();
			    			adapter.appendItems(entries);
			    		}
			    	}
				}
				catch(Exception e)
				{
				}
				finally
				{
					if( null!=listView )
					{
						// This runs after a successful parse and after a parse error alike. The
						// 800 ms delay keeps the header or footer showing for that long before
						// onRefreshComplete closes it.
						listView.postDelayed(new Runnable()
			 	   		{
		 	 				@Override
							public void run()
		 	 				{
		 	 					listView.onRefreshComplete();
		 	 				}
		 	 			}, 800);
					}
				}
			}
			
			@Override
			public void onFinished()
			{
			}
			
			@Override
			public void onError(Throwable t, boolean isOnCallback)
			{
				
			}
			
			@Override
			public void onCancel(Callback.CancelledException cex)
			{
				
			}
		});
    }
    
    // 读取入参
    private void readIntent()
    {
    	Intent intent = this.getActivity().getIntent();
    }

    @Override
    public void onPause()
    {
    	super.onPause();
    	MobclickAgent.onEvent(getContext(), "onPause");
    }

    @Override
    public void onStop()
    {
    	super.onStop();
    	MobclickAgent.onEvent(getContext(), "onStop");
    }

    /**
     * Removing the touch hook stops SearchActivity from forwarding events to the detector of a
     * destroyed fragment.
     */
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	MobclickAgent.onEvent(getContext(), "onDestroy");
    	
    	((SearchActivity)this.getActivity()).clearLeftTouchListener();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	MobclickAgent.onEvent(getContext(), "onResume");
    	readIntent();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    }
    
    @SuppressLint("NewApi")
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    }
    
    /**
     * The adapter keeps its own list. The constructors and appendItems copy in the caller's
     * elements and do not keep the caller's list, and every change is followed by a redraw notice.
     */
    private class HometownAdapter extends BaseAdapter
	{
    	private Context context;
    	private List<HometownEntry> items = new ArrayList<HometownEntry>();
    	
    	public HometownAdapter(Context context, List<HometownEntry> items)
    	{
    		this.context = context;
    		
    		this.items.clear();
    		if( items!=null && !items.isEmpty() )
    		{
    			this.appendItems(items);
    		}
    	}
    	public HometownAdapter(Context context)
    	{
    		this(context, null);
    	}
    	
    	public void appendItems(List<HometownEntry> items)
		{
			// Null or empty input adds nothing but still notifies, so the list redraws either way.
			if( items!=null && !items.isEmpty() )
			{
				this.items.addAll(items);
			}
			this.refresh();
		}
		
		public void clearItems()
		{
			this.items.clear();
			this.notifyDataSetChanged();
		}
		
		@Override
	    public Object getItem(int position)
		{
	       return this.getItemAt(position);
	    }

		@Override
		public int getCount()
		{
			return this.items.size();
		}

		/**
		 * Returns null instead of throwing for an empty list or an out-of-range position. For
		 * example, getItem(10) on three rows gives null.
		 */
		public HometownEntry getItemAt(int position)
		{
			HometownEntry entry = null;
			if( items==null || items.isEmpty() )
				return null;

			try
			{
				entry = items.get(position);
			}
			catch(IndexOutOfBoundsException e)
			{}
			return entry;
		}

		/**
		 * Ids are just positions, so they shift whenever rows are cleared, appended or arrive in a
		 * new shuffled order.
		 */
		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * A recycled row is reused through the ViewHolder stored in its tag, so the findViewById
		 * lookups run only when a row is first inflated. Every field is set again on each call,
		 * because a recycled row still carries the previous entry's texts and images.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ViewHolder viewHolder;
			if( convertView==null )
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.hometown_item, parent, false);
				viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_hometown_item);
				viewHolder.avatarView = (RoundedImageView) convertView.findViewById(R.id.iv_hometown_uimg);
				viewHolder.userNameView = (TextView) convertView.findViewById(R.id.tv_hometown_uname);
				viewHolder.placeNameView = (TextView) convertView.findViewById(R.id.tv_hometown_name);
				viewHolder.thumbView0 = (RoundedImageView) convertView.findViewById(R.id.iv_hometown_thumb0);
				viewHolder.thumbView1 = (RoundedImageView) convertView.findViewById(R.id.iv_hometown_thumb1);
				viewHolder.thumbView2 = (RoundedImageView) convertView.findViewById(R.id.iv_hometown_thumb2);
				viewHolder.addressView = (TextView) convertView.findViewById(R.id.tv_hometown_address);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final HometownEntry entry = this.items.get(position);
			viewHolder.userNameView.setText(entry.getUserName());
			viewHolder.placeNameView.setText(entry.getPlaceName());
			viewHolder.addressView.setText(entry.getAddress());
			
			String userAvatar = entry.getAvatarUrl();
			// An empty avatar URL shows the default avatar without starting a load, and drops the
			// load a recycled row may still have pending.
			if( StringUtil.isEmpty(userAvatar) )
			{
				Glide.clear(viewHolder.avatarView);
				viewHolder.avatarView.setImageResource(R.drawable.img_avatar_def);
			}
			else
			{
				// The target's setResource writes the bitmap straight onto the avatar view. The
				// placeholder, error and fallback images are all the default avatar, covering
				// loading, failure and a null model.
				Glide.with(this.context)
				.load(userAvatar)
				.asBitmap()
				.placeholder(R.drawable.img_avatar_def)
				.error(R.drawable.img_avatar_def)
				.fallback(R.drawable.img_avatar_def)
				.into(new BitmapImageViewTarget(viewHolder.avatarView)
				{
					@Override
					protected void setResource(Bitmap resource)
					{
						viewHolder.avatarView.setImageBitmap(resource);
					}
				});
			}
			
			// At most three thumbnails are shown. Posters past the third are ignored, and a slot without
			// a URL drops what a recycled row showed there.
			List<String> tags = entry.getPosterUrls();
			// With two posters, thumbView0 and thumbView1 start loads and thumbView2 keeps the
			// default image set here. With five posters, only the first three URLs are read.
			for( RoundedImageView thumbView : new RoundedImageView[] { viewHolder.thumbView0, viewHolder.thumbView1, viewHolder.thumbView2 } )
			{
				Glide.clear(thumbView);
				thumbView.setImageResource(R.drawable.img_vr_collection_def);
			}
			// A null or empty poster list leaves all three slots showing the default.
			if( null!=tags && !tags.isEmpty() )
			{
				int tagsSize = tags.size();
				if( 1==tagsSize )
				{
					String thumb0 = tags.get(0);
					// An empty URL in a slot skips its load, so that slot shows the default image.
					if( StringUtil.isNotEmpty(thumb0) )
					{
						Glide.with(this.context)
						.load(thumb0)
						.asBitmap()
						.placeholder(R.drawable.img_vr_collection_def)
						.error(R.drawable.img_vr_collection_def)
						.fallback(R.drawable.img_vr_collection_def)
						.into(new BitmapImageViewTarget(viewHolder.thumbView0)
						{
							@Override
							protected void setResource(Bitmap resource)
							{
								viewHolder.thumbView0.setImageBitmap(resource);
							}
						});
					}
				}
				else if( 2==tagsSize )
				{
					String thumb0 = tags.get(0);
					if( StringUtil.isNotEmpty(thumb0) )
					{
						Glide.with(this.context)
						.load(thumb0)
						.asBitmap()
						.placeholder(R.drawable.img_vr_collection_def)
						.error(R.drawable.img_vr_collection_def)
						.fallback(R.drawable.img_vr_collection_def)
						.into(new BitmapImageViewTarget(viewHolder.thumbView0)
						{
							@Override
							protected void setResource(Bitmap resource)
							{
								viewHolder.thumbView0.setImageBitmap(resource);
							}
						});
					}
					
					String thumb1 = tags.get(1);
					if( StringUtil.isNotEmpty(thumb1) )
					{
						Glide.with(this.context)
						.load(thumb1)
						.asBitmap()
						.placeholder(R.drawable.img_vr_collection_def)
						.error(R.drawable.img_vr_collection_def)
						.fallback(R.drawable.img_vr_collection_def)
						.into(new BitmapImageViewTarget(viewHolder.thumbView1)
						{
							@Override
							protected void setResource(Bitmap resource)
							{
								viewHolder.thumbView1.setImageBitmap(resource);
							}
						});
					}
				}
				else if( 3<=tagsSize )
				{
					String thumb0 = tags.get(0);
					if( StringUtil.isNotEmpty(thumb0) )
					{
						Glide.with(this.context)
						.load(thumb0)
						.asBitmap()
						.placeholder(R.drawable.img_vr_collection_def)
						.error(R.drawable.img_vr_collection_def)
						.fallback(R.drawable.img_vr_collection_def)
						.into(new BitmapImageViewTarget(viewHolder.thumbView0)
						{
							@Override
							protected void setResource(Bitmap resource)
							{
								viewHolder.thumbView0.setImageBitmap(resource);
							}
						});
					}
					
					String thumb1 = tags.get(1);
					if( StringUtil.isNotEmpty(thumb1) )
					{
						Glide.with(this.context)
						.load(thumb1)
						.asBitmap()
						.placeholder(R.drawable.img_vr_collection_def)
						.error(R.drawable.img_vr_collection_def)
						.fallback(R.drawable.img_vr_collection_def)
						.into(new BitmapImageViewTarget(viewHolder.thumbView1)
						{
							@Override
							protected void setResource(Bitmap resource)
							{
								viewHolder.thumbView1.setImageBitmap(resource);
							}
						});
					}
					
					String thumb2 = tags.get(2);
					if( StringUtil.isNotEmpty(thumb2) )
					{
						Glide.with(this.context)
						.load(thumb2)
						.asBitmap()
						.placeholder(R.drawable.img_vr_collection_def)
						.error(R.drawable.img_vr_collection_def)
						.fallback(R.drawable.img_vr_collection_def)
						.into(new BitmapImageViewTarget(viewHolder.thumbView2)
						{
							@Override
							protected void setResource(Bitmap resource)
							{
								viewHolder.thumbView2.setImageBitmap(resource);
							}
						});
					}
				}
			}
			
			// A new listener is set on each bind so that it captures this position's entry. This
			// replaces a recycled row's old listener, which would open the previous entry.
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String vrViewUrl = entry.getStreetViewUrl();
					
					// getString resolves through the fragment, so the fragment must still be
					// attached when the row is tapped. The street view URL was built when the
					// entry was parsed.
					Intent intent = new Intent(context, StreetLookActivity.class);
					intent.putExtra("url", vrViewUrl);
					intent.putExtra("tips", getString(R.string.text_tips_street_loading));
					intent.putExtra("type", "baidu");
					startActivity(intent);
					
					UserManager.getInstance().reportFeedback("frag_hometown_item_click", "点击了网友老家街景的"+entry.getPlaceName());
				}
			});
			
			return convertView;
		}

		public void refresh()
		{
			this.notifyDataSetChanged();
		}

		/**
		 * Holds one row's child views. It is stored as the row's tag on first inflation and read
		 * back on reuse.
		 */
		class ViewHolder
		{
			public LinearLayout itemLayout;
			public RoundedImageView avatarView;
			public TextView userNameView;
			public TextView placeNameView;
			public RoundedImageView thumbView0;
			public RoundedImageView thumbView1;
			public RoundedImageView thumbView2;
			public TextView addressView;
		}
	}
}
