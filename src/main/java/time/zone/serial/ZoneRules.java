package time.zone.serial;

import java.util.Collections;
import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;

/**
 * The offset rules of one time zone: which offset from UTC applies at an instant or to a local
 * date-time.
 */
public abstract class ZoneRules {

    ZoneRules() {
    }

    public abstract boolean isFixedOffset();

    public abstract ZoneOffset getOffset(Instant instant);

    /**
     * The transition whose gap or overlap holds localDateTime, or null when it has one valid offset.
     */
    public abstract ZoneOffsetTransition getTransition(LocalDateTime localDateTime);

    public abstract List<ZoneOffset> getValidOffsets(LocalDateTime localDateTime);

    public abstract boolean isValidOffset(LocalDateTime localDateTime, ZoneOffset offset);

    public abstract boolean isDaylightSavings(Instant instant);

    /**
     * Rules of a zone that keeps one offset for ever.
     */
    static final class FixedRules extends ZoneRules {
        private final ZoneOffset offset;

        FixedRules(ZoneOffset offset) {
            this.offset = offset;
        }

        @Override
        public boolean isFixedOffset() {
            return true;
        }

        @Override
        public ZoneOffset getOffset(Instant instant) {
            return offset;
        }

        @Override
        public ZoneOffsetTransition getTransition(LocalDateTime localDateTime) {
            return null;
        }

        @Override
        public List<ZoneOffset> getValidOffsets(LocalDateTime localDateTime) {
            return Collections.singletonList(offset);
        }

        @Override
        public boolean isValidOffset(LocalDateTime localDateTime, ZoneOffset offset) {
            return this.offset.equals(offset);
        }

        @Override
        public boolean isDaylightSavings(Instant instant) {
            return false;
        }
    }
}
