/*
 * Holds one command's result: its command and response codes, a timestamp, the raw payload bytes
 * and a parsed flag, all filled in through setters. getResponseObject decodes the raw bytes on its
 * first call and caches the result, so setRawData must be called first. Once a result is cached,
 * later setRawData calls do not change it.
 */
package net.solmedex;

import net.solmedex.sdk.api.CommandExecutionResponse;
import net.solmedex.sdk.api.exceptions.ResponseDataParseException;
import net.solmedex.sdk.api.response.ResponseObject;
import net.solmedex.sdk.api.response.ResponseObjectDecoder;

public class CommandResponse implements CommandExecutionResponse {
    private int commandCode;
    private int responseCode;
    private long timestamp;
    private byte[] rawData;
    /**
     * Changed only through setParsed; decoding in getResponseObject leaves it as it is.
     */
    private boolean parsed = false;

    private ResponseObject responseObject = null;

    public int getCommandCode() {
        return commandCode;
    }

    public void setCommandCode(int commandCode) {
        this.commandCode = commandCode;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setParsed(boolean isParsed) {
        this.parsed = isParsed;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public boolean isParsed() {
        return parsed;
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public ResponseObject getResponseObject() throws ResponseDataParseException {
        // decoded lazily on first access and cached afterwards
        if (responseObject == null) {
            // If decode returns null, nothing is cached and the next call decodes again.
            responseObject = ResponseObjectDecoder.decode(getRawData());
        }
        return responseObject;
    }
}
