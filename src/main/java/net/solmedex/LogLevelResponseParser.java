/*
 * Parses a log-level response by reading one byte and returning the LockServerLogLevel constant at
 * that ordinal.
 */
package net.solmedex;

import java.nio.ByteBuffer;

import net.solmedex.sdk.api.exceptions.ResponseDataParseException;
import net.solmedex.sdk.api.response.LockServerLogLevel;
import net.solmedex.sdk.api.response.ResponseDataParser;
import net.solmedex.sdk.api.response.ResponseObject;

public class LogLevelResponseParser implements ResponseDataParser {

    @Override
    public ResponseObject parseResponseData(int length, ByteBuffer responseData) throws ResponseDataParseException {
        // The 0xFF mask reads the byte as unsigned, so -1 becomes 255 and fails the range check.
        int lvl = responseData.get() & 0xFF;
        if (lvl < LockServerLogLevel.values().length) {
            return LockServerLogLevel.values()[lvl];
        } else {
            throw new ResponseDataParseException("unknown logLevel " + lvl);
        }
    }
}
