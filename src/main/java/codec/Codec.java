package codec;

import protocol.ProtocolKey;

/**
 * Makes the trigger-lock command.
 */
public class Codec {

    public ProtocolKey createKey() {
        return new ProtocolKey(1, 1, null, null, true);
    }
}
