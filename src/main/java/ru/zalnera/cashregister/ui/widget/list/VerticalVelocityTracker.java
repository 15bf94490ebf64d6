/*
 * Estimates vertical pointer speed from recent mouse events kept in a ring buffer of NUM_PAST
 * positions and timestamps. addMovement records each event. computeCurrentVelocity reads only
 * samples within MAX_AGE_MILLISECONDS of the newest, so it needs at least one recorded event
 * first. The result is pixels per millisecond times the friction given at construction.
 */
package ru.zalnera.cashregister.ui.widget.list;

import javafx.scene.input.MouseEvent;

final class VerticalVelocityTracker {
    private static final int NUM_PAST = 10;
    private static final int MAX_AGE_MILLISECONDS = 200;
    private String pastEventType;
    private Pointer mPointer;
    private int mLastTouchIndex;
    private int friction;

    VerticalVelocityTracker(int friction) {
        this.friction = friction;
    }

    void addMovement(MouseEvent ev) {
        final String newEventType = ev.getEventType().getName();

        // A release that directly follows a press, with no drag between them, is not recorded, so
        // a tap leaves only the press sample.
        if (MouseEvent.MOUSE_PRESSED.getName().equals(pastEventType)
                && MouseEvent.MOUSE_RELEASED.getName().equals(newEventType)) {
            pastEventType = newEventType;
            return;
        }

        pastEventType = newEventType;

        if (mPointer == null) {
            mPointer = new Pointer();
        }

        // The index wraps from 9 back to 0, overwriting the oldest sample.
        mLastTouchIndex = (mLastTouchIndex + 1) % NUM_PAST;
        mPointer.pastY[mLastTouchIndex] = (float) ev.getY();
        mPointer.pastTime[mLastTouchIndex] = System.currentTimeMillis();
    }

    void computeCurrentVelocity() {

        final int lastTouchIndex = mLastTouchIndex;
        long[] pastTime = mPointer.pastTime;
        int oldestTouchIndex = lastTouchIndex;
        int numTouches = 1;
        // Walks back from the newest sample while samples are no older than 200 ms before it,
        // taking at most 10. Slots never written hold time 0 and stop the walk.
        long minTime = pastTime[lastTouchIndex] - MAX_AGE_MILLISECONDS;
        while (numTouches < NUM_PAST) {
            final int nextOldestTouchIndex = (oldestTouchIndex + NUM_PAST - 1) % NUM_PAST;
            if (pastTime[nextOldestTouchIndex] < minTime) {
                break;
            }

            oldestTouchIndex = nextOldestTouchIndex;
            numTouches += 1;
        }

        // The loop below starts from the oldest sample, so lowering the count leaves the newest
        // sample out.
        if (numTouches > 3) {
            numTouches--;
        }


        float oldestY = mPointer.pastY[oldestTouchIndex];
        long oldestTime = pastTime[oldestTouchIndex];
        float accumY = 0;
        for (int i = 1; i < numTouches; i++) {
            final int touchIndex = (oldestTouchIndex + i) % NUM_PAST;
            final int duration = (int) (pastTime[touchIndex] - oldestTime);
            if (duration == 0) {
                continue;
            }
            final float delta = mPointer.pastY[touchIndex] - oldestY;
            // Speed of this sample relative to the oldest, in pixels per millisecond, scaled by
            // friction.
            float velocity = (delta / duration) * friction;
            // Each new speed is averaged with the running value at equal weight: speeds 2, 4 and
            // then 6 give 2, 3 and then 4.5. Samples in the same millisecond as the oldest are
            // skipped.
            accumY = (accumY == 0) ? velocity : (accumY + velocity) * .5f;
        }
        mPointer.yVelocity = accumY;
    }

    float getYVelocity() {
        return (mPointer != null) ? mPointer.yVelocity : 0;
    }

    private static final class Pointer {
        final float[] pastY = new float[NUM_PAST];
        final long[] pastTime = new long[NUM_PAST];

        float yVelocity;
    }
}
