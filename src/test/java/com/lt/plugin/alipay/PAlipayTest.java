/*
 * Checks PAlipay against the payment SDK running in Robolectric. A pay call with a test order must
 * answer once, with resultStatus 4000, on the main looper's thread. payInterceptor must claim only
 * cashier URLs and call back for neither URL. record keeps each result together with the thread it
 * arrived on.
 */
package com.lt.plugin.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lt.plugin.ActivityBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PAlipayTest {
    private final PAlipay alipay = new PAlipay();
    private final List<String> results = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private ActivityBase activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        // Right after start the SDK answers 5000, duplicate request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private void record(String result) {
        results.add(result);
        threads.add(Thread.currentThread());
    }

    @Test
    public void payDeliversUnpaidResultOnCallerLooper() throws Exception {
        alipay.pay(activity, "app_id=2021000000000000&method=alipay.trade.app.pay", this::record);
        // Polls up to 300 times with 50 ms real sleeps, about 15 s, idling the main looper each
        // round because the result is delivered there.
        for (int i = 0; i < 300 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).contains("resultStatus=4000"));
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
    }

    @Test
    public void payInterceptorTakesOnlyPayUrls() throws Exception {
        assertTrue(alipay.payInterceptor(activity,
                "https://mclient.alipay.com/cashier/mobilepay.htm?alipay_exterface_invoke_assign_target=invoke_abc", this::record));
        assertFalse(alipay.payInterceptor(activity, "https://www.example.com/", this::record));
        // Waits a real second and idles so that any late callback would be recorded before
        // asserting there was none.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }
}
