/*
 * Mutable holder for one event's name, label, extras, timestamp, index and code.
 */
package com.tormelin.analytics;

import android.os.Bundle;

public class EventData {
    public String name;
    public String label;
    public Bundle extras;
    public long timestamp;
    public int index;
    public int code;
}
