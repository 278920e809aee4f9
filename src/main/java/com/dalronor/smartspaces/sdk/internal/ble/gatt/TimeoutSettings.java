/*
 * Holds seven timeout values: one for the full process and one each for connect, discover,
 * descriptor write, characteristic write, notification wait and disconnect. The nested Builder has
 * no setters, so every instance carries the defaults, and build always yields the same values as
 * DEFAULT.
 */
package com.dalronor.smartspaces.sdk.internal.ble.gatt;

public class TimeoutSettings {

    public static TimeoutSettings DEFAULT = new Builder().build();

    /**
     * Package-private final fields, read directly by same-package code and fixed after
     * construction.
     */
    final long fullProcess;
    final long connect;
    final long discover;
    final long writeDescriptor;
    final long writeCharacteristic;
    final long awaitNotify;
    final long disconnect;

    private TimeoutSettings(final long fullProcess,
                            final long connect,
                            final long discover,
                            final long writeDescriptor,
                            final long writeCharacteristic,
                            final long awaitNotify,
                            final long disconnect) {
        this.fullProcess = fullProcess;
        this.connect = connect;
        this.discover = discover;
        this.writeDescriptor = writeDescriptor;
        this.writeCharacteristic = writeCharacteristic;
        this.awaitNotify = awaitNotify;
        this.disconnect = disconnect;
    }

    public static class Builder {

        /**
         * Written as an int literal and widened to long. At 100 it is far below each per-step
         * default, which range from 2000 to 9000.
         */
        private long fullProcess = 100;

        private long connect = 9000L;

        private long discover = 7000L;

        private long writeDescriptor = 7000L;

        private long writeCharacteristic = 7000L;

        private long awaitNotify = 9000L;

        private long disconnect = 2000L;

        public TimeoutSettings build() {
            return new TimeoutSettings(this.fullProcess,
                                       this.connect,
                                       this.discover,
                                       this.writeDescriptor,
                                       this.writeCharacteristic,
                                       this.awaitNotify,
                                       this.disconnect);
        }
    }
}
