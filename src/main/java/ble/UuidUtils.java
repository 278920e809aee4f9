/*
 * Converts between 16-bit short codes, 36-character UUID strings and raw bytes, rejecting
 * malformed lengths or ranges with IllegalArgumentException.
 */
package ble;

import java.util.Objects;

import app.keycontainer.ProtocolCodec;

public class UuidUtils {

    public static String withShortCode(String fullUuid, String shortCode) {
        Objects.requireNonNull(shortCode);
        if (shortCode.length() != 4) {
            throw new IllegalArgumentException();
        }
        // Replaces characters 4 to 7, e.g. "0000xxxx-0000-1000-8000-00805F9B34FB" with "FD5E"
        // gives "0000FD5E-0000-1000-8000-00805F9B34FB".
        return fullUuid.substring(0, 4) + shortCode + fullUuid.substring(8);
    }

    public static String toUuid(int uuid) {
        var shortUuid = toHexShort(uuid);
        return toFullUuid(shortUuid);
    }

    public static String toFullUuid(String uuid) {
        Objects.requireNonNull(uuid);
        // A 4-character code goes into the Bluetooth base UUID; a 36-character string is returned
        // without further checks.
        switch (uuid.length()) {
            case 4:
                return withShortCode("0000xxxx-0000-1000-8000-00805F9B34FB", uuid);
            case 36:
                return uuid;
            default:
                throw new IllegalArgumentException();
        }
    }

    public static byte[] uuidToBytes(String fullUuid) {
        var identifier = fullUuid.replace("-", "");
        if (identifier.length() != 32) throw new IllegalArgumentException();
        return ProtocolCodec.fromHex(identifier);
    }

    public static String toHexShort(int value) {
        if (value < 0 || value > 65535) {
            throw new IllegalArgumentException();
        }
        // Zero-padded uppercase hex, e.g. 3 gives "0003".
        return String.format("%1$04X", value);
    }
}
