/*
 * Answers time-zone offset queries from two sorted tables of UTC transition seconds: one for
 * standard offsets and one for actual (wall) offsets. Each table holds one more offset than it has
 * transitions. A set of recurring rules covers instants after the last wall transition. The
 * constructor turns each wall transition into two local date-times, so local queries binary-search
 * transitionArray while instant queries search wallTransitions; past the table, getYearRules
 * derives per-year transitions from lastRules. read and writeTo use one field order, and Java
 * serialization goes through writeReplace.
 */
package time.zone.serial;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import math.MathUtils;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;

final class StandardZoneRules extends ZoneRules implements Serializable {

    private final long[] standardTransitions;
    /**
     * Offset k+1 applies from standard transition k onward; entry 0 applies before the first one.
     */
    private final ZoneOffset[] standardOffsets;
    private final long[] wallTransitions;
    private final ZoneOffset[] wallOffsets;
    private final ZoneOffsetTransitionRule[] lastRules;
    /**
     * Two local date-times per wall transition, earlier first, so pair k spans the gap or overlap
     * of transition k.
     */
    private final LocalDateTime[] transitionArray;
    /**
     * Per-year transitions built from lastRules; only years below 2100 are stored.
     */
    private final ConcurrentMap<Integer, ZoneOffsetTransition[]> yearRulesCache = new ConcurrentHashMap();

    private StandardZoneRules(long[] standardTransitions, ZoneOffset[] standardOffsets, long[] wallTransitions, ZoneOffset[] wallOffsets, ZoneOffsetTransitionRule[] lastRules) {
        this.standardTransitions = standardTransitions;
        this.standardOffsets = standardOffsets;
        this.wallTransitions = wallTransitions;
        this.wallOffsets = wallOffsets;
        this.lastRules = lastRules;
        List<LocalDateTime> localDateTimeList = new ArrayList();

        // Transition i runs from wallOffsets[i] to wallOffsets[i + 1], so wallOffsets must be one
        // longer than wallTransitions.
        for (int i = 0; i < wallTransitions.length; ++i) {
            ZoneOffsetTransition trans = new ZoneOffsetTransition(wallTransitions[i], wallOffsets[i], wallOffsets[i + 1]);
            // Both branches store the earlier time first: a gap 02:00→03:00 adds before then
            // after, and an overlap 03:00→02:00 adds after then before, so both give [02:00,
            // 03:00].
            if (trans.isGap()) {
                localDateTimeList.add(trans.getDateTimeBefore());
                localDateTimeList.add(trans.getDateTimeAfter());
            } else {
                localDateTimeList.add(trans.getDateTimeAfter());
                localDateTimeList.add(trans.getDateTimeBefore());
            }
        }

        this.transitionArray = localDateTimeList.toArray(new LocalDateTime[localDateTimeList.size()]);
    }

    private Object chooseOffset(LocalDateTime dt, ZoneOffsetTransition previous) {
        LocalDateTime transition = previous.getDateTimeBefore();
        // Returns a ZoneOffset when one offset fits, or the transition itself when dt lies in its
        // window. Gap 02:00→03:00: 01:30 gives offsetBefore, 02:30 the transition, 03:00
        // offsetAfter. Overlap 03:00→02:00: the same inputs give offsetBefore, the transition and
        // offsetAfter.
        return previous.isGap() ? (dt.isBefore(transition) ? previous.getOffsetBefore() : (dt.isBefore(previous.getDateTimeAfter()) ? previous : previous.getOffsetAfter())) : (!dt.isBefore(transition) ? previous.getOffsetAfter() : (dt.isBefore(previous.getDateTimeAfter()) ? previous.getOffsetBefore() : previous));
    }

    private ZoneOffsetTransition[] getYearRules(int year) {
        Integer yearObj = year;
        ZoneOffsetTransition[] rules = (ZoneOffsetTransition[]) this.yearRulesCache.get(yearObj);
        if (rules != null) {
            return rules;
        } else {
            ZoneOffsetTransitionRule[] copyOfRules = this.lastRules;
            rules = new ZoneOffsetTransition[copyOfRules.length];

            for (int i = 0; i < copyOfRules.length; ++i) {
                rules[i] = copyOfRules[i].toTransition(year);
            }

            if (year < 2100) {
                // putIfAbsent keeps the first array stored for a year; years from 2100 on are
                // rebuilt on every call.
                this.yearRulesCache.putIfAbsent(yearObj, rules);
            }

            return rules;
        }
    }

    private int getYear(long epochSecond, ZoneOffset offset) {
        // Shifts to local seconds, then whole days; e.g. epoch second 0 at +01:00 is local second
        // 3600, day 0, year 1970.
        long localSecond = epochSecond + (long) offset.getTotalSeconds();
        long localEpochDay = MathUtils.floorDiv(localSecond, 86400L);
        return LocalDate.ofEpochDay(localEpochDay).getYear();
    }

