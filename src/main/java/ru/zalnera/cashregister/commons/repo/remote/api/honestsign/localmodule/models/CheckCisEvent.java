/*
 * Result of checking one marking code, as subclasses the caller tells apart by type. Success
 * carries tag 1265 data and an optional mrp, BlockedByOGV marks a block, and Error holds a numeric
 * code, a message and a goToLm flag.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models;

public abstract class CheckCisEvent {

    public static class Success extends CheckCisEvent {

        public final String tag1265;
        /**
         * Null when built by the one-argument constructor.
         */
        public final Integer mrp;

        public Success(String tag1265) {
            this.tag1265 = tag1265;
            this.mrp = null;
        }

        public Success(String tag1265, Integer mrp) {
            this.tag1265 = tag1265;
            this.mrp = mrp;
        }

        @Override
        public String toString() {
            return "CheckCisEvent.Success{" +
                    "tag1265='" + tag1265 + '\'' +
                    ", mrp=" + mrp +
                    '}';
        }
    }

    /**
     * Carries no data; its type alone is the result.
     */
    public static class BlockedByOGV extends CheckCisEvent {
    }

    public static class Error extends CheckCisEvent {
        public final int code;
        public final String message;
        /**
         * False unless the three-argument constructor sets it.
         */
        public final boolean goToLm;

        /**
         * Delegates with goToLm set to false.
         */
        public Error(int code, String message) {
            this(code, message, false);
        }

        public Error(int code, String message, boolean goToLm) {
            this.code = code;
            this.message = message;
            this.goToLm = goToLm;
        }

        @Override
        public String toString() {
            return "CheckCisEvent.Error{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    ", goToLm=" + goToLm +
                    '}';
        }
    }

}
