/*
 * Models one offset change of a time zone and reads or writes it in the rules stream as epoch
 * second, offset before, then offset after. The instant is stored as a local date-time under the
 * offset before. The epoch second, the local time after, and whether local times are skipped or
 * repeated are all derived from it.
 */
package time.zone.serial;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;

/**
 * A change of a zone's offset: at the local date-time `transition` (read under offsetBefore) the
 * offset changes from offsetBefore to offsetAfter. A larger offset after leaves a gap of local
 * times, a smaller one an overlap.
 */
public final class ZoneOffsetTransition {
    private final LocalDateTime transition;
    private final ZoneOffset offsetBefore;
    private final ZoneOffset offsetAfter;

    ZoneOffsetTransition(LocalDateTime transition, ZoneOffset offsetBefore, ZoneOffset offsetAfter) {
        this.transition = transition;
        this.offsetBefore = offsetBefore;
        this.offsetAfter = offsetAfter;
    }

    ZoneOffsetTransition(long epochSecond, ZoneOffset offsetBefore, ZoneOffset offsetAfter) {
        // Converting with offsetBefore is what lets toEpochSecond give back the same epoch second.
        this(LocalDateTime.ofEpochSecond(epochSecond, 0, offsetBefore), offsetBefore, offsetAfter);
    }

    static ZoneOffsetTransition read(DataInput in) throws IOException {
        long epochSecond = ZoneRulesSerial.readEpochSecond(in);
        ZoneOffset before = ZoneRulesSerial.readOffset(in);
        ZoneOffset after = ZoneRulesSerial.readOffset(in);
        return new ZoneOffsetTransition(epochSecond, before, after);
    }

    void writeTo(DataOutput out) throws IOException {
        // The epoch second is recomputed from the stored local date-time and offsetBefore, not
        // kept as a field.
        ZoneRulesSerial.writeEpochSecond(toEpochSecond(), out);
        ZoneRulesSerial.writeOffset(offsetBefore, out);
        ZoneRulesSerial.writeOffset(offsetAfter, out);
    }

    public long toEpochSecond() {
        return transition.toEpochSecond(offsetBefore);
    }

    public LocalDateTime getDateTimeBefore() {
        return transition;
    }

    public LocalDateTime getDateTimeAfter() {
        // Example: 02:00 under +01:00 changing to +02:00 shifts by 3600 seconds, so the local time
        // after is 03:00 and the span from 02:00 to 03:00 is a gap.
        return transition.plusSeconds(offsetAfter.getTotalSeconds() - offsetBefore.getTotalSeconds());
    }

    public ZoneOffset getOffsetBefore() {
        return offsetBefore;
    }

    public ZoneOffset getOffsetAfter() {
        return offsetAfter;
    }

    public boolean isGap() {
        // Equal offsets are not a gap, so they count as an overlap and getValidOffsets lists the
        // same offset twice.
        return offsetAfter.getTotalSeconds() > offsetBefore.getTotalSeconds();
    }

    /**
     * No offset is valid in a gap; both are in an overlap.
     */
    public List<ZoneOffset> getValidOffsets() {
        return isGap() ? Collections.<ZoneOffset>emptyList() : Arrays.asList(offsetBefore, offsetAfter);
    }

    @Override
    public String toString() {
        return "Transition[" + (isGap() ? "Gap" : "Overlap") + " at " + transition + offsetBefore + " to " + offsetAfter + "]";
    }
}