    private Object findOffsetInfo(LocalDateTime dt) {
        Object info = null;
        // Past the last local pair, recurring rules exist only when lastRules is non-empty; dt's
        // own year selects them.
        if (this.lastRules.length > 0 && dt.isAfter(this.transitionArray[this.transitionArray.length - 1])) {
            ZoneOffsetTransition[] yearRules = this.getYearRules(dt.getYear());
            int count = yearRules.length;

            for (int i = 0; i < count; ++i) {
                ZoneOffsetTransition rule = yearRules[i];
                info = this.chooseOffset(dt, rule);
                // Stops at the first rule whose window holds dt or that dt still precedes;
                // otherwise the last rule's offsetAfter stands.
                if (info instanceof ZoneOffsetTransition || info.equals(rule.getOffsetBefore())) {
                    break;
                }
            }

            return info;
        } else {
            int index = Arrays.binarySearch(this.transitionArray, dt);
            // -1 means dt precedes every entry, including an empty array for a fixed-offset zone,
            // so the first wall offset applies.
            if (index == -1) {
                return this.wallOffsets[0];
            } else {
                if (index < 0) {
                    // A miss becomes the index of the nearest entry below dt, e.g. a result of -4
                    // (insertion point 3) gives 2.
                    index = -index - 2;
                } else if (index < this.transitionArray.length - 1 && this.transitionArray[index].equals(this.transitionArray[index + 1])) {
                    ++index;
                }

                // An even index means dt lies inside pair index/2; an odd one means it lies past
                // that pair, so transition index/2's offsetAfter applies, e.g. index 3 gives
                // wallOffsets[2].
                if ((index & 1) == 0) {
                    LocalDateTime dtBefore = this.transitionArray[index];
                    LocalDateTime dtAfter = this.transitionArray[index + 1];
                    ZoneOffset offsetBefore = this.wallOffsets[index / 2];
                    ZoneOffset offsetAfter = this.wallOffsets[index / 2 + 1];
                    // Passes the entry that was getDateTimeBefore when the pair was built: the
                    // lower entry for a gap, the upper for an overlap.
                    return (Object) (offsetAfter.getTotalSeconds() > offsetBefore.getTotalSeconds() ? new ZoneOffsetTransition(dtBefore, offsetBefore, offsetAfter) : new ZoneOffsetTransition(dtAfter, offsetBefore, offsetAfter));
                } else {
                    return this.wallOffsets[index / 2 + 1];
                }
            }
        }
    }

    /**
     * Reads in writeTo's order: a standard count, its seconds and count+1 offsets; the same for
     * the wall table; then a one-byte rule count and the rules.
     */
    static StandardZoneRules read(DataInput in) throws IOException {
        int i = in.readInt();
        long[] standardTransitions = new long[i];

        int index;
        for (index = 0; index < i; ++index) {
            standardTransitions[index] = ZoneRulesSerial.readEpochSecond(in);
        }

        ZoneOffset[] zoneOffsetArray = new ZoneOffset[i + 1];

        for (int offsetIndex = 0; offsetIndex < zoneOffsetArray.length; ++offsetIndex) {
            zoneOffsetArray[offsetIndex] = ZoneRulesSerial.readOffset(in);
        }

        i = in.readInt();
        long[] wallTransitions = new long[i];

        for (index = 0; index < i; ++index) {
            wallTransitions[index] = ZoneRulesSerial.readEpochSecond(in);
        }

        ZoneOffset[] wallOffsets = new ZoneOffset[i + 1];

        for (index = 0; index < wallOffsets.length; ++index) {
            wallOffsets[index] = ZoneRulesSerial.readOffset(in);
        }

        int rulesSize = in.readByte();
        ZoneOffsetTransitionRule[] rules = new ZoneOffsetTransitionRule[rulesSize];

        for (index = 0; index < rulesSize; ++index) {
            rules[index] = ZoneOffsetTransitionRule.read(in);
        }

        return new StandardZoneRules(standardTransitions, zoneOffsetArray, wallTransitions, wallOffsets, rules);
    }

    private Object writeReplace() {
        // Type 1 tells ZoneRulesSerial to rebuild this object with read; its readResolve returns
        // the result.
        return new ZoneRulesSerial((byte) 1, this);
    }

    @Override
    public boolean isFixedOffset() {
        return this.wallTransitions.length == 0;
    }

    @Override
    public ZoneOffset getOffset(Instant instant) {
        long epochSecond = instant.getEpochSecond();
        // Past the last wall transition, the local year under the final wall offset picks the rule
        // set; the first transition still ahead gives its offsetBefore.
        if (this.lastRules.length > 0 && epochSecond > this.wallTransitions[this.wallTransitions.length - 1]) {
            int year = this.getYear(epochSecond, this.wallOffsets[this.wallOffsets.length - 1]);
            ZoneOffsetTransition[] transArray = this.getYearRules(year);
            ZoneOffsetTransition trans = null;

            for (int i = 0; i < transArray.length; ++i) {
                trans = transArray[i];
                if (epochSecond < trans.toEpochSecond()) {
                    return trans.getOffsetBefore();
                }
            }

            return trans.getOffsetAfter();
        } else {
            int index = Arrays.binarySearch(this.wallTransitions, epochSecond);
            if (index < 0) {
                // Turns a miss into the last transition at or before the instant, -1 if none. For
                // [100, 200] and second 150, the search returns -2, giving 0 and wallOffsets[1];
                // an exact hit on 200 already gives wallOffsets[2].
                index = -index - 2;
            }

            return this.wallOffsets[index + 1];
        }
    }

