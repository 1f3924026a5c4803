package com.lt.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** The web page's side of a callback in tests: keeps each result it gets. */
public class Recorder implements CallbackContext {
    public final List<Integer> codes = new ArrayList<>();
    public final List<String> results = new ArrayList<>();
    public final List<Boolean> keepAlive = new ArrayList<>();

    @Override
    public void sendResult(int code, String result, boolean keepAlive) {
        codes.add(code);
        results.add(result);
        this.keepAlive.add(keepAlive);
    }

    public String last() {
        return results.get(results.size() - 1);
    }

    /** Runs the main looper until count results have come from other threads, or 10 s pass. */
    public void await(int count) throws InterruptedException {
        for (int i = 0; i < 200 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
