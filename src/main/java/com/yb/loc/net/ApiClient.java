/*
 * Sends the app's HTTP requests and reads its bundled text assets through one shared object,
 * reporting every result through a RequestCallback. Most methods build an xUtils RequestParams
 * from a base URL and an endpoint path. They copy chosen entries of the caller's string map into
 * the form body or headers, send the request with x.http(), and pass the library's four events on
 * unchanged. The asset methods instead read a file synchronously through MetaDataReader and call
 * the same callback before they return. getInstance creates the single instance on first use, and
 * the URL fields are fixed when that instance is constructed.
 */
package com.yb.loc.net;

import android.content.Context;

import com.yb.loc.util.DeviceInfo;
import com.yb.loc.util.MetaDataReader;
import com.yb.loc.util.StringUtil;
import com.yb.loc.util.UpgradeHelper;

import java.util.Map;

import org.xutils.x;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Holds the endpoint URLs as instance fields plus one application context. No request method
 * writes any field, so calls keep no state of their own and may overlap freely.
 */
public class ApiClient {

    /**
     * Set lazily by getInstance and never reset here, so the context passed on the first call
     * decides appContext for as long as the class stays loaded.
     */
    private static ApiClient instance = null;

    /**
     * Root of every portal request and of the derived page URLs below. Request methods read this
     * field at call time. Fields such as indexUrl and privacyUrl copy it once during construction.
     * Reassigning baseUrl later therefore redirects requests but leaves those derived strings
     * unchanged.
     */
    public String baseUrl = "https://portal.example";

    public String assetBaseUrl = "file:///android_asset";

    /**
     * Used twice: to build mapbdBaseUrl and as the explicit Host header in searchBaidu.
     * mapbdBaseUrl is fixed at construction, so changing this field afterwards changes only the
     * header, not the address the request goes to.
     */
    public String mapbdHost = "maps-one.example";

    public String mapbdBaseUrl = "https://" + mapbdHost;

    /**
     * Plays the same double role for googleMapBaseUrl and the Host header in searchGoogle.
     * Reassigning it later likewise affects only the header.
     */
    public String googleMapHost = "maps-two.example";

    public String googleMapBaseUrl = "https://" + googleMapHost;

    /**
     * Evaluated while the constructor runs, so UserManager.getInstance() must already return a
     * usable entry and channel at that moment. Both values are baked in, and later changes in
     * UserManager never reach this path or indexUrl.
     */
    private String indexPath = "/" + UserManager.getInstance().getAppEntry() + "/quiescent/index/index.html?ch=" + UserManager.getInstance().getChannel();

    private String ybPath = "/yb.php";

    private String artPath = "/art.php";

    /**
     * Java runs field initializers in textual order, so baseUrl and indexPath are already assigned
     * here. If this line moved above either of them, the concatenation would produce the literal
     * text "null" in place of the missing part.
     */
    public String indexUrl = baseUrl + indexPath;

    private String ybUrl = baseUrl + ybPath;

    public String baiduUrl = "https://map.earthol.org/baidu/";

    /**
     * Points into the APK's own assets through assetBaseUrl rather than to a server. It is built
     * the same way as planeUrl.
     */
    public String googleUrl = assetBaseUrl + "/google/index.html";

    public String planeUrl = assetBaseUrl + "/plane/index.html";

    private String artUrl = baseUrl + artPath;

    /**
     * Like privacyUrl and paymentUrl, this is a fixed page under baseUrl, captured once when the
     * instance is built.
     */
    public String userAgreementUrl = baseUrl + "/protocol/wxjj/user.html";

    public String privacyUrl = baseUrl + "/protocol/wxjj/privacy.html";

    public String paymentUrl = baseUrl + "/protocol/payment.html";

    /**
     * Always the application context, because getInstance passes context.getApplicationContext().
     * The long-lived singleton therefore never holds an Activity. The asset readers and the
     * metadata and version lookups all use it.
     */
    private Context appContext;

    /**
     * Private, so getInstance is the only way to obtain an instance. The context is stored exactly
     * as received.
     */
    private ApiClient(Context context) {
        appContext = context;
    }

