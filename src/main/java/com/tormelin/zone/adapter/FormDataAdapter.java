package com.tormelin.zone.adapter;

/**
 * The adapter behind the style rows: group() rebuilds the rows from its form sources after a form
 * changed (a tab switched, comments loaded).
 */
public interface FormDataAdapter {
    void group();
}
