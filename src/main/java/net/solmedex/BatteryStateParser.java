/*
 * Turns a battery-state response into a LockServerBatteryState by mapping the first payload byte
 * to a state.
 */
package net.solmedex;

import java.nio.ByteBuffer;

import net.solmedex.sdk.api.exceptions.ResponseDataParseException;
import net.solmedex.sdk.api.response.LockServerBatteryState;
import net.solmedex.sdk.api.response.ResponseDataParser;
import net.solmedex.sdk.api.response.ResponseObject;

public class BatteryStateParser implements ResponseDataParser {

	@Override
	public ResponseObject parseResponseData(int responseCode, ByteBuffer data) throws ResponseDataParseException {
		// The read advances the buffer by one, and masking makes the signed byte 0–255; for
		// example, byte -1 becomes 255.
		int lowByteUnsigned = data.get() & 0xFF;
		return LockServerBatteryState.getStateForRawValue(lowByteUnsigned);
	}

}