    /**
     * context must be non-null on the first call, where getApplicationContext() is invoked. On
     * every later call the argument is never read, so passing a different context, or even null,
     * has no effect.
     */
    public static ApiClient getInstance(Context context) {
        if (null == instance) {
            instance = new ApiClient(context.getApplicationContext());
        }
        return instance;
    }

    // 百度地址获取
    public void searchBaidu(Map<String, String> params, final RequestCallback callback) {
        // POSTs the keyword as a form field to the search path on mapbdBaseUrl. The request
        // carries device details from DeviceInfo alongside fixed packageName, packageVersion,
        // channel and phoneOs strings. params must be non-null, because params.get would throw
        // before any request or callback happens. A missing keyword is passed on as null.
        RequestParams requestParams = new RequestParams(mapbdBaseUrl + "/bd/location/search");
        requestParams.addBodyParameter("keyword", params.get("keyword"));
        requestParams.setHeader("packageName", "com.dyjs.streetview");
        requestParams.setHeader("packageVersion", "1.1.0");
        requestParams.setHeader("channel", "toutiao");
        requestParams.setHeader("deviceType", DeviceInfo.getDeviceType());
        requestParams.setHeader("phoneModel", DeviceInfo.getPhoneModel());
        requestParams.setHeader("phoneOs", "Android");
        requestParams.setHeader("phoneOsVersion", DeviceInfo.getOsVersion());
        // Host is set to the same mapbdHost that built the URL at construction, so the two agree
        // unless mapbdHost has been reassigned since.
        requestParams.setHeader("Host", mapbdHost);
        // The sign key is read from UserManager on every call, so a key that changes between
        // searches is picked up by the next request.
        requestParams.setHeader("User-Agent", UserManager.getInstance().getSignKey());
        // Asynchronous: the method returns immediately. This adapter only renames xUtils
        // CommonCallback events to RequestCallback ones and passes results and flags through
        // unchanged. Each forward is skipped when callback is null, so a caller can fire the
        // request without listening.
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // isOnCallback is passed through as xUtils supplies it. The asset readers below,
                // by contrast, always pass true.
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // The only renaming in the adapter: the library's onCancelled becomes
                // RequestCallback.onCancel, carrying the same CancelledException.
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after whichever of success, error or cancel occurred.
                // Cleanup placed in the caller's onFinished therefore runs for every outcome.
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void baiduPanorama(Map<String, String> params, final RequestCallback callback) {
        // All three values are taken from params unchecked. An absent key gives null, which string
        // concatenation turns into the text "null" in the URL.
        String crs = params.get("crs");
        String latitude = params.get("latitude");
        String longitude = params.get("longitude");
        // Values are concatenated exactly as given. For example, crs "a", latitude "39.9" and
        // longitude "116.4" give mapbdBaseUrl +
        // "/panorama/baidu?crs=a&latitude=39.9&longitude=116.4". Unlike searchBaidu, no custom
        // headers are set.
        RequestParams requestParams = new RequestParams(mapbdBaseUrl + "/panorama/baidu?crs=" + crs + "&latitude=" + latitude + "&longitude=" + longitude);
        // A GET rather than a POST, but it uses the same pass-through adapter as the search
        // methods.
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    // 谷歌地址获取
    public void searchGoogle(Map<String, String> params, final RequestCallback callback) {
        // Mirrors searchBaidu against googleMapBaseUrl and its own search path. The header set is
        // identical apart from Host, so a header change made in one method usually belongs in
        // both.
        RequestParams requestParams = new RequestParams(googleMapBaseUrl + "/gg/location/search");
        requestParams.addBodyParameter("keyword", params.get("keyword"));
        requestParams.setHeader("packageName", "com.dyjs.streetview");
        requestParams.setHeader("packageVersion", "1.1.0");
        requestParams.setHeader("channel", "toutiao");
        requestParams.setHeader("deviceType", DeviceInfo.getDeviceType());
        requestParams.setHeader("phoneModel", DeviceInfo.getPhoneModel());
        requestParams.setHeader("phoneOs", "Android");
        requestParams.setHeader("phoneOsVersion", DeviceInfo.getOsVersion());
        // Keeps Host equal to the host that built googleMapBaseUrl at construction, unless
        // googleMapHost is reassigned later.
        requestParams.setHeader("Host", googleMapHost);
        requestParams.setHeader("User-Agent", UserManager.getInstance().getSignKey());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void googlePanorama(Map<String, String> params, final RequestCallback callback) {
        String crs = params.get("crs");
        String latitude = params.get("latitude");
        String longitude = params.get("longitude");
        // Same query construction as baiduPanorama, on the Google base URL. An absent key likewise
        // appears as "null" in the query.
        RequestParams requestParams = new RequestParams(googleMapBaseUrl + "/panorama/google?crs=" + crs + "&latitude=" + latitude + "&longitude=" + longitude);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    // Reads a bundled asset and reports it through the callback
    public void readSecretA(Map<String, String> params, final RequestCallback callback) {
        // Runs synchronously on the caller's thread. By the time the method returns, the callback
        // has received either onSuccess or onError, followed by onFinished. params is never read,
        // so null is accepted.
        try {
            // The asset path goes verbatim to MetaDataReader.readAssetText. Any exception that
            // method throws is caught below and reported as an error.
            final String result = MetaDataReader.readAssetText(appContext, "fe30ume/tywqtu32jb");
            if (null != callback) {
                // This call sits inside the try, so an exception thrown by the caller's own
                // onSuccess is also caught. In that case onError follows onSuccess within the same
                // call.
                callback.onSuccess(result);
            }
        } catch (Exception ex) {
            if (null != callback) {
                // isOnCallback is hard-coded to true whether the failure came from the read or
                // from onSuccess. Network methods pass on the library's own value instead.
                callback.onError(ex, true);
            }
            // The return does not skip the finally block, so onFinished still runs after onError.
            // Without the finally, the error path would never signal completion.
            return;
        } finally {
            // Reached on both the success and the error path, so each call ends with exactly one
            // onFinished.
            if (null != callback) {
                callback.onFinished();
            }
        }
    }

    public void readSecretB(Map<String, String> params, final RequestCallback callback) {
        // Same shape as readSecretA with a different asset path. The event order is onSuccess or
        // onError, then onFinished, all before the method returns.
        try {
            final String result = MetaDataReader.readAssetText(appContext, "fe30ume/vqpu30jgpg");
            if (null != callback) {
                callback.onSuccess(result);
            }
        } catch (Exception ex) {
            if (null != callback) {
                callback.onError(ex, true);
            }
            return;
        } finally {
            if (null != callback) {
                callback.onFinished();
            }
        }
    }

    public void readSecretC(Map<String, String> params, final RequestCallback callback) {
        // Same synchronous read-and-report sequence as readSecretA; only the asset path differs.
        try {
            final String result = MetaDataReader.readAssetText(appContext, "fe30ume/bjwo0ot03j");
            if (null != callback) {
                callback.onSuccess(result);
            }
        } catch (Exception ex) {
            if (null != callback) {
                callback.onError(ex, true);
            }
            return;
        } finally {
            if (null != callback) {
                callback.onFinished();
            }
        }
    }

    public void readSecretD(Map<String, String> params, final RequestCallback callback) {
        // Same pattern again. params is ignored, and the finally block guarantees onFinished.
        try {
            final String result = MetaDataReader.readAssetText(appContext, "fe30ume/nboetu3e3");
            if (null != callback) {
                callback.onSuccess(result);
            }
        } catch (Exception ex) {
            if (null != callback) {
                callback.onError(ex, true);
            }
            return;
        } finally {
            if (null != callback) {
                callback.onFinished();
            }
        }
    }

    public void readSecretE(Map<String, String> params, final RequestCallback callback) {
        // Same pattern; only the asset path differs from the other readers.
        try {
            final String result = MetaDataReader.readAssetText(appContext, "fe30ume/qu0w3jgnb");
            if (null != callback) {
                callback.onSuccess(result);
            }
        } catch (Exception ex) {
            if (null != callback) {
                callback.onError(ex, true);
            }
            return;
        } finally {
            if (null != callback) {
                callback.onFinished();
            }
        }
    }

    // index is 1-based; the asset names are numbered from 0
    public void loadIndexedSecret(int index, final RequestCallback callback) {
        // Example: index 3 gives realIndex 2, so "2" is appended to the path. Index 0 gives -1,
        // and the text "-1" is appended and passed to the reader as is.
        int realIndex = index - 1;
        try {
            // String.valueOf writes the int in plain decimal without padding, so index 11 yields
            // the suffix "10", not "010".
            final String result = MetaDataReader.readAssetText(appContext, "fe30ume/m0u0wu03jba03/ty9oybwogyen" + String.valueOf(realIndex));
            if (null != callback) {
                callback.onSuccess(result);
            }
        } catch (Exception ex) {
            // Error reporting matches the other asset readers: a failure from either readAssetText
            // or onSuccess arrives here with isOnCallback set to true.
            if (null != callback) {
                callback.onError(ex, true);
            }
            return;
        } finally {
            if (null != callback) {
                callback.onFinished();
            }
        }
    }

    public void authApp(Map<String, String> params, final RequestCallback callback) {
        // POSTs only the channel from params. A User-Agent header is added when the map contains
        // "ua". The check uses containsKey, so a key that is present with a null value still
        // reaches addHeader.
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/appauth/");
        requestParams.addBodyParameter("channel", params.get("channel"));
        if (params.containsKey("ua")) {
            requestParams.addHeader("User-Agent", params.get("ua"));
        }
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void checkApp(Map<String, String> params, final RequestCallback callback) {
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/appcheck/");
        // t_code is sent only when the key exists and StringUtil.isNotEmpty accepts its value, so
        // an empty string is dropped. The fields after it are added unconditionally, with null for
        // any key absent from the map.
        if (params.containsKey("t_code") && StringUtil.isNotEmpty(params.get("t_code"))) {
            requestParams.addBodyParameter("t_code", params.get("t_code"));
        }
        requestParams.addBodyParameter("code", params.get("code"));
        requestParams.addBodyParameter("state", params.get("state"));
        requestParams.addBodyParameter("channel", params.get("channel"));
        requestParams.addBodyParameter("pkg", params.get("pkg"));
        requestParams.addBodyParameter("v", params.get("v"));
        requestParams.addBodyParameter("os", params.get("os"));
        // ua is sent twice, as the User-Agent header and as a body field, so the server receives
        // it in both places.
        if (params.containsKey("ua")) {
            requestParams.addHeader("User-Agent", params.get("ua"));
            requestParams.addBodyParameter("ua", params.get("ua"));
        }
        // mac is added only when the key is present. Otherwise the request omits that field
        // entirely rather than sending it as null.
        if (params.containsKey("mac")) {
            requestParams.addBodyParameter("mac", params.get("mac"));
        }
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void fetchSignInfo(final RequestCallback callback) {
        // Takes no caller parameters. Its only input is the auth header, read from the manifest
        // metadata key APP_SI through MetaDataReader on every call. No body fields are added.
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/si/");
        requestParams.addHeader("auth", MetaDataReader.getMetaDataString(appContext, "APP_SI"));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void fetchChannelInfo(final RequestCallback callback) {
        // The channel header comes from the manifest metadata key CHANNEL. That is a different
        // source from the UserManager channel used in indexPath.
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/minfo/");
        requestParams.addHeader("channel", MetaDataReader.getMetaDataString(appContext, "CHANNEL"));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void fetchPackageInfo(Map<String, String> params, final RequestCallback callback) {
        // Sends pkg, v, channel and os, all taken from params. checkUpdate and fetchTsInfo post
        // the same four fields and differ only in path, with fetchTsInfo also adding the auth
        // header.
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/psinfo/");
        requestParams.addBodyParameter("pkg", params.get("pkg"));
        requestParams.addBodyParameter("v", params.get("v"));
        requestParams.addBodyParameter("channel", params.get("channel"));
        requestParams.addBodyParameter("os", params.get("os"));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void fetchCustomerService(Map<String, String> params, final RequestCallback callback) {
        // Posts uid and channel from params, with no optional fields and no custom headers.
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/get_kefu/");
        requestParams.addBodyParameter("uid", params.get("uid"));
        requestParams.addBodyParameter("channel", params.get("channel"));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void uploadGetuiCid(Map<String, String> params, final RequestCallback callback) {
        // uid and cid come from params. v is not taken from the map.
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/getui_cid/");
        requestParams.addBodyParameter("uid", params.get("uid"));
        requestParams.addBodyParameter("cid", params.get("cid"));
        // The version code comes from UpgradeHelper and is converted with String.valueOf, so a
        // version code of 12 is posted as "12". checkCode and phoneLogin derive v the same way.
        requestParams.addBodyParameter("v", String.valueOf(UpgradeHelper.getVersionCode(appContext)));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void uploadImei(Map<String, String> params, final RequestCallback callback) {
        // Posts uid plus one device identifier to its own path. uploadOaid and uploadMac share
        // this exact shape, with only the field name and path changing.
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/imei/");
        requestParams.addBodyParameter("uid", params.get("uid"));
        requestParams.addBodyParameter("imei", params.get("imei"));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void uploadOaid(Map<String, String> params, final RequestCallback callback) {
        // Same two-field body as uploadImei, carrying oaid instead.
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/oaid/");
        requestParams.addBodyParameter("uid", params.get("uid"));
        requestParams.addBodyParameter("oaid", params.get("oaid"));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void uploadMac(Map<String, String> params, final RequestCallback callback) {
        // Same two-field body as uploadImei, carrying mac instead.
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/mac/");
        requestParams.addBodyParameter("uid", params.get("uid"));
        requestParams.addBodyParameter("mac", params.get("mac"));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void fetchTsInfo(Map<String, String> params, final RequestCallback callback) {
        // Combines fetchSignInfo's metadata-based auth header with the four-field body of
        // fetchPackageInfo.
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/tsinfo/");
        requestParams.addHeader("auth", MetaDataReader.getMetaDataString(appContext, "APP_SI"));
        requestParams.addBodyParameter("pkg", params.get("pkg"));
        requestParams.addBodyParameter("v", params.get("v"));
        requestParams.addBodyParameter("channel", params.get("channel"));
        requestParams.addBodyParameter("os", params.get("os"));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void requestAliPay(Map<String, String> params, final RequestCallback callback) {
        // uid, os, tt and mm are always sent.
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/aliAppPay/");
        requestParams.addBodyParameter("uid", params.get("uid"));
        requestParams.addBodyParameter("os", params.get("os"));
        requestParams.addBodyParameter("tt", params.get("tt"));
        requestParams.addBodyParameter("mm", params.get("mm"));
        // pp is included only when the key is present. The same rule holds in requestAppPay, whose
        // body is otherwise identical; only the endpoint path differs.
        if (params.containsKey("pp")) {
            requestParams.addBodyParameter("pp", params.get("pp"));
        }
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void requestAppPay(Map<String, String> params, final RequestCallback callback) {
        // Builds exactly the same body as requestAliPay, including the optional pp. The caller
        // chooses between the two endpoints by choosing which method to call.
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/appPay/");
        requestParams.addBodyParameter("uid", params.get("uid"));
        requestParams.addBodyParameter("os", params.get("os"));
        requestParams.addBodyParameter("tt", params.get("tt"));
        requestParams.addBodyParameter("mm", params.get("mm"));
        if (params.containsKey("pp")) {
            requestParams.addBodyParameter("pp", params.get("pp"));
        }
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void sendCode(Map<String, String> params, final RequestCallback callback) {
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/send_code/");
        // Sends only phone.
        requestParams.addBodyParameter("phone", params.get("phone"));
        // This method and the two login-related ones below set explicit 5000 ms connect and read
        // limits. Every other network method here leaves the library defaults in place.
        requestParams.setConnectTimeout(5000);
        requestParams.setReadTimeout(5000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void checkCode(Map<String, String> params, final RequestCallback callback) {
        // phone, code and channel are always posted, with sch and mac added only when present.
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/check_code/");
        requestParams.addBodyParameter("phone", params.get("phone"));
        requestParams.addBodyParameter("code", params.get("code"));
        if (params.containsKey("sch")) {
            requestParams.addBodyParameter("sch", params.get("sch"));
        }
        requestParams.addBodyParameter("channel", params.get("channel"));
        // v comes from the app's version code via UpgradeHelper rather than from params.
        requestParams.addBodyParameter("v", String.valueOf(UpgradeHelper.getVersionCode(appContext)));
        if (params.containsKey("mac")) {
            requestParams.addBodyParameter("mac", params.get("mac"));
        }
        requestParams.setConnectTimeout(5000);
        requestParams.setReadTimeout(5000);
        // ua goes only into the User-Agent header here, whereas checkApp also posts it as a body
        // field.
        if (params.containsKey("ua")) {
            requestParams.addHeader("User-Agent", params.get("ua"));
        }
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void phoneLogin(Map<String, String> params, final RequestCallback callback) {
        // Builds the same request as checkCode, without the code field and with an optional
        // android field. It uses the same 5000 ms limits and the same version code source.
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/plogin/");
        requestParams.addBodyParameter("phone", params.get("phone"));
        if (params.containsKey("sch")) {
            requestParams.addBodyParameter("sch", params.get("sch"));
        }
        requestParams.addBodyParameter("channel", params.get("channel"));
        requestParams.addBodyParameter("v", String.valueOf(UpgradeHelper.getVersionCode(appContext)));
        if (params.containsKey("mac")) {
            requestParams.addBodyParameter("mac", params.get("mac"));
        }
        // Like sch and mac, android is added only when the key is present in the map.
        if (params.containsKey("android")) {
            requestParams.addBodyParameter("android", params.get("android"));
        }
        requestParams.setConnectTimeout(5000);
        requestParams.setReadTimeout(5000);
        if (params.containsKey("ua")) {
            requestParams.addHeader("User-Agent", params.get("ua"));
        }
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void fetchMine(Map<String, String> params, final RequestCallback callback) {
        // Posts uid and channel. The response string reaches the callback unparsed.
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/mine/");
        requestParams.addBodyParameter("uid", params.get("uid"));
        requestParams.addBodyParameter("channel", params.get("channel"));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void fetchShare(Map<String, String> params, final RequestCallback callback) {
        // Posts uid only.
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/share/");
        requestParams.addBodyParameter("uid", params.get("uid"));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void checkUpdate(Map<String, String> params, final RequestCallback callback) {
        // Same four fields as fetchPackageInfo, taken from params. The reply is handed to the
        // callback as a raw string, and this class never parses it.
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/chkupd/");
        requestParams.addBodyParameter("pkg", params.get("pkg"));
        requestParams.addBodyParameter("v", params.get("v"));
        requestParams.addBodyParameter("channel", params.get("channel"));
        requestParams.addBodyParameter("os", params.get("os"));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void fetchSts(Map<String, String> params, final RequestCallback callback) {
        // Posts uid only. fetchRsts adds tt to the same pattern.
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/sts/");
        requestParams.addBodyParameter("uid", params.get("uid"));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void fetchRsts(Map<String, String> params, final RequestCallback callback) {
        // uid and tt are both added unconditionally, as null when missing.
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/rsts/");
        requestParams.addBodyParameter("uid", params.get("uid"));
        requestParams.addBodyParameter("tt", params.get("tt"));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

    public void submitFeedback(Map<String, String> params, final RequestCallback callback) {
        // uid and type are always sent.
        RequestParams requestParams = new RequestParams(baseUrl + "/yb/e/");
        requestParams.addBodyParameter("uid", params.get("uid"));
        requestParams.addBodyParameter("type", params.get("type"));
        // content is optional and is added only when the key exists. A present key with an empty
        // string value is still sent.
        if (params.containsKey("content")) {
            requestParams.addBodyParameter("content", params.get("content"));
        }
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancel(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        });
    }

}
