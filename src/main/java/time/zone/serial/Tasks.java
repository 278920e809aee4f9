package time.zone.serial;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registry of loaded zone rules: each StreamReader handed to read() answers for its zones;
 * for a zone that several know, the one read first answers.
 */
public final class Tasks {
    private static final CopyOnWriteArrayList<StreamReader> READERS = new CopyOnWriteArrayList<>();

    private Tasks() {
    }

    public static void read(StreamReader reader) {
        READERS.addIfAbsent(reader);
    }

    /**
     * The rules of zoneId, e.g. "Europe/Vienna".
     *
     * @throws IllegalArgumentException when no loaded rules know zoneId
     */
    public static ZoneRules getRules(String zoneId) {
        for (StreamReader reader : READERS) {
            ZoneRules rules = reader.getRules(zoneId);
            if (rules != null) {
                return rules;
            }
        }
        throw new IllegalArgumentException("Unknown time-zone ID: " + zoneId);
    }
}
