// Stand-in for Google Play services' API client, which the app only hands on to Games.
package com.google.android.gms.common.api;

/**
 * Concrete and empty in this stub, unlike the library's abstract client, which is made through its
 * Builder and connects to Play services.
 */
public class GoogleApiClient {
}
