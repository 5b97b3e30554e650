// Stand-in for the Google Maps SDK's Marker: the marker added to a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
}
