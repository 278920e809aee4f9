/*
 * Holds five retry counts: one for the full cycle and one each for the connect, discover, register
 * and write steps. Instances come only from the nested Builder. The Builder starts from defaults,
 * checks each value as it is set, and copies its current values into an unchangeable object on
 * build. Two shared presets are built when the class loads: one with the builder defaults and one
 * with every count at zero.
 */
package com.dalronor.smartspaces.sdk.internal.ble.gatt;

public class RetrySettings {

    /**
     * Takes the builder defaults unchanged: fullCycle 4, connect 3, discover 2, register 2, write
     * 2.
     */
    public static RetrySettings DEFAULT = new Builder().build();

    public static RetrySettings NO_RETRY = new Builder().setFullCycle(0)
                                                        .setConnect(0)
                                                        .setDiscover(0)
                                                        .setRegister(0)
                                                        .setWrite(0)
                                                        .build();
    /**
     * Package-private, so same-package code reads the counts directly; final, so they cannot
     * change after construction.
     */
    final int fullCycle;
    final int connect;
    final int discover;
    final int register;
    final int write;

    private RetrySettings(final int fullCycle,
                          final int connect,
                          final int discover,
                          final int register,
                          final int write) {
        this.fullCycle = fullCycle;
        this.connect = connect;
        this.discover = discover;
        this.register = register;
        this.write = write;
    }

    public static class Builder {

        private int fullCycle = 4;

        private int connect = 3;

        private int discover = 2;

        private int register = 2;

        private int write = 2;

        /**
         * Zero is accepted, which NO_RETRY relies on; only negative counts throw, and there is no
         * upper bound.
         */
        private void assertRetry(final int retry) {
            if (retry < 0) {
                throw new IllegalArgumentException("Cannot retry less than zero times");
            }
        }

        /**
         * Snapshots the current values, so the builder can go on being changed and reused without
         * affecting objects it already built.
         */
        public RetrySettings build() {
            return new RetrySettings(this.fullCycle, this.connect, this.discover, this.register, this.write);
        }

        public Builder setConnect(final int connect) {
            assertRetry(connect);
            this.connect = connect;
            return this;
        }

        public Builder setDiscover(final int discover) {
            assertRetry(discover);
            this.discover = discover;
            return this;
        }

        public Builder setFullCycle(final int fullCycle) {
            assertRetry(fullCycle);
            this.fullCycle = fullCycle;
            return this;
        }

        public Builder setRegister(final int register) {
            assertRetry(register);
            this.register = register;
            return this;
        }

        public Builder setWrite(final int write) {
            assertRetry(write);
            this.write = write;
            return this;
        }
    }
}
