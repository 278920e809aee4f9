/*
 * Holds fixed arguments for BleTransport.exchangeFrame. invoke forwards them in constructor order,
 * adds its own argument as the last parameter, and returns whatever exchangeFrame returns.
 */
package ble;

import app.log.Box;

import tasks.CancellationToken;

import common.Function;

/**
 * Captures the arguments of one BleTransport.exchangeFrame call so it can run as a loop step.
 * The Box fields are passed by reference, so every invocation of the same instance works on the
 * same cells.
 */
public final class ReadStepFunction implements Function {
    /**
     * Receiver of every invocation; invoke calls exchangeFrame on this same object.
     */
    public final BleTransport service;
    public final Box characteristic;
    public final CancellationToken callback;
    public final Box frameId;
    public final Box retryCount;
    public final Box length;
    public final Box ackFrameId;
    public final Box receivedFrame;
    public final Box deadline;
    /**
     * Primitive flags and sizes are copied at construction, so they stay fixed for this instance
     * while Box contents may change between calls.
     */
    public final boolean ackRequested;
    public final int frameSize;
    public final Box payload;
    /**
     * The array reference is stored as given, not copied, so later changes by the caller are
     * visible to exchangeFrame.
     */
    public final byte[] data;
    public final Box result;

    public ReadStepFunction(BleTransport service, Box characteristic, CancellationToken callback, Box frameId, Box retryCount, Box length, Box ackFrameId, Box receivedFrame, Box deadline, boolean ackRequested, int frameSize, Box payload, byte[] data, Box result) {
        this.service = service;
        this.characteristic = characteristic;
        this.callback = callback;
        this.frameId = frameId;
        this.retryCount = retryCount;
        this.length = length;
        this.ackFrameId = ackFrameId;
        this.receivedFrame = receivedFrame;
        this.deadline = deadline;
        this.ackRequested = ackRequested;
        this.frameSize = frameSize;
        this.payload = payload;
        this.data = data;
        this.result = result;
    }

    @Override
    public final Object invoke(Object object) throws java.io.IOException {
        // The argument is cast to Box, so any other non-null type throws ClassCastException.
        // IOException from exchangeFrame propagates unchanged.
        return this.service.exchangeFrame(
                this.characteristic,
                this.callback,
                this.frameId,
                this.retryCount,
                this.length,
                this.ackFrameId,
                this.receivedFrame,
                this.deadline,
                this.ackRequested,
                this.frameSize,
                this.payload,
                this.data,
                this.result,
                (Box)object);
    }
}
