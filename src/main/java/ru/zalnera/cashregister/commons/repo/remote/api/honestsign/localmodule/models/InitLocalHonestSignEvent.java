/*
 * States reported while setting up the local module, told apart by subclass: Loading, Done, or
 * Error with a message and a resetToken flag for the caller to act on.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models;

public abstract class InitLocalHonestSignEvent {

    public static class Loading extends InitLocalHonestSignEvent {
    }

    public static class Error extends InitLocalHonestSignEvent {

        public final String message;
        public final boolean resetToken;

        public Error(String message, boolean resetToken) {
            this.message = message;
            this.resetToken = resetToken;
        }

    }

    public static class Done extends InitLocalHonestSignEvent {
    }

}
