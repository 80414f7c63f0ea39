/*
 * Stand-in for the com.mistyrain.http library (not served by any registry): only what the app calls.
 */
package com.mistyrain.http.config;

public enum HttpMethod {
    GET, POST
}
