/*
 * Maps time t to 1 minus e to the power of minus t over amplitude, times the cosine of frequency
 * times t. It starts at 0 and swings around 1; a smaller amplitude damps faster.
 */
package com.alpha.teamworks.simple_fb_downloader;

import android.view.animation.Interpolator;

/**
 * Damped oscillation interpolator used for the bounce animations.
 */
public class MyBounceInterpolator implements Interpolator {
    double amplitude=1;
    double frequency=10;

    MyBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E,-time/ amplitude) * Math.cos(frequency * time) + 1);
    }
}
