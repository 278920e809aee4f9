/*
 * A command's numeric result code and its response data parsed into an object.
 */
package net.solmedex.sdk.api;

import net.solmedex.sdk.api.exceptions.ResponseDataParseException;
import net.solmedex.sdk.api.response.ResponseObject;

public interface CommandExecutionResponse {
    int getResponseCode();

    ResponseObject getResponseObject() throws ResponseDataParseException;
}
