/*
 * Describes a dialog: its title, body text, up to two buttons with Bundle callbacks, a dismiss
 * callback and an extra Bundle. Values are gathered by the fluent Builder and copied into public
 * final fields by build. The fields of a built Dialog cannot be reassigned, even if its builder is
 * changed later. Any part that was never set stays null.
 */
package ru.zalnera.cashregister.ui.dialog;

import java.util.function.Consumer;

import ru.zalnera.cashregister.ui.base.Bundle;

public class Dialog {
    public final String title;
    public final String body;
    public final String negativeText;
    public final Consumer<Bundle> negativeCallback;
    public final String positiveText;
    public final Consumer<Bundle> positiveCallback;
    public final Consumer<Bundle> dismissCallback;
    public final Bundle extra;

    /**
     * Private, so a Dialog can only be made through Builder.build.
     */
    private Dialog(Builder builder) {
        title = builder.title;
        body = builder.body;
        negativeText = builder.negativeText;
        negativeCallback = builder.negativeCallback;
        positiveText = builder.positiveText;
        positiveCallback = builder.positiveCallback;
        dismissCallback = builder.dismissCallback;
        extra = builder.extra;
    }

    public static class Builder {
        private String title;
        private String body;
        private String negativeText;
        private Consumer<Bundle> negativeCallback;
        private String positiveText;
        private Consumer<Bundle> positiveCallback;
        private Consumer<Bundle> dismissCallback;
        private Bundle extra;

        public Dialog.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Dialog.Builder setBody(String body) {
            this.body = body;
            return this;
        }

        /**
         * Text and callback are set together, and a later call replaces both.
         */
        public Dialog.Builder setNegativeBtn(String negativeText, Consumer<Bundle> negativeCallback) {
            this.negativeText = negativeText;
            this.negativeCallback = negativeCallback;
            return this;
        }

        public Dialog.Builder setPositiveBtn(String positiveText, Consumer<Bundle> positiveCallback) {
            this.positiveText = positiveText;
            this.positiveCallback = positiveCallback;
            return this;
        }

        public Consumer<Bundle> getDismissCallback() {
            return dismissCallback;
        }

        /**
         * The Bundle is stored by reference, so changes made to it later show through the built
         * Dialog.
         */
        public Dialog.Builder setExtra(Bundle extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Each call makes a new Dialog from the builder's current values, so one builder can be
         * changed and built again.
         */
        public Dialog build() {
            return new Dialog(this);
        }
    }
}
