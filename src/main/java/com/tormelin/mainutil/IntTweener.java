/*
 * Animates an int between two values over time, computing each value on demand from the wall clock
 * rather than on a timer. A caller calls start or startWithDuration, then polls isRunning and
 * getValue, for example once per frame. getValue maps elapsed/duration through the interpolator
 * and then the evaluator, falling back to an accelerating interpolator and a linear integer
 * evaluator when either is null. The running flag and last value live in fields, so stop freezes
 * getValue at its last result.
 */
package com.tormelin.mainutil;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

public class IntTweener {

    int from;
    int to;
    int current;
    long startTime;
    long duration;

    boolean running = true;

    Interpolator interpolator;
    TypeEvaluator<Integer> evaluator;

    Interpolator defaultInterpolator = new AccelerateInterpolator();
    TypeEvaluator<Integer> defaultEvaluator = new IntEvaluator();

    /**
     * Applied lazily in getValue, so a null from the constructor or a setter is replaced on the
     * next computed frame.
     */
    private void fillDefaults(){
        if (interpolator == null) interpolator = defaultInterpolator;
        if (evaluator == null) evaluator = defaultEvaluator;
    }

    public interface TypeEvaluator<T> {
        public T evaluate(float fraction, T startValue, T endValue);
    }

    public class IntEvaluator implements TypeEvaluator<Integer> {

        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
            int startInt = startValue;
            // The float result is cast to int, truncating toward zero: fraction 0.5 from 0 to 5
            // gives 2.
            return (int)(startInt + fraction * (endValue - startInt));
        }
    }


    public IntTweener(){
        this(null, null);
    }

    public IntTweener(Interpolator interpolatorValue, TypeEvaluator<Integer> evaluatorValue){
        interpolator = interpolatorValue;
        evaluator = evaluatorValue;
    }


    /**
     * Not clamped: once the duration has passed this exceeds 1, e.g. 750 ms into a 500 ms run
     * gives 1.5.
     */
    public float getProgress() {

        long elapsedTime = System.currentTimeMillis() - startTime;

        return ((float)elapsedTime / (float)duration);

    }

    public boolean isRunning(){
        if (!running) return running;

        // Equal endpoints end the run at once without reading the clock.
        if (from==to){
            running = false;
            current = to;
            return false;
        }
        long elapsedTime = System.currentTimeMillis() - startTime;
        if (running && elapsedTime >= duration){
            running = false;
            current = to;
            return false;
        }

        return running;
    }

    public int getValue(){

        // After stop this returns the last computed value; once isRunning has seen the run end,
        // it returns the target value.
        if (!running) return current;

        long elapsedTime = System.currentTimeMillis() - startTime;

        // If the round is nearly done return destination value
        float progress = ((float)elapsedTime / (float)duration);
        if (progress >= 1f){
            return to;
        }

        fillDefaults();

        progress = interpolator.getInterpolation(progress);

        if (from > to){
            current = evaluator.evaluate(progress, to, from);
            // Descending runs are evaluated upward and mirrored: from 100 to 0 at eased fraction
            // 0.25, evaluate(0.25, 0, 100) gives 25, then 100 - 25 + 0 = 75.
            current = from - current + to;
        } else {
            current = evaluator.evaluate(progress, from, to);
        }
        return current;
    }


    public void setEvaluator(TypeEvaluator<Integer> value){
        evaluator = value;
    }

    public void setInterpolator(Interpolator value){
        interpolator = value;
    }

    public void stop(){
        running = false;
    }

    public void start(int fromValue, int toValue){
        from = fromValue;
        to = toValue;
        duration = defaultDuration;
        running = true;
        startTime = System.currentTimeMillis();
    }

    public void startWithDuration(int fromValue, int toValue, int durationValue){
        from = fromValue;
        to = toValue;
        duration = durationValue;
        running = true;
        startTime = System.currentTimeMillis();
    }

    long defaultDuration = 500;

}
