package protocol;

/**
 * Data the lock wants answered with a follow-up command.
 */
public class ResponseData {

    private final byte[] bytes;

    public ResponseData(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
