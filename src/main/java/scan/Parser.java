package scan;

/**
 * Reads one raw advertisement (the AD structures of a scan record). Null when it is not of the
 * parser's format.
 */
public interface Parser {
    Codec parse(byte[] advData);
}
