/*
 * Shows a membership purchase page: a three-column grid of price cards built from a JSON array
 * held by UserManager, a choice between the "wxpay" and "alipay" methods, and a confirm button
 * that asks the server for an order and starts the matching payment SDK. The fields payMethod,
 * payAmount, planType and partnerId are shared state: card loading and card clicks write them, and
 * startWxPay and startAliPay read them into the request. initViews must run after setContentView,
 * and the adapter must exist before loadMemberList hands it the parsed cards. Lifecycle callbacks
 * only log analytics events.
 */
package com.yb.loc.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mapvr.wxjj.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.yb.loc.model.Settings;
import com.yb.loc.net.ApiClient;
import com.yb.loc.net.RequestCallback;
import com.yb.loc.net.UserManager;
import com.yb.loc.pay.PayHelper;
import com.yb.loc.util.DialogUtils;
import com.yb.loc.util.StringUtil;
import com.yb.loc.view.ProgressDialogHelper;
import com.yb.loc.wxapi.WxApiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Activity for the page; order parameters live in fields, so the last card click (or the last card
 * loaded) decides what the confirm button charges.
 */
public class MCenterActivity extends YBActivity
{

    private ImageView backButton;
    private TextView titleView;

    private RecyclerView memberList;
    private ItemAdapter adapter;

    private LinearLayout wxPayLayout;
    private ImageView wxPayRadio;

    private LinearLayout aliPayLayout;
    private ImageView aliPayRadio;
    
    private TextView confirmButton;
    private NestedScrollView scrollView;

    /**
     * Created fresh on each successful "wxpay" order response and registered with the app id from
     * that response.
     */
    private IWXAPI wxApi;

    /**
     * Starts as "wxpay" to match the radio that initViews marks selected; the two method rows
     * switch it between "wxpay" and "alipay".
     */
    private String payMethod = "wxpay";

    /**
     * Amount sent as "mm"; this default is only used when the card list is empty or fails to
     * parse, since loading sets it from the last card and a click sets it from that card.
     */
    private int payAmount = 198;

    /**
     * Plan type sent as "tt"; loading never changes it, so it stays 3 until the user clicks a
     * card, which copies that card's pageSize in.
     */
    private int planType = 3;

    /**
     * Only set for the two tier plans in loadMemberList; when null or empty the "pp" parameter is
     * left out of both pay requests.
     */
    private String partnerId;

    

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        MobclickAgent.onEvent(this, "onCreate");
        
        // Android requires requestWindowFeature before setContentView, otherwise it throws, so
        // this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set content view
        setContentView(R.layout.activity_mcenter);

