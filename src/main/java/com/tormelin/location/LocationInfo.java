package com.tormelin.location;

/**
 * Where the device is, as the geocoder names it.
 */
public class LocationInfo {
	public String countryName;
	public String adminArea;
	public String locality;
	public String subLocality;
}
