// Stand-in for com.amap.api.services.geocoder.GeocodeResult of the unserved AMap search SDK.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
