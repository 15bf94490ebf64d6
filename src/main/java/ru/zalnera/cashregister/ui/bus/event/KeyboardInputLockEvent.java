/*
 * Bus event whose only state is a lock flag, set by its sole constructor.
 */
package ru.zalnera.cashregister.ui.bus.event;

public class KeyboardInputLockEvent {

    private boolean isLock = false;

    public KeyboardInputLockEvent(boolean isLock) {
        this.isLock = isLock;
    }

    public boolean isLock() {
        return isLock;
    }

}
