package ble;

import scan.Codec;
import scan.Parser;

/**
 * Reads the lock id from a scanned advertisement.
 */
public class BleAdvertisingParser {
    private final Parser parser;

    BleAdvertisingParser(Parser parser) {
        this.parser = parser;
    }

    /**
     * advertisingData is the raw scan record (its AD structures). Null when it is no lock
     * advertisement of this format.
     */
    public byte[] getLockId(byte[] advertisingData) {
        Codec message = parser.parse(advertisingData);
        return message != null ? message.getLockId() : null;
    }
}
