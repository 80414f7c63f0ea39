/*
 * Stand-in for the com.mistyrain.http library (not served by any registry): only what the app calls.
 */
package com.mistyrain.http.callback;

/**
 * Receives the response body on the main looper.
 */
public abstract class StringCallback {
    public abstract void onResponse(String result);

    /** A failed connection or a non-2xx status; ignored unless overridden. */
    public void onError(Exception e) {
    }
}
