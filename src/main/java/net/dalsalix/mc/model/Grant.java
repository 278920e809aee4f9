/*
 * A grant read from JSON whose equality uses the id, validFrom and the bound lock's physical id.
 */
package net.dalsalix.mc.model;

import java.util.Date;
import java.util.Objects;

/**
 * A user's grant for a lock (JSON): the bound lock and when it becomes valid.
 */
public class Grant {

    private String id;
    private Lock boundLock;
    private Date validFrom;

    public Lock getBoundLock() {
        return boundLock;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Grant)) return false;
        Grant grant = (Grant) o;
        // A null boundLock compares as a null physical id, so two grants without a lock match on
        // id and validFrom alone.
        return Objects.equals(id, grant.id) && Objects.equals(validFrom, grant.validFrom)
                && Objects.equals(boundLock == null ? null : boundLock.getPhysicalLockId(),
                grant.boundLock == null ? null : grant.boundLock.getPhysicalLockId());
    }

    @Override
    public int hashCode() {
        // Leaving the lock out keeps this consistent with equals, because equal grants always
        // share id and validFrom.
        return Objects.hash(id, validFrom);
    }
}