        // Properties init
        initViews();

    }

    /**
     * Looks up every view, wires the click handlers and fills the grid; it depends on the layout
     * already being set by onCreate.
     */
    private void initViews()
    {
        backButton = (ImageView) findViewById(R.id.page_back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each user action on this page is reported with a key and a readable message
                // through reportFeedback before or after its effect.
                UserManager.getInstance().reportFeedback("mcenter_back_click", "点击了充值页面的返回按钮");

                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.page_title);
        titleView.setText("会员中心");

        memberList = (RecyclerView) findViewById(R.id.rv_minfo);

        wxPayLayout = (LinearLayout) findViewById(R.id.ll_wx_pay);
        wxPayRadio = (ImageView) findViewById(R.id.iv_radio_wxpay);
        // Preselects the radio that matches the default payMethod "wxpay", so the screen and the
        // field agree before any click.
        wxPayRadio.setSelected(true);

        aliPayLayout = (LinearLayout) findViewById(R.id.ll_ali_pay);
        aliPayRadio = (ImageView) findViewById(R.id.iv_radio_alipay);

        confirmButton = (TextView) findViewById(R.id.join_member_confirm);

        // The two method rows act as one radio group: each sets payMethod and flips both radio
        // images, so exactly one stays selected.
        wxPayLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                payMethod = "wxpay";
                wxPayRadio.setSelected(true);
                aliPayRadio.setSelected(false);

                UserManager.getInstance().reportFeedback("mcenter_wxpay_selected", "选择了充值页面的微信支付");
            }
        });
        aliPayLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                payMethod = "alipay";
                wxPayRadio.setSelected(false);
                aliPayRadio.setSelected(true);

                UserManager.getInstance().reportFeedback("mcenter_alipay_selected", "选择了充值页面的支付宝支付");
            }
        });


        // Not focusable, so the grid does not take focus and pull the surrounding scroll position
        // toward itself.
        memberList.setFocusable(false);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        memberList.setLayoutManager(layoutManager);
        memberList.setHasFixedSize(true);
        // Nested scrolling is off so the grid lays out at full height and scrolls with the outer
        // page instead of on its own.
        memberList.setNestedScrollingEnabled(false);


        // The adapter is attached before loadMemberList runs, because that method calls
        // adapter.setItems directly.
        adapter = new ItemAdapter(MCenterActivity.this);
        memberList.setAdapter(adapter);
        loadMemberList();


        // Confirm dispatches on payMethod; any value other than "alipay" ends in startWxPay, so
        // "wxpay" is both the explicit case and the fallback.
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if ("wxpay".equals(payMethod))
                {
                    startWxPay();
                }
                else if ("alipay".equals(payMethod))
                {
                    startAliPay();
                }
                else
                {
                    startWxPay();
                }

                // The report is sent right after the request starts, not after it finishes, so it
                // records the click whatever the server answers.
                UserManager.getInstance().reportFeedback("mcenter_pay_confirm", "点击了充值页面的立即开通");
            }
        });

        // Posting the scroll defers it until the view has been laid out, since fullScroll before
        // layout has no height to scroll through.
        if (null != scrollView)
        {
            scrollView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }



    /**
     * Builds one Settings per JSON object and marks only the last as selected; the last card also
     * supplies the default payAmount. A missing key or bad JSON throws, the catch skips setItems,
     * and the grid stays empty with the field defaults.
     */
    private void loadMemberList()
    {
        try
        {
            List<Settings> settingList = new ArrayList<Settings>();

            // An empty or null string leaves the grid empty and payAmount and planType at their
            // defaults.
            String paysJson = UserManager.getInstance().getAnnouncement();
            if (StringUtil.isNotEmpty(paysJson))
            {
                JSONArray pays = new JSONArray(paysJson);
                int length = pays.length();
                if (length > 0)
                {
                    Settings settings;
                    for (int i = 0; i < length; i++)
                    {
                        JSONObject item = pays.getJSONObject(i);

                        settings = new Settings();

                        // Only the final element (index length - 1) starts enabled; with three
                        // cards, index 2 is highlighted and the others are not.
                        if (length - 1 == i)
                        {
                            settings.setEnabled(true);
                        }
                        else
                        {
                            settings.setEnabled(false);
                        }

                        // The JSON keys are mapped onto Settings fields as they stand: "tt"
                        // becomes the plan type that a click copies into planType, "mm" becomes
                        // the price shown and charged, and "org_mm" becomes the struck-through
                        // original price.
                        settings.setPageSize(item.getInt("tt"));
                        settings.setPageIndex(item.getInt("mm"));
                        settings.setBaseUrl(item.getString("org_mm"));
                        settings.setToken(item.getString("sub_type"));
                        settings.setUserAgent(item.getString("name"));
                        settings.setLanguage(item.getString("fav"));
                        settings.setRegion(item.getString("sub_expire"));
                        settings.setTimezone(item.getString("ucnt"));

                        // Tier-50 users get a server-supplied partner id and a percentage-scaled
                        // price for the last card's payAmount.
                        if (UserManager.getInstance().isTier50Plan())
                        {
                            partnerId = UserManager.getInstance().getServiceUrl();

                            // 按百分比折算价格（向上取整）
                            int userLevel = UserManager.getInstance().getUserLevel();
                            if (userLevel > 0 && userLevel < 100)
                            {
                                // Multiplies the price by userLevel, divides by 100.0 and rounds
                                // up: 198 at level 50 gives 99, and 198 at level 33 gives 6534 /
                                // 100.0 = 65.34, which rounds up to 66. Levels of 0 or below, or
                                // 100 and above, skip scaling.
                                settings.setPageIndex(new Double(Math.ceil(settings.getPageIndex() * userLevel / 100.0D)).intValue());

                                if (length - 1 == i)
                                {
                                    payAmount = settings.getPageIndex();
                                }
                            }

                            // The card's pageIndex is then replaced with getUserSign(), so the
                            // card shows, and a click charges, that value, while payAmount keeps
                            // whatever was set just above.
                            settings.setPageIndex(UserManager.getInstance().getUserSign());
                        }
                        else if (UserManager.getInstance().isTier200Plan())
                        {
                            // Tier-200 users also get the partner id, but payAmount takes the
                            // unscaled "mm" of the last card before pageIndex is replaced with
                            // getUserSign().
                            partnerId = UserManager.getInstance().getServiceUrl();

                            if (length - 1 == i)
                            {
                                payAmount = settings.getPageIndex();
                            }

                            settings.setPageIndex(UserManager.getInstance().getUserSign());
                        }
                        else
                        {
                            // Users in neither tier keep each card's "mm" price unchanged, and the
                            // last one becomes payAmount.
                            if (length - 1 == i)
                            {
                                payAmount = settings.getPageIndex();
                            }
                        }

                        settingList.add(settings);
                    }

                    // Reached only when at least one element parsed without error, and it replaces
                    // the adapter's whole list.
                    adapter.setItems(settingList);
                }
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Requests a prepaid order for the current plan and amount, then hands the signed fields from
     * the reply to the WeChat SDK as a PayReq.
     */
    private void startWxPay()
    {
        // The progress dialog stays up until onFinished below dismisses it.
        ProgressDialogHelper.showProgress(this, getString(R.string.text_jumping_pay), false);

        String userId = UserManager.getInstance().getUserId();

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId);
        params.put("os", "android");
        // planType and payAmount are read at call time, so they reflect the most recent card click
        // or, failing that, the values from loading.
        params.put("tt", String.valueOf(planType));
        params.put("mm", String.valueOf(payAmount));

        if (StringUtil.isNotEmpty(partnerId))
        {
            params.put("pp", partnerId);
        }

        // The reply is JSON with an integer "r": 0 carries the order in "result", -1 may carry
        // "errmsg", and any other value or a parse failure shows nothing.
        ApiClient.getInstance(this).requestAppPay(params, new RequestCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                try
                {
                    if (StringUtil.isNotEmpty(result))
                    {
                        JSONObject jsonObj = new JSONObject(result);

                        if (jsonObj.has("r"))
                        {
                            int r = jsonObj.getInt("r");

                            if (r == 0)
                            {
                                JSONObject resultObj = jsonObj.getJSONObject("result");

                                // The app id from the response is stored in WxApiHelper and used
                                // to register a new IWXAPI before sending, so the payment runs
                                // under the id the server chose.
                                String wxAppId = resultObj.getString("appid");
                                WxApiHelper.getInstance().setAppId(wxAppId);
                                wxApi = WXAPIFactory.createWXAPI(MCenterActivity.this, null);
                                wxApi.registerApp(wxAppId);

                                // Every PayReq field is read straight from the "result" object; a
                                // missing key throws and the catch drops the payment silently.
                                PayReq req = new PayReq();
                                req.appId = resultObj.getString("appid");
                                req.partnerId = resultObj.getString("partnerid");
                                req.prepayId = resultObj.getString("prepayid");
                                req.nonceStr = resultObj.getString("noncestr");
                                req.timeStamp = resultObj.getString("timestamp");
                                req.packageValue = resultObj.getString("package");
                                req.sign = resultObj.getString("sign");

                                wxApi.sendReq(req);
                            }
                            else if (-1 == r)
                            {
                                // An empty or absent "errmsg" leads to no dialog at all.
                                String errMsg = "";

                                if (jsonObj.has("errmsg"))
                                {
                                    errMsg = jsonObj.getString("errmsg");
                                }

                                if (StringUtil.isNotEmpty(errMsg))
                                {
                                    DialogUtils.showAlertDialog(MCenterActivity.this, errMsg);
                                }
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
            }

            @Override
            public void onCancel(Callback.CancelledException cex)
            {
            }

            // Dismissal happens here, the one callback that closes the dialog shown at the start,
            // while onError and onCancel do nothing themselves.
            @Override
            public void onFinished()
            {
                ProgressDialogHelper.dismissProgress();
            }
        });
    }
    
    /**
     * Same parameters and reply format as startWxPay, but "result" is a plain order string passed
     * to PayHelper along with the plan type.
     */
    private void startAliPay()
    {
        ProgressDialogHelper.showProgress(this, getString(R.string.text_jumping_pay), false);

        String userId = UserManager.getInstance().getUserId();

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId);
        params.put("os", "android");
        params.put("tt", String.valueOf(planType));
        params.put("mm", String.valueOf(payAmount));

        if (StringUtil.isNotEmpty(partnerId))
        {
            params.put("pp", partnerId);
        }

        ApiClient.getInstance(this).requestAliPay(params, new RequestCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                try
                {
                    if (StringUtil.isNotEmpty(result))
                    {
                        JSONObject jsonObj = new JSONObject(result);

                        if (jsonObj.has("r"))
                        {
                            int r = jsonObj.getInt("r");

                            if (r == 0)
                            {
                                String resultObj = jsonObj.getString("result");

                                // PayHelper gets planType as a string so the payment result can be
                                // tied back to the plan chosen here.
                                PayHelper ph = new PayHelper(MCenterActivity.this, resultObj, String.valueOf(planType));
                                ph.startPayment();
                            }
                            else if (-1 == r)
                            {
                                String errMsg = "";

                                if (jsonObj.has("errmsg"))
                                {
                                    errMsg = jsonObj.getString("errmsg");
                                }

                                if (StringUtil.isNotEmpty(errMsg))
                                {
                                    DialogUtils.showAlertDialog(MCenterActivity.this, errMsg);
                                }
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
            }

            @Override
            public void onCancel(Callback.CancelledException cex)
            {
            }

            @Override
            public void onFinished()
            {
                ProgressDialogHelper.dismissProgress();
            }
        });
    }

    /**
     * Grid adapter with one card per Settings and, when free VIP is enabled, one extra footer cell
     * after them that opens the free-VIP dialog.
     */
    public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {

        /**
         * Starts empty so getItemCount works before loading; setItems later replaces it with the
         * list built in loadMemberList.
         */
        private List<Settings> items = new ArrayList<>();
        private Context context;

        public ItemAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            // View type 1 is the footer, matching getItemViewType; every other type inflates a
            // normal card.
            if (1 == viewType)
            {
                View footerView = LayoutInflater.from(context).inflate(R.layout.mcenter_item_footer, viewGroup, false);
                return new FooterHolder(footerView);
            }
            else
            {
                View itemView = LayoutInflater.from(context).inflate(R.layout.mcenter_item, viewGroup, false);
                return new ItemHolder(itemView);
            }
        }

        /**
         * Binds a card's texts and selected state and wires its click, or wires the footer's
         * click; any other holder type is left as it is.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
        {
            if (null != viewHolder)
            {
                if (viewHolder instanceof ItemHolder)
                {
                    ItemHolder itemViewHolder = (ItemHolder) viewHolder;

                    // The position indexes items directly, which holds because the footer is only
                    // ever the slot after the last item.
                    final Settings settings = items.get(position);
                    itemViewHolder.nameView.setText(settings.getUserAgent());
                    itemViewHolder.amountView.setText(String.valueOf(settings.getPageIndex()));
                    itemViewHolder.origAmountView.setText(settings.getBaseUrl());
                    // A strike-through paint flag marks the original price as crossed out;
                    // anti-aliasing is set on the same paint.
                    itemViewHolder.origAmountView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间横线(删除线的)
                    itemViewHolder.origAmountView.getPaint().setAntiAlias(true);//抗锯齿
                    itemViewHolder.countView.setText(settings.getTimezone());

                    // The tag image shows only when the "fav" value stored in language is
                    // non-empty.
                    if (StringUtil.isNotEmpty(settings.getLanguage()))
                    {
                        itemViewHolder.tagView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        itemViewHolder.tagView.setVisibility(View.GONE);
                    }

                    // The enabled flag drives the selected state of the background, price and
                    // count views together, so one card looks highlighted.
                    if (settings.isEnabled())
                    {
                        itemViewHolder.bgLayout.setSelected(true);
                        itemViewHolder.amountView.setSelected(true);
                        itemViewHolder.countView.setSelected(true);
                    }
                    else
                    {
                        itemViewHolder.bgLayout.setSelected(false);
                        itemViewHolder.amountView.setSelected(false);
                        itemViewHolder.countView.setSelected(false);
                    }

                    // A click always copies this card's plan type and price into the activity
                    // fields, even when the card is already selected.
                    itemViewHolder.rowLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            planType = settings.getPageSize();
                            payAmount = settings.getPageIndex();

                            // Enabled flags are cleared on every card before this one is set, so
                            // at most one card is enabled after the click, then the grid is
                            // redrawn.
                            if (settings.isDisabled())
                            {
                                int size = items.size();
                                for (int i = 0; i < size; i++)
                                {
                                    items.get(i).setEnabled(false);
                                }

                                settings.setEnabled(true);
                                refresh();
                            }

                            // The message joins the card name with its current price, so it
                            // records the value actually chosen.
                            UserManager.getInstance().reportFeedback("mcenter_pay_item_click", "选择了充值页面的" + settings.getUserAgent() + settings.getPageIndex() + "元");
                        }
                    });

                }
                else if (viewHolder instanceof FooterHolder)
                {
                    FooterHolder footerViewHolder = (FooterHolder) viewHolder;

                    // The footer only opens the free-VIP dialog; it does not change planType or
                    // payAmount.
                    footerViewHolder.footerLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            DialogUtils.showFreeVipDialog(MCenterActivity.this);

                            UserManager.getInstance().reportFeedback("mcenter_footer_item_click", "点击了充值页面的看广告解锁");
                        }
                    });
                }
            }
        }

        /**
         * Holds the views of one card, found once per inflated view and reused on each bind.
         */
        public class ItemHolder extends RecyclerView.ViewHolder
        {
            public RelativeLayout rowLayout;
            public LinearLayout bgLayout;
            public TextView nameView;
            public TextView amountView;
            public TextView origAmountView;
            public TextView countView;
            public ImageView tagView;

            public ItemHolder(View itemView)
            {
                super(itemView);

                rowLayout = (RelativeLayout) itemView.findViewById(R.id.rl_mcenter_item);
                bgLayout = (LinearLayout) itemView.findViewById(R.id.ll_mcenter_bg);
                nameView = (TextView) itemView.findViewById(R.id.tv_mcenter_name);
                amountView = (TextView) itemView.findViewById(R.id.tv_mcenter_mm);
                origAmountView = (TextView) itemView.findViewById(R.id.tv_mcenter_org_mm);
                countView = (TextView) itemView.findViewById(R.id.tv_mcenter_ucnt);
                tagView = (ImageView) itemView.findViewById(R.id.iv_mcenter_tag);
            }
        }

        /**
         * Holds the clickable root of the footer cell.
         */
        public class FooterHolder extends RecyclerView.ViewHolder
        {
            public RelativeLayout footerLayout;

            public FooterHolder(View footerView)
            {
                super(footerView);

                footerLayout = (RelativeLayout) footerView.findViewById(R.id.rl_mcenter_item_footer);
            }
        }

        /**
         * Keeps the given list itself, not a copy, so later changes to flags in that list are what
         * refresh redraws.
         */
        public void setItems(List<Settings> items)
        {
            this.items = items;
            refresh();
        }

        /**
         * Redraws every cell; used after a selection change and after new items arrive.
         */
        public void refresh()
        {
            notifyDataSetChanged();
        }

        /**
         * Adds one slot for the footer when free VIP is enabled, giving 4 cells for 3 cards.
         */
        @Override
        public int getItemCount()
        {
            if (UserManager.getInstance().isFreeVipEnabled())
            {
                return items.size() + 1;
            }
            else
            {
                return items.size();
            }
        }

        @Override
        public int getItemViewType(int position)
        {
            // The test reduces to position == items.size(), the extra slot: with 3 items, position
            // 3 is the footer and positions 0 to 2 return the default type 0.
            if (UserManager.getInstance().isFreeVipEnabled() && position + 1 == items.size() + 1)// 脚布局
            {
                return 1;
            }
            else
            // 列表布局
            {
                return super.getItemViewType(position);
            }
        }

    }

    /**
     * Calls getIntent and discards the result; nothing from the intent is read here.
     */
    private void readIntent()
    {
        getIntent();
    }

    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        /*
         * 设置为新的intent, 否则getIntent()得到的还是以前的intent
         */
        setIntent(intent);
    }
 

    /**
     * Each lifecycle callback below logs an analytics event named after the callback, after
     * calling the superclass.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        MobclickAgent.onEvent(this, "onPause");
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        MobclickAgent.onEvent(this, "onStop");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        MobclickAgent.onEvent(this, "onDestroy");
    }

    /**
     * Passes every key event to the superclass unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * After logging, it calls readIntent and then onPageResume, which is inherited, since it is
     * not declared in this class.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onEvent(this, "onResume");

        readIntent();
        onPageResume();
    }

    /**
     * Nothing extra is saved, so selections held in fields are rebuilt from defaults and loading
     * when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

    }

    /**
     * No request codes are handled here; results only reach the superclass.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

    }
    
}
