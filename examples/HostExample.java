/*
 * Runs the plug-ins the way a host app would, inside Robolectric. The single test method builds
 * each plug-in and initialises Bm from the application. It then grants location permissions, turns
 * GPS on, starts an ActivityBase and replays the lines of a call file. After startup and after
 * every line, report drives the main looper while feeding GPS fixes, then prints new toasts, a
 * newly shown dialog, a finishing activity and any started activities. The plugins map, keyed by
 * simple class name, is the only lookup perform uses, and toastsShown and lastDialog carry across
 * report calls so each toast or dialog prints once.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lt.plugin.ActivityBase;
import com.lt.plugin.CallbackContext;
import com.lt.plugin.PluginUtils;
import com.lt.plugin.agreement.Agreement;
import com.lt.plugin.alipay.PAlipay;
import com.lt.plugin.amaploc.AmapLoc;
import com.lt.plugin.amapnavi.AmapNavi;
import com.lt.plugin.bm.Bm;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part: creates the plug-ins at application start, starts its activity, then performs
 * each line of the file named by -Dcalls ("Plugin.method {json}", "PAlipay.pay ORDER" or
 * "PAlipay.payInterceptor URL") and prints what the user would get.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private final Application application = RuntimeEnvironment.getApplication();
    private final Map<String, Object> plugins = new HashMap<>();
    /**
     * How many toasts have been printed so far; it is compared with ShadowToast.shownToastCount so
     * that only toasts shown since the last report are printed.
     */
    private int toastsShown;
    /**
     * The dialog printed last, compared by identity so a dialog that is still open is not printed
     * again on the next report.
     */
    private Dialog lastDialog;

    @Test
    public void run() throws Exception {
        // Keys are simple class names, so a call line "Bm.x" finds the Bm instance; two classes
        // with the same simple name would leave only the later one.
        for (Object plugin : new Object[] {new Agreement(), new PAlipay(), new AmapLoc(), new AmapNavi(), new Bm()}) {
            plugins.put(plugin.getClass().getSimpleName(), plugin);
        }
        Bm bm = (Bm) plugins.get("Bm");
        // Bm is initialised and registered as the application init before the activity is built
        // below.
        bm.initFromApplication(application);
        PluginUtils.setApplicationInit(bm);
        // The device: location granted, GPS on.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.FOREGROUND_SERVICE);
        shadowOf((LocationManager) application.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ActivityBase activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        System.out.println("started ActivityBase");
        // The agreement dialog is offered only when the agreed flag is not yet set; its callback
        // just prints the answer.
        if (!PluginUtils.isAgreed(activity)) {
            ((Agreement) plugins.get("Agreement")).showAgreement(activity, agreed -> System.out.println("showAgreement -> " + agreed));
        }
        System.out.println("showSplash -> " + bm.showSplash(activity));
        report(activity);

        String calls = System.getProperty("calls");
        // Without -Dcalls only the startup is reported.
        if (calls == null) return;
        for (String line : Files.readAllLines(Paths.get(calls))) {
            // Blank lines are skipped and the rest are trimmed before perform splits them.
            if (line.trim().isEmpty()) continue;
            System.out.println("> " + line);
            perform(line.trim(), activity);
            report(activity);
        }
    }

    private void perform(String line, ActivityBase activity) throws Exception {
        // Splits at the first run of whitespace into at most two parts; "Bm.setListener {\"a\":1}"
        // gives plugin "Bm", method "setListener" and argument "{\"a\":1}". A first word with no
        // dot makes indexOf return -1, and substring then throws.
        String[] parts = line.split("\\s+", 2);
        String plugin = parts[0].substring(0, parts[0].indexOf('.'));
        String method = parts[0].substring(plugin.length() + 1);
        String argument = parts.length > 1 ? parts[1] : "";
        PAlipay alipay = (PAlipay) plugins.get("PAlipay");
        // PAlipay's pay and payInterceptor take a raw order string or URL rather than JSON, so
        // they are matched by full name before the reflective path.
        if (parts[0].equals("PAlipay.pay")) {
            alipay.pay(activity, argument, result -> System.out.println("pay -> " + result));
        } else if (parts[0].equals("PAlipay.payInterceptor")) {
            boolean taken = alipay.payInterceptor(activity, argument, url -> System.out.println("payInterceptor return url -> " + url));
            System.out.println("payInterceptor -> " + taken);
        } else {
            // Prints the method name, result code and result, and marks keep-alive answers.
            CallbackContext callback = (code, result, keepAlive) ->
                    System.out.println(method + " -> " + code + " " + result + (keepAlive ? " (keep-alive)" : ""));
            Object target = plugins.get(plugin);
            // Reflection only finds a public method taking exactly (JSONObject, ActivityBase,
            // CallbackContext); an empty argument is parsed as "{}".
            target.getClass().getMethod(method, JSONObject.class, ActivityBase.class, CallbackContext.class)
                    .invoke(target, new JSONObject(argument.isEmpty() ? "{}" : argument), activity, callback);
        }
    }

    /** Runs the main looper for a few seconds, the device giving a GPS fix each half second, and prints what shows. */
    private void report(Activity activity) throws Exception {
        LocationManager locationManager = application.getSystemService(LocationManager.class);
        // Twelve rounds advance the main looper by 500 ms each, six simulated seconds in all. The
        // real 100 ms sleep lets work on other threads progress before idle() runs whatever they
        // posted to the main looper.
        for (int i = 0; i < 12; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.9087);
            fix.setLongitude(116.3975);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the latest toast's text is printed, even if several appeared since the last report.
        if (toastsShown < ShadowToast.shownToastCount()) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog is printed only when it differs from the one printed last and is still showing.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        if (activity.isFinishing()) System.out.println(activity.getClass().getSimpleName() + " finished");
        Intent intent;
        // Drains the queue of started activities. Only classes under com.lt.plugin are built with
        // their intent and reported in turn, which also drains anything they start.
        while ((intent = shadowOf(application).getNextStartedActivity()) != null) {
            String name = intent.getComponent().getClassName();
            System.out.println("started " + name + " " + intent.getExtras());
            if (!name.startsWith("com.lt.plugin")) continue;
            Activity started = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            System.out.println(started.getClass().getSimpleName() + ": " + started.getTitle() + " " + texts(started.getWindow().getDecorView()));
            report(started);
        }
    }

    private static String texts(View view) {
        // Walks the view tree depth-first and brackets each TextView's text, including subclasses
        // such as Button; a group holding "OK" and "Cancel" labels gives "[OK][Cancel]", and other
        // leaf views add nothing.
        if (view instanceof TextView) return "[" + ((TextView) view).getText() + "]";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
