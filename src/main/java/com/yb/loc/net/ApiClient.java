package com.yb.loc.net;

import android.content.Context;

import com.yb.loc.util.DeviceInfo;
import com.yb.loc.util.MetaDataReader;
import com.yb.loc.util.StringUtil;
import com.yb.loc.util.UpgradeHelper;

import java.util.Map;

import org.xutils.x;
import org.xutils.common.Callback;
import org.xutils.d.f_2;

public class ApiClient {

    private static ApiClient instance = null;

    public String baseUrl = "https://portal.example";

    public String assetBaseUrl = "file:///android_asset";

    public String mapbdHost = "maps-one.example";

    public String mapbdBaseUrl = "https://" + mapbdHost;

    public String jp1Host = "maps-two.example";

    public String jp1BaseUrl = "https://" + jp1Host;

    private String indexPath = "/" + UserManager.getInstance().getAppEntry() + "/quiescent/index/index.html?ch=" + UserManager.getInstance().getChannel();

    private String ybPath = "/yb.php";

    private String artPath = "/art.php";

    public String indexUrl = baseUrl + indexPath;

    private String ybUrl = baseUrl + ybPath;

    public String baiduUrl = "https://map.earthol.org/baidu/";

    public String googleUrl = assetBaseUrl + "/google/index.html";

    public String planeUrl = assetBaseUrl + "/plane/index.html";

    private String artUrl = baseUrl + artPath;

    public String userAgreementUrl = baseUrl + "/protocol/wxjj/user.html";

    public String privacyUrl = baseUrl + "/protocol/wxjj/privacy.html";

    public String paymentUrl = baseUrl + "/protocol/payment.html";

    private Context appContext;

    private ApiClient(Context context) {
        appContext = context;
    }

    public static ApiClient getInstance(Context context) {
        if (null == instance) {
            instance = new ApiClient(context.getApplicationContext());
        }
        return instance;
    }

