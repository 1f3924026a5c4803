/*
 * Shows a consent dialog whose text comes from an HTML string resource, with its links turned into
 * clickable spans that open a bottom sheet showing the user agreement or privacy policy in a
 * WebView. Agree stores consent through PluginUtils and reports true to the callback; refuse ends
 * the process. The JSON entry points open either sheet directly, run the consent flow and map its
 * Boolean to result code 0, or set and query the stored consent flag. The agreementDialog field is
 * the re-entry guard: while it is non-null, further showAgreement calls do nothing, and only a
 * button click clears it.
 */
package com.lt.plugin.agreement;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lt.plugin.ActivityBase;
import com.lt.plugin.Callback;
import com.lt.plugin.CallbackContext;
import com.lt.plugin.DialogPlugin;
import com.lt.plugin.PluginUtils;

import java.util.Locale;

import org.json.JSONObject;

public class Agreement implements DialogPlugin {
    /**
     * 用户协议
     *
     * @param options 参数
     * @param activity activity
     * @param callback callback
     */
    public void userAgreement(JSONObject options, ActivityBase activity, CallbackContext callback) {
        // True selects the user-agreement address in showContent; nothing is sent through
        // callback.
        showContent(activity, true);
    }

    /**
     * 隐私政策
     *
     * @param options 参数
     * @param activity activity
     * @param callback callback
     */
    public void userPrivacy(JSONObject options, ActivityBase activity, CallbackContext callback) {
        showContent(activity, false);
    }

    /**
     * 显示协议
     *
     * @param options 参数
     * @param activity activity
     * @param callback callback
     */
    public void agreement(JSONObject options, ActivityBase activity, CallbackContext callback) {
        showAgreement(activity, new Callback<Boolean>() {
            @Override
            public void callback(Boolean arguments) {
                // True maps to result code 0 and false to 1, always with an empty message.
                PluginUtils.sendResult(arguments ? 0 : 1, "", callback);
            }
        });
    }

    /**
     * 设置是否同意
     *
     * @param options 参数
     * @param activity activity
     * @param callback callback
     */
    public void agreed(JSONObject options, ActivityBase activity, CallbackContext callback) {
        // The stored flag changes only when the key is present, so a call without it just queries;
        // optBoolean falls back to false when the value cannot be read as a boolean.
        if (options != null && options.has("agreed")) {
            PluginUtils.setAgreed(activity, options.optBoolean("agreed", false));
        }
        // Reports the state after any update, so the reply reflects the value just written.
        PluginUtils.sendResult(PluginUtils.isAgreed(activity) ? 0 : 1, "", callback);
    }

    /**
     * Non-null from build until a button is clicked; used by showAgreement to ignore overlapping
     * requests.
     */
    private MaterialDialog agreementDialog;
    /**
     * Holds the most recently opened content sheet; a Done click clears it only if it is still
     * that sheet.
     */
    private MaterialDialog contentDialog;