    @Override
    public ZoneOffsetTransition getTransition(LocalDateTime localDateTime) {
        Object info = this.findOffsetInfo(localDateTime);
        // Null when the local date-time has exactly one valid offset.
        return info instanceof ZoneOffsetTransition ? (ZoneOffsetTransition) info : null;
    }

    @Override
    public List<ZoneOffset> getValidOffsets(LocalDateTime localDateTime) {
        Object info = this.findOffsetInfo(localDateTime);
        return info instanceof ZoneOffsetTransition ? ((ZoneOffsetTransition) info).getValidOffsets() : Collections.singletonList((ZoneOffset) info);
    }

    @Override
    public boolean isValidOffset(LocalDateTime localDateTime, ZoneOffset offset) {
        return this.getValidOffsets(localDateTime).contains(offset);
    }

    public ZoneOffset getStandardOffset(Instant instant) {
        // Uses the same search as getOffset but has no recurring rules, so the final standard
        // offset holds after the last standard transition.
        long epochSecond = instant.getEpochSecond();
        int index = Arrays.binarySearch(this.standardTransitions, epochSecond);
        if (index < 0) {
            index = -index - 2;
        }

        return this.standardOffsets[index + 1];
    }

    @Override
    public boolean isDaylightSavings(Instant instant) {
        // True when the actual offset differs from the standard one, e.g. wall +02:00 against
        // standard +01:00.
        return !this.getStandardOffset(instant).equals(this.getOffset(instant));
    }

    @Override
    public boolean equals(Object otherRules) {
        if (this == otherRules) {
            return true;
        } else if (otherRules instanceof StandardZoneRules) {
            StandardZoneRules other = (StandardZoneRules) otherRules;
            return Arrays.equals(this.standardTransitions, other.standardTransitions) && Arrays.equals(this.standardOffsets, other.standardOffsets) && Arrays.equals(this.wallTransitions, other.wallTransitions) && Arrays.equals(this.wallOffsets, other.wallOffsets) && Arrays.equals(this.lastRules, other.lastRules);
        } else if (otherRules instanceof ZoneRules.FixedRules) {
            // Against fixed rules, only the absence of wall transitions and the offset at the
            // epoch are compared.
            return this.isFixedOffset() && this.getOffset(Instant.EPOCH).equals(((ZoneRules.FixedRules) otherRules).getOffset(Instant.EPOCH));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the same five arrays that equals compares.
        return Arrays.hashCode(this.standardTransitions) ^ Arrays.hashCode(this.standardOffsets) ^ Arrays.hashCode(this.wallTransitions) ^ Arrays.hashCode(this.wallOffsets) ^ Arrays.hashCode(this.lastRules);
    }

    @Override
    public String toString() {
        return "StandardZoneRules[currentStandardOffset=" + this.standardOffsets[this.standardOffsets.length - 1] + "]";
    }

    /**
     * Each second and offset uses ZoneRulesSerial's compact forms: e.g. +01:00 (3600 s) is the
     * single byte 4, while 1200 s needs byte 127 plus an int.
     */
    void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.standardTransitions.length);
        long[] transitions = this.standardTransitions;
        int length = transitions.length;

        int i;
        long trans;
        for (i = 0; i < length; ++i) {
            trans = transitions[i];
            ZoneRulesSerial.writeEpochSecond(trans, out);
        }

        ZoneOffset[] offsets = this.standardOffsets;
        length = offsets.length;

        for (i = 0; i < length; ++i) {
            ZoneOffset offset = offsets[i];
            ZoneRulesSerial.writeOffset(offset, out);
        }

        out.writeInt(this.wallTransitions.length);
        long[] wallTransitionArray = this.wallTransitions;
        length = wallTransitionArray.length;

        for (i = 0; i < length; ++i) {
            trans = wallTransitionArray[i];
            ZoneRulesSerial.writeEpochSecond(trans, out);
        }

        offsets = this.wallOffsets;
        length = offsets.length;

        for (i = 0; i < length; ++i) {
            ZoneOffset offset = offsets[i];
            ZoneRulesSerial.writeOffset(offset, out);
        }

        // The rule count goes out as one byte, which read takes back with readByte.
        out.writeByte(this.lastRules.length);
        ZoneOffsetTransitionRule[] rules = this.lastRules;
        length = rules.length;

        for (i = 0; i < length; ++i) {
            ZoneOffsetTransitionRule rule = rules[i];
            rule.writeTo(out);
        }

    }
}