    // 百度地址获取
    public void searchBaidu(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(mapbdBaseUrl + "/bd/location/search");
        requestParams.c("keyword", params.get("keyword"));
        requestParams.b("packageName", "com.dyjs.streetview");
        requestParams.b("packageVersion", "1.1.0");
        requestParams.b("channel", "toutiao");
        requestParams.b("deviceType", DeviceInfo.getDeviceType());
        requestParams.b("phoneModel", DeviceInfo.getPhoneModel());
        requestParams.b("phoneOs", "Android");
        requestParams.b("phoneOsVersion", DeviceInfo.getOsVersion());
        requestParams.b("Host", mapbdHost);
        requestParams.b("User-Agent", UserManager.getInstance().getSignKey());
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void baiduPanorama(Map<String, String> params, final RequestCallback callback) {
        String crs = params.get("crs");
        String latitude = params.get("latitude");
        String longitude = params.get("longitude");
        f_2 requestParams = new f_2(mapbdBaseUrl + "/panorama/baidu?crs=" + crs + "&latitude=" + latitude + "&longitude=" + longitude);
        x.d().a(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    // 谷歌地址获取
    public void searchGoogle(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(jp1BaseUrl + "/gg/location/search");
        requestParams.c("keyword", params.get("keyword"));
        requestParams.b("packageName", "com.dyjs.streetview");
        requestParams.b("packageVersion", "1.1.0");
        requestParams.b("channel", "toutiao");
        requestParams.b("deviceType", DeviceInfo.getDeviceType());
        requestParams.b("phoneModel", DeviceInfo.getPhoneModel());
        requestParams.b("phoneOs", "Android");
        requestParams.b("phoneOsVersion", DeviceInfo.getOsVersion());
        requestParams.b("Host", jp1Host);
        requestParams.b("User-Agent", UserManager.getInstance().getSignKey());
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void googlePanorama(Map<String, String> params, final RequestCallback callback) {
        String crs = params.get("crs");
        String latitude = params.get("latitude");
        String longitude = params.get("longitude");
        f_2 requestParams = new f_2(jp1BaseUrl + "/panorama/google?crs=" + crs + "&latitude=" + latitude + "&longitude=" + longitude);
        x.d().a(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    // Reads a bundled asset and reports it through the callback
    public void readSecretA(Map<String, String> params, final RequestCallback callback) {
        try {
            final String result = MetaDataReader.readAssetText(appContext, "fe30ume/tywqtu32jb");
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
                callback.onStart();
            }
        }
    }

    public void readSecretB(Map<String, String> params, final RequestCallback callback) {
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
                callback.onStart();
            }
        }
    }

    public void readSecretC(Map<String, String> params, final RequestCallback callback) {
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
                callback.onStart();
            }
        }
    }

    public void readSecretD(Map<String, String> params, final RequestCallback callback) {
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
                callback.onStart();
            }
        }
    }

    public void readSecretE(Map<String, String> params, final RequestCallback callback) {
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
                callback.onStart();
            }
        }
    }

    // index is 1-based; the asset names are numbered from 0
    public void loadIndexedSecret(int index, final RequestCallback callback) {
        int realIndex = index - 1;
        try {
            final String result = MetaDataReader.readAssetText(appContext, "fe30ume/m0u0wu03jba03/ty9oybwogyen" + String.valueOf(realIndex));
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
                callback.onStart();
            }
        }
    }

    public void authApp(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/appauth/");
        requestParams.c("channel", params.get("channel"));
        if (params.containsKey("ua")) {
            requestParams.a("User-Agent", params.get("ua"));
        }
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void checkApp(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/appcheck/");
        if (params.containsKey("t_code") && StringUtil.isNotEmpty(params.get("t_code"))) {
            requestParams.c("t_code", params.get("t_code"));
        }
        requestParams.c("code", params.get("code"));
        requestParams.c("state", params.get("state"));
        requestParams.c("channel", params.get("channel"));
        requestParams.c("pkg", params.get("pkg"));
        requestParams.c("v", params.get("v"));
        requestParams.c("os", params.get("os"));
        if (params.containsKey("ua")) {
            requestParams.a("User-Agent", params.get("ua"));
            requestParams.c("ua", params.get("ua"));
        }
        if (params.containsKey("mac")) {
            requestParams.c("mac", params.get("mac"));
        }
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void fetchSignInfo(final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/si/");
        requestParams.a("auth", MetaDataReader.getMetaDataString(appContext, "APP_SI"));
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void fetchChannelInfo(final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/minfo/");
        requestParams.a("channel", MetaDataReader.getMetaDataString(appContext, "CHANNEL"));
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void fetchPackageInfo(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/psinfo/");
        requestParams.c("pkg", params.get("pkg"));
        requestParams.c("v", params.get("v"));
        requestParams.c("channel", params.get("channel"));
        requestParams.c("os", params.get("os"));
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void fetchCustomerService(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/get_kefu/");
        requestParams.c("uid", params.get("uid"));
        requestParams.c("channel", params.get("channel"));
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void uploadGetuiCid(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/getui_cid/");
        requestParams.c("uid", params.get("uid"));
        requestParams.c("cid", params.get("cid"));
        requestParams.c("v", String.valueOf(UpgradeHelper.getVersionCode(appContext)));
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void uploadImei(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/imei/");
        requestParams.c("uid", params.get("uid"));
        requestParams.c("imei", params.get("imei"));
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void uploadOaid(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/oaid/");
        requestParams.c("uid", params.get("uid"));
        requestParams.c("oaid", params.get("oaid"));
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void uploadMac(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/mac/");
        requestParams.c("uid", params.get("uid"));
        requestParams.c("mac", params.get("mac"));
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void fetchTsInfo(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/tsinfo/");
        requestParams.a("auth", MetaDataReader.getMetaDataString(appContext, "APP_SI"));
        requestParams.c("pkg", params.get("pkg"));
        requestParams.c("v", params.get("v"));
        requestParams.c("channel", params.get("channel"));
        requestParams.c("os", params.get("os"));
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void requestAliPay(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/aliAppPay/");
        requestParams.c("uid", params.get("uid"));
        requestParams.c("os", params.get("os"));
        requestParams.c("tt", params.get("tt"));
        requestParams.c("mm", params.get("mm"));
        if (params.containsKey("pp")) {
            requestParams.c("pp", params.get("pp"));
        }
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void requestAppPay(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/appPay/");
        requestParams.c("uid", params.get("uid"));
        requestParams.c("os", params.get("os"));
        requestParams.c("tt", params.get("tt"));
        requestParams.c("mm", params.get("mm"));
        if (params.containsKey("pp")) {
            requestParams.c("pp", params.get("pp"));
        }
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void sendCode(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/send_code/");
        requestParams.c("phone", params.get("phone"));
        requestParams.a(5000);
        requestParams.b(5000);
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void checkCode(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/check_code/");
        requestParams.c("phone", params.get("phone"));
        requestParams.c("code", params.get("code"));
        if (params.containsKey("sch")) {
            requestParams.c("sch", params.get("sch"));
        }
        requestParams.c("channel", params.get("channel"));
        requestParams.c("v", String.valueOf(UpgradeHelper.getVersionCode(appContext)));
        if (params.containsKey("mac")) {
            requestParams.c("mac", params.get("mac"));
        }
        requestParams.a(5000);
        requestParams.b(5000);
        if (params.containsKey("ua")) {
            requestParams.a("User-Agent", params.get("ua"));
        }
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void phoneLogin(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/plogin/");
        requestParams.c("phone", params.get("phone"));
        if (params.containsKey("sch")) {
            requestParams.c("sch", params.get("sch"));
        }
        requestParams.c("channel", params.get("channel"));
        requestParams.c("v", String.valueOf(UpgradeHelper.getVersionCode(appContext)));
        if (params.containsKey("mac")) {
            requestParams.c("mac", params.get("mac"));
        }
        if (params.containsKey("android")) {
            requestParams.c("android", params.get("android"));
        }
        requestParams.a(5000);
        requestParams.b(5000);
        if (params.containsKey("ua")) {
            requestParams.a("User-Agent", params.get("ua"));
        }
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void fetchMine(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/mine/");
        requestParams.c("uid", params.get("uid"));
        requestParams.c("channel", params.get("channel"));
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void fetchShare(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/share/");
        requestParams.c("uid", params.get("uid"));
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void checkUpdate(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/chkupd/");
        requestParams.c("pkg", params.get("pkg"));
        requestParams.c("v", params.get("v"));
        requestParams.c("channel", params.get("channel"));
        requestParams.c("os", params.get("os"));
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void fetchSts(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/sts/");
        requestParams.c("uid", params.get("uid"));
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void fetchRsts(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/rsts/");
        requestParams.c("uid", params.get("uid"));
        requestParams.c("tt", params.get("tt"));
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

    public void submitFeedback(Map<String, String> params, final RequestCallback callback) {
        f_2 requestParams = new f_2(baseUrl + "/yb/e/");
        requestParams.c("uid", params.get("uid"));
        requestParams.c("type", params.get("type"));
        if (params.containsKey("content")) {
            requestParams.c("content", params.get("content"));
        }
        x.d().b(requestParams, new Callback.CommonCallback<String>() {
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
                    callback.onStart();
                }
            }
        });
    }

}
