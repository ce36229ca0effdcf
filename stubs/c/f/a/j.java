/*
 * Stand-in for the shrunk Keyframe of the animation library the app was built with
 * (nineoldandroids); h = ofFloat, handing on to android.animation.Keyframe.
 */
package c.f.a;

import android.animation.Keyframe;

public class j {

    final Keyframe keyframe;

    private j(Keyframe keyframe) {
        this.keyframe = keyframe;
    }

    public static j h(float fraction, float value) {
        return new j(Keyframe.ofFloat(fraction, value));
    }
}
