/*
 * Builds a LocationService by asking ClassInstantiator for the class named in IMPL_CLASS_NAME,
 * then casting the result.
 */
package com.tormelin.location;

import com.tormelin.pay2.ClassInstantiator;

public class LocationServiceFactory {
    public static final String IMPL_CLASS_NAME = "com.tormelin.location.LocationImpl";

    public static final LocationService create() {
        return (LocationService) ClassInstantiator.instantiateByClassName(null, IMPL_CLASS_NAME);
    }
}
