/*
 * Splits raw response bytes into a type byte and a payload, and hands the payload to the parser
 * for that type to get a decoded response object.
 */
package net.solmedex.sdk.api.response;

import java.nio.ByteBuffer;

import net.solmedex.BatteryStateParser;
import net.solmedex.LogLevelResponseParser;
import net.solmedex.sdk.api.exceptions.ResponseDataParseException;

/**
 * Response data is one type byte followed by the payload: 1 battery state, 2 log level.
 */
public final class ResponseObjectDecoder {
    public static final int TYPE_BATTERY_STATE = 1;
    public static final int TYPE_LOG_LEVEL = 2;

    private ResponseObjectDecoder() {
    }

    /**
     * Returns null when there is no data.
     */
    public static ResponseObject decode(byte[] raw) throws ResponseDataParseException {
        // A lone type byte with no payload also counts as no data.
        if (raw == null || raw.length < 2) {
            return null;
        }
        // The buffer's position is 1 and its limit is the array's end, so parsers read only the
        // payload; for {1, 0} the battery parser gets a buffer whose one remaining byte is 0.
        ByteBuffer data = ByteBuffer.wrap(raw, 1, raw.length - 1);
        switch (raw[0]) {
            case TYPE_BATTERY_STATE:
                return new BatteryStateParser().parseResponseData(raw[0], data);
            case TYPE_LOG_LEVEL:
                return new LogLevelResponseParser().parseResponseData(raw[0], data);
            default:
                // raw[0] is signed, so a type byte of 0x81 is reported as -127.
                throw new ResponseDataParseException("unknown response type " + raw[0]);
        }
    }
}
