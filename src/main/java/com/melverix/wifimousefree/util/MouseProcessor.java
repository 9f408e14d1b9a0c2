package com.melverix.wifimousefree.util;

import com.melverix.wifimouse.util.RemoteController;

/**
 * Turns touch samples into smoothed, accelerated relative mouse moves.
 */
public class MouseProcessor {

    /**
     * Weight of the newest velocity in the running average. A steady 1000 px/s from rest reads
     * 250, then 437.5.
     */
    private static final double ALPHA = 0.25;    // smoothing factor
    private static final double ACCEL_A = 1.0;     // linear gain
    private static final double ACCEL_B = 0.0012;  // quadratic gain
    private static final double DEAD_ZONE = 0.5;     // pixels per event below which we ignore
    private static final double MAX_SPEED = 4500.0;  // px/s clamp

    private final RemoteController senderImp;

    // last finger sample
    private float lastX = 0f;
    private float lastY = 0f;
    private long lastTime = 0;

    // smoothed velocity (px/s)
    private double smoothVx = 0.0;
    private double smoothVy = 0.0;

    public MouseProcessor(RemoteController senderImp) {
        this.senderImp = senderImp;
    }

    // Initializes tracking at the given position and time
    public void start(float x, float y, long timeMs) {
        lastX = x;
        lastY = y;
        lastTime = timeMs;
        smoothVx = 0.0;
        smoothVy = 0.0;
    }

    // Feeds the current pointer position and time in milliseconds
    public void onTouch(float x, float y, long timeMs) {
        // A lastTime of 0 marks "not started", so the first sample after reset() only sets the
        // anchor.
        if (lastTime == 0) { // not started yet; init quietly
            start(x, y, timeMs);
            return;
        }

        float dx = x - lastX;
        float dy = y - lastY;

        long dt = timeMs - lastTime;
        // Samples sharing a timestamp get 1 ms so the division below never divides by zero.
        if (dt < 1) dt = 1;

        // Ignore tiny motions (anti-jitter)
        if (Math.hypot(dx, dy) < DEAD_ZONE) {
            // The anchor and time are not advanced here. Small moves add up until they are more
            // than 0.5 px from the last accepted sample.
            return;
        }

        double dt_sec = dt / 1000.0;

        // Instant velocity px/s
        double vx = dx / dt_sec;
        double vy = dy / dt_sec;

        // smooth
        smoothVx = ALPHA * vx + (1.0 - ALPHA) * smoothVx;
        smoothVy = ALPHA * vy + (1.0 - ALPHA) * smoothVy;

        // accel
        double speed = Math.hypot(smoothVx, smoothVy);
        double gain = ACCEL_A + ACCEL_B * speed * speed;
        // Gain reaches the cap near 76 px/s: 1 + 0.0012 × 76² ≈ 7.9.
        if (gain > 8.0) gain = 8.0; // safety cap

        double vxAfter = smoothVx * gain;
        double vyAfter = smoothVy * gain;

        // clamp
        double spdAfter = Math.hypot(vxAfter, vyAfter);
        if (spdAfter > MAX_SPEED) {
            double scale = MAX_SPEED / spdAfter;
            vxAfter *= scale;
            vyAfter *= scale;
        }

        // output deltas in pixels for this event
        double moveX = vxAfter * dt_sec;
        double moveY = vyAfter * dt_sec;

        // send the displacement since the previous sample
        senderImp.moveCursor((int) Math.round(moveX), (int) Math.round(moveY));

        // roll forward
        lastX = x;
        lastY = y;
        lastTime = timeMs;
    }

    // Ends the current gesture
    public void reset() {
        lastTime = 0;
    }
}
