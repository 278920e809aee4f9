package time.zone.serial;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.Month;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.temporal.TemporalAdjusters;

/**
 * A yearly transition, such as "the last Sunday of March at 01:00 UTC", that gives the transitions
 * of the years after the last tabulated one.
 */
final class ZoneOffsetTransitionRule {
    /** How the time of day of a rule is read: in UTC, in wall time, or in standard time. */
    enum TimeDefinition { UTC, WALL, STANDARD }

    private final Month month;
    /** Day of month; a negative value counts back from the end of the month (-1 = last day). */
    private final int dayOfMonth;
    /** When set, the transition moves to this weekday on or after (before, if dayOfMonth < 0). */
    private final DayOfWeek dayOfWeek;
    private final LocalTime time;
    private final int adjustDays;
    private final TimeDefinition timeDefinition;
    private final ZoneOffset standardOffset;
    private final ZoneOffset offsetBefore;
    private final ZoneOffset offsetAfter;

    private ZoneOffsetTransitionRule(Month month, int dayOfMonth, DayOfWeek dayOfWeek, LocalTime time, int adjustDays,
                                     TimeDefinition timeDefinition, ZoneOffset standardOffset,
                                     ZoneOffset offsetBefore, ZoneOffset offsetAfter) {
        this.month = month;
        this.dayOfMonth = dayOfMonth;
        this.dayOfWeek = dayOfWeek;
        this.time = time;
        this.adjustDays = adjustDays;
        this.timeDefinition = timeDefinition;
        this.standardOffset = standardOffset;
        this.offsetBefore = offsetBefore;
        this.offsetAfter = offsetAfter;
    }

    ZoneOffsetTransition toTransition(int year) {
        LocalDate date;
        if (dayOfMonth < 0) {
            date = LocalDate.of(year, month, month.length(LocalDate.of(year, 1, 1).isLeapYear()) + 1 + dayOfMonth);
            if (dayOfWeek != null) {
                date = date.with(TemporalAdjusters.previousOrSame(dayOfWeek));
            }
        } else {
            date = LocalDate.of(year, month, dayOfMonth);
            if (dayOfWeek != null) {
                date = date.with(TemporalAdjusters.nextOrSame(dayOfWeek));
            }
        }
        LocalDateTime local = LocalDateTime.of(date.plusDays(adjustDays), time);
        // The wall time of the transition, read under the offset before it.
        switch (timeDefinition) {
            case UTC:
                local = local.plusSeconds(offsetBefore.getTotalSeconds());
                break;
            case STANDARD:
                local = local.plusSeconds(offsetBefore.getTotalSeconds() - standardOffset.getTotalSeconds());
                break;
            default:
                break;
        }
        return new ZoneOffsetTransition(local, offsetBefore, offsetAfter);
    }

    /**
     * One int packs month (4 bits), day of month + 32 (6), weekday (3), hour or 31 (5), time
     * definition (2), standard offset in quarter hours + 128 or 255 (8), and the offsets before and
     * after as 0, 1 or 2 half hours above standard, or 3 (2 bits each). Each escape value is followed
     * by an int with the exact seconds.
     */
    static ZoneOffsetTransitionRule read(DataInput in) throws IOException {
        int data = in.readInt();
        Month month = Month.of(data >>> 28);
        int dom = ((data & (63 << 22)) >>> 22) - 32;
        int dowByte = (data & (7 << 19)) >>> 19;
        DayOfWeek dow = dowByte == 0 ? null : DayOfWeek.of(dowByte);
        int timeByte = (data & (31 << 14)) >>> 14;
        TimeDefinition defn = TimeDefinition.values()[(data & (3 << 12)) >>> 12];
        int stdByte = (data & (255 << 4)) >>> 4;
        int beforeByte = (data & (3 << 2)) >>> 2;
        int afterByte = data & 3;
        int timeOfDaySecs = timeByte == 31 ? in.readInt() : timeByte * 3600;
        ZoneOffset std = stdByte == 255 ? ZoneOffset.ofTotalSeconds(in.readInt()) : ZoneOffset.ofTotalSeconds((stdByte - 128) * 900);
        ZoneOffset before = beforeByte == 3 ? ZoneOffset.ofTotalSeconds(in.readInt()) : ZoneOffset.ofTotalSeconds(std.getTotalSeconds() + beforeByte * 1800);
        ZoneOffset after = afterByte == 3 ? ZoneOffset.ofTotalSeconds(in.readInt()) : ZoneOffset.ofTotalSeconds(std.getTotalSeconds() + afterByte * 1800);
        LocalTime time = LocalTime.ofSecondOfDay(Math.floorMod(timeOfDaySecs, 86400));
        int adjustDays = Math.floorDiv(timeOfDaySecs, 86400);
        return new ZoneOffsetTransitionRule(month, dom, dow, time, adjustDays, defn, std, before, after);
    }

    void writeTo(DataOutput out) throws IOException {
        int timeSecs = time.toSecondOfDay() + adjustDays * 86400;
        int stdOffset = standardOffset.getTotalSeconds();
        int beforeDiff = offsetBefore.getTotalSeconds() - stdOffset;
        int afterDiff = offsetAfter.getTotalSeconds() - stdOffset;
        int timeByte = timeSecs % 3600 == 0 && timeSecs >= 0 && timeSecs <= 86400 ? timeSecs / 3600 : 31;
        int stdOffsetByte = stdOffset % 900 == 0 ? stdOffset / 900 + 128 : 255;
        int beforeByte = beforeDiff == 0 || beforeDiff == 1800 || beforeDiff == 3600 ? beforeDiff / 1800 : 3;
        int afterByte = afterDiff == 0 || afterDiff == 1800 || afterDiff == 3600 ? afterDiff / 1800 : 3;
        int dowByte = dayOfWeek == null ? 0 : dayOfWeek.getValue();
        out.writeInt((month.getValue() << 28) + ((dayOfMonth + 32) << 22) + (dowByte << 19) + (timeByte << 14)
                + (timeDefinition.ordinal() << 12) + (stdOffsetByte << 4) + (beforeByte << 2) + afterByte);
        if (timeByte == 31) {
            out.writeInt(timeSecs);
        }
        if (stdOffsetByte == 255) {
            out.writeInt(stdOffset);
        }
        if (beforeByte == 3) {
            out.writeInt(offsetBefore.getTotalSeconds());
        }
        if (afterByte == 3) {
            out.writeInt(offsetAfter.getTotalSeconds());
        }
    }
}