    @Override
    public synchronized void showAgreement(final Context context, final Callback<Boolean> callback) {
        // A second request while the dialog is pending returns here, and its callback is never
        // invoked.
        if (agreementDialog != null) return;
        View view = View.inflate(context, R.layout.plugin_ag, null);
        TextView textView = view.findViewById(R.id.content);
        // Without a movement method the spans set below would not receive clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        String appName = context.getString(R.string.app_name);
        // The app name fills both format arguments of the resource string.
        String content = context.getString(R.string.plugin_ag_content, appName, appName);
        // FROM_HTML_MODE_LEGACY needs API 24; older devices use the single-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(content));
        }
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable spannable = (Spannable) textView.getText();
            URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
            // The copy keeps the characters, and clearSpans strips every span, so the URLSpans no
            // longer act as links; each is replaced below by a LinkSpan over the same range.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (final URLSpan urlSpan : urlSpans) {
                LinkSpan linkSpan = new LinkSpan(new LinkSpan.ClickAction() {
                    @Override
                    public void onSpanClick(View widget) {
                        showContent(context, "agreement://".equals(urlSpan.getURL()));
                    }
                });
                style.setSpan(linkSpan, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(style);
        }
        agreementDialog = new MaterialDialog.Builder(context)
                .ʻ(false)
                .ʼ(false)
                .customView(view, true)
                .build();
        // One listener serves both buttons and tells them apart by view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != agreementDialog && agreementDialog.isShowing()) {
                    agreementDialog.dismiss();
                }
                // Clearing the field lets showAgreement open a new dialog later.
                agreementDialog = null;
                if (v.getId() == R.id.refuse) {
                    // Refusing ends the process, so the callback is never reached on this path.
                    System.exit(0);
                    return;
                }
                // Consent is stored before the caller is notified, so an isAgreed check inside the
                // callback already sees true.
                PluginUtils.setAgreed(context, true);
                if (null != callback) {
                    callback.callback(true);
                }
            }
        };
        view.findViewById(R.id.refuse).setOnClickListener(listener);
        view.findViewById(R.id.agree).setOnClickListener(listener);
        agreementDialog.show();
    }

    /**
     * Each call builds a new sheet even if one is already open.
     */
    private void showContent(final Context context, boolean isAgreement) {
        View view = View.inflate(context, R.layout.plugin_ag_content, null);
        WebView webView = view.findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        String url;
        if (isAgreement) {
            url = context.getString(R.string.p_agreement_ua);
            // An empty resource string falls back to a bundled asset; for a zh_CN locale the path
            // ends in agreement-zh.html.
            if (TextUtils.isEmpty(url)) {
                url = "file:///android_asset/agreement" + languageSuffix(context) + ".html";
            }
        } else {
            url = context.getString(R.string.p_agreement_pp);
            if (TextUtils.isEmpty(url)) {
                url = "file:///android_asset/privacy" + languageSuffix(context) + ".html";
            }
        }
        webView.loadUrl(url);
        final MaterialDialog sheet = new MaterialDialog.Builder(context)
                .ʻ(false)
                .ʼ(false)
                .customView(view, false)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Window window = ((Dialog) dialog).getWindow();
                        if (window == null) return;
                        window.setGravity(Gravity.BOTTOM);
                        WindowManager.LayoutParams params = window.getAttributes();
                        WindowManager windowManager = window.getWindowManager();
                        if (null != windowManager) {
                            Display display = windowManager.getDefaultDisplay();
                            Point point = new Point();
                            display.getSize(point);
                            if (0 < point.y) {
                                // Takes 85% of the display height, e.g. 2000 px gives 1700 px;
                                // without a positive height the default is kept.
                                params.height = (int) (point.y * 0.85);
                            }
                        }
                        // The width is set on every show, even when the window manager is missing
                        // and the height stays at its default.
                        params.width = WindowManager.LayoutParams.MATCH_PARENT;
                        window.setAttributes(params);
                    }
                })
                .build();
        contentDialog = sheet;
        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each sheet closes itself; the field is cleared only if it still holds this one.
                sheet.dismiss();
                if (contentDialog == sheet) contentDialog = null;
            }
        });
        sheet.show();
    }

    /**
     * Chinese with country CN gives "-zh"; Chinese with any other or no country (TW, HK, none)
     * gives "-zh-tw"; every other language gives "", which selects the unsuffixed file.
     */
    private String languageSuffix(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (null == locale) return "";
        String language = locale.getLanguage();
        if (TextUtils.isEmpty(language)) return "";
        if (language.startsWith("zh")) {
            return "CN".equals(locale.getCountry()) ? "-zh" : "-zh-tw";
        }
        return "";
    }

    /**
     * A ClickableSpan that forwards clicks to an action, so link taps stay inside the app; a null
     * action makes the click a no-op.
     */
    private static class LinkSpan extends ClickableSpan {
        private ClickAction clickAction;

        public LinkSpan(ClickAction clickAction) {
            this.clickAction = clickAction;
        }

        @Override
        public void onClick(View widget) {
            if (null != clickAction) clickAction.onSpanClick(widget);
        }

        public interface ClickAction {
            void onSpanClick(View widget);
        }
    }
}
