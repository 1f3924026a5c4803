/*
 * Takes Alipay payments through the Alipay SDK's PayTask. pay runs payV2 on a new thread and posts
 * the result map to a PayHandler. The handler reports null for status "9000" and the map's text
 * for anything else. payInterceptor hands a web URL to the SDK and returns its boolean. It
 * forwards a non-empty return URL to the callback on the UI thread.
 */
package com.lt.plugin.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.lt.plugin.Callback;
import com.lt.plugin.PayPlugin;

import java.util.Map;

/**
 * 支付宝支付
 */
public class PAlipay implements PayPlugin {

    /**
     * 发起支付
     * @param activity activity
     * @param orderInfo 支付信息
     * @param callback 回调
     */
    @Override
    public void pay(final Activity activity, final String orderInfo, final Callback<String> callback) {
        // Created on the calling thread, so it binds to that thread's Looper; pay must be called
        // from a Looper thread, and the callback runs there.
        final Handler handler = new PayHandler(callback);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                // 1 is the only value handleMessage acts on.
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(runnable);
        payThread.start();
    }

    @Override
    public boolean payInterceptor(final Activity activity, final String url, final Callback<String> callback) {
        PayTask task = new PayTask(activity);

        // The boolean result tells the caller whether the SDK took over this URL.
        return task.payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(H5PayResultModel model) {
                final String returnUrl = model.getReturnUrl();
                if (TextUtils.isEmpty(returnUrl)) {
                    // With no return URL the callback is never invoked.
                    return;
                }

                if (null != callback) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(returnUrl);
                        }
                    });
                }
            }
        });
    }

    private static class PayHandler extends Handler {
        private final com.lt.plugin.Callback<String> callback;

        PayHandler(com.lt.plugin.Callback<String> callback) {
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    Map<String, String> payResult = (Map<String, String>) msg.obj;
                    // Only "9000" counts as success and yields a null argument; every other status
                    // passes the whole result map as text.
                    if (TextUtils.equals(payResult.get("resultStatus"), "9000")) {//支付成功
                        if (null != callback) callback.callback(null);
                    } else {
                        if (null != callback) {
                            callback.callback(payResult.toString());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
