/*
 * Stand-in for Google Play services location (needs the Play services app, and its maps are AndroidX-only
 * from 17.0.0): the fused provider reports the platform LocationManager's fix and updates. Only the
 * members the app calls.
 */
package com.google.android.gms.common;

/** Why a connection failed; the stand-in client never fails. */
public class ConnectionResult {
}
