/*
 * Stand-in for Google's native ad templates: NativeTemplateStyle (the background under the shrunk
 * builder name f).
 */
package com.google.android.ads.nativetemplates;

import android.graphics.drawable.Drawable;

public class NativeTemplateStyle {
    final Drawable background;

    private NativeTemplateStyle(Drawable background) {
        this.background = background;
    }

    public static class Builder {
        private Drawable background;

        public Builder f(Drawable background) {
            this.background = background;
            return this;
        }

        public NativeTemplateStyle build() {
            return new NativeTemplateStyle(background);
        }
    }
}
