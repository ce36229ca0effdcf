/*
 * Stand-in for the shrunk PropertyValuesHolder of the animation library the app was built with
 * (nineoldandroids); n = ofKeyframe, handing on to android.animation.PropertyValuesHolder.
 */
package c.f.a;

import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;

public class n {

    final PropertyValuesHolder holder;

    private n(PropertyValuesHolder holder) {
        this.holder = holder;
    }

    public static n n(String propertyName, j... frames) {
        Keyframe[] keyframes = new Keyframe[frames.length];
        for (int i = 0; i < frames.length; i++) {
            keyframes[i] = frames[i].keyframe;
        }
        return new n(PropertyValuesHolder.ofKeyframe(propertyName, keyframes));
    }
}
