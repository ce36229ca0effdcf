/*
 * Source kinds passed to NetDataManager when naming caches and submitting pulls.
 */
package com.tormelin.common.data;

public enum DataSourceType {
    QT,
    ACT,
    DOM
}
