/*
 * Records every sendResult call in three parallel lists, so index i of codes, results and
 * keepAlive describes the same call.
 */
package com.lt.plugin;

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
        // Throws IndexOutOfBoundsException when no result has been recorded yet.
        return results.get(results.size() - 1);
    }
}
