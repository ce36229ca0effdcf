/*
 * Declares one callback that receives an EventData per delivered event.
 */
package com.tormelin.analytics;

public interface EventListener {
    void onEvent(EventData eventData);
}
