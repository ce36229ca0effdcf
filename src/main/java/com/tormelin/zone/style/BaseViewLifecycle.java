/*
 * Gives every ViewLifecycle callback an empty default, so subclasses override only the events they
 * need and must implement init.
 */
package com.tormelin.zone.style;

public abstract class BaseViewLifecycle implements ViewLifecycle {
    @Override
    public void create() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void resume() {

    }

    public abstract void init();
}
