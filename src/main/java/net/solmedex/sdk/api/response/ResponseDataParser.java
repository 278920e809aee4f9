/*
 * Contract for turning one response's code and payload buffer into a decoded response object.
 */
package net.solmedex.sdk.api.response;

import java.nio.ByteBuffer;

import net.solmedex.sdk.api.exceptions.ResponseDataParseException;

public interface ResponseDataParser {
    ResponseObject parseResponseData(int responseCode, ByteBuffer data) throws ResponseDataParseException;
}
