// Stand-in for the Google Maps SDK's Polyline: a line added to a GoogleMap.
package com.google.android.gms.maps.model;

public final class Polyline {
}
