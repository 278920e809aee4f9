package time.zone.serial;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The zone rules of a TZDB file (format 1: group id, versions, region ids, serialized rules, then
 * for each version the region-to-rules table). The whole stream is read in the constructor, so the
 * caller may close it right after; the rules of a region are decoded on first use. Only the last
 * version of the file is kept.
 */
public final class StreamReader {
    private final Map<String, byte[]> rulesByRegion = new HashMap<>();
    private final Map<String, ZoneRules> decoded = new ConcurrentHashMap<>();

    public StreamReader(InputStream in) throws IOException {
        DataInputStream dis = new DataInputStream(in);
        if (dis.readByte() != 1) {
            throw new StreamCorruptedException("File format not recognised");
        }
        if (!"TZDB".equals(dis.readUTF())) {
            throw new StreamCorruptedException("File format not recognised");
        }
        String[] versions = new String[dis.readShort()];
        for (int i = 0; i < versions.length; i++) {
            versions[i] = dis.readUTF();
        }
        String[] regions = new String[dis.readShort()];
        for (int i = 0; i < regions.length; i++) {
            regions[i] = dis.readUTF();
        }
        byte[][] rules = new byte[dis.readShort()][];
        for (int i = 0; i < rules.length; i++) {
            rules[i] = new byte[dis.readShort()];
            dis.readFully(rules[i]);
        }
        for (int v = 0; v < versions.length; v++) {
            rulesByRegion.clear();
            int count = dis.readShort();
            for (int j = 0; j < count; j++) {
                String region = regions[dis.readShort()];
                rulesByRegion.put(region, rules[dis.readShort()]);
            }
        }
    }

    /**
     * The rules of zoneId, or null when the file has none for it.
     */
    public ZoneRules getRules(String zoneId) {
        ZoneRules rules = decoded.get(zoneId);
        byte[] bytes = rulesByRegion.get(zoneId);
        if (rules == null && bytes != null) {
            try {
                rules = (ZoneRules) ZoneRulesSerial.readDispatch(new DataInputStream(new ByteArrayInputStream(bytes)));
            } catch (IOException e) {
                throw new IllegalStateException("Invalid rules for " + zoneId, e);
            }
            decoded.put(zoneId, rules);
        }
        return rules;
    }
}
