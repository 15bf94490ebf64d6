/*
 * Immutable bus event telling how a dialog closed (by a negative click, a positive click or a
 * dismiss), together with a result Bundle that may be null.
 */
package ru.zalnera.cashregister.ui.bus.event;

import ru.zalnera.cashregister.ui.base.Bundle;

public class DialogCloseEvent {

    public enum Type {
        NEGATIVE_CLICK,
        POSITIVE_CLICK,
        DISMISS,
    }

    private final Type type;
    private final Bundle resultBundle;

    public DialogCloseEvent(Type type, Bundle resultBundle) {
        this.type = type;
        this.resultBundle = resultBundle;
    }

    public Type getType() {
        return type;
    }

    public Bundle getResult() {
        return resultBundle;
    }

}
