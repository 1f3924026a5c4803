// Stand-in for the host app's plug-in API: the host is not to be had, so only the members the plug-ins call are here.
package com.lt.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The host's splash page. The subclass shows its ad in the container it is given and calls
 * onSplashEnd when the ad is over; the page also ends when the timeout passes.
 */
public abstract class SplashActivityBase extends Activity {
    private static final String K_BOTTOM = "k_bottom";
    private static final String K_TIMEOUT = "k_timeout";
    private static final String K_UID = "k_uid";
    private final Handler handler = new Handler();
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            onSplashEnd();
        }
    };

    public static void launch(Activity activity, Class<? extends SplashActivityBase> splash, boolean bottom, int timeoutMs, String uid) {
        Intent intent = new Intent(activity, splash);
        intent.putExtra(K_BOTTOM, bottom);
        intent.putExtra(K_TIMEOUT, timeoutMs);
        intent.putExtra(K_UID, uid);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Intent intent = getIntent();
        // The band below the ad shows the app's icon and name.
        if (intent.getBooleanExtra(K_BOTTOM, false)) {
            ApplicationInfo app = getApplicationInfo();
            LinearLayout band = new LinearLayout(this);
            band.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(this);
            icon.setImageDrawable(app.loadIcon(getPackageManager()));
            band.addView(icon);
            TextView name = new TextView(this);
            name.setText(app.loadLabel(getPackageManager()));
            band.addView(name);
            root.addView(band);
        }
        setContentView(root);
        int timeoutMs = intent.getIntExtra(K_TIMEOUT, 0);
        handler.postDelayed(timeout, timeoutMs);
        showSplash(container, intent.getStringExtra(K_UID), timeoutMs);
    }

    /** Shows the splash ad of uid in container. */
    protected abstract void showSplash(ViewGroup container, String uid, int timeoutMs);

    /** Ends the splash page. */
    protected void onSplashEnd() {
        handler.removeCallbacks(timeout);
        if (!isFinishing()) finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeout);
        super.onDestroy();
    }
}
