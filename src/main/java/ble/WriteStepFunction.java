/*
 * Holds fixed arguments for BleTransport.receiveLoop. invoke passes them in constructor order,
 * plus its own argument as the final Void parameter, and returns receiveLoop's result.
 */
package ble;

import app.log.Box;

import tasks.CancellationToken;

import common.Function;

/**
 * Captures the arguments of one BleTransport.receiveLoop call so it can run as a loop step.
 * The Box fields are shared by reference across invocations of the same instance.
 */
public final class WriteStepFunction implements Function {
    /**
     * Every invocation calls receiveLoop on this same object.
     */
    public final BleTransport service;
    public final Box expectedId;
    /**
     * Stored without copying, so receiveLoop sees the caller's array as it is at call time.
     */
    public final byte[] value;
    public final Box sendCount;
    /**
     * chunkSize and ackRequested are set once per instance, while the Box fields can change
     * between calls.
     */
    public final int chunkSize;
    public final Box responseFrame;
    public final CancellationToken callback;
    public final Box receivedFrame;
    public final Box lastFrame;
    public final Box window;
    public final Box status;
    public final Box result;
    public final boolean ackRequested;

    public WriteStepFunction(BleTransport service, Box expectedId, byte[] value, Box sendCount, int chunkSize, Box responseFrame, CancellationToken callback, Box receivedFrame, Box lastFrame, Box window, Box status, Box result, boolean ackRequested) {
        this.service = service;
        this.expectedId = expectedId;
        this.value = value;
        this.sendCount = sendCount;
        this.chunkSize = chunkSize;
        this.responseFrame = responseFrame;
        this.callback = callback;
        this.receivedFrame = receivedFrame;
        this.lastFrame = lastFrame;
        this.window = window;
        this.status = status;
        this.result = result;
        this.ackRequested = ackRequested;
    }

    @Override
    public final Object invoke(Object object) {
        // The (Void) cast lets only null through; any non-null argument throws ClassCastException
        // before receiveLoop runs. Unlike ReadStepFunction, no checked exception is declared here.
        return this.service.receiveLoop(
                this.expectedId,
                this.value,
                this.sendCount,
                this.chunkSize,
                this.responseFrame,
                this.callback,
                this.receivedFrame,
                this.lastFrame,
                this.window,
                this.status,
                this.result,
                this.ackRequested,
                (Void)object);
    }
}
