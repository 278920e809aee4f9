/*
 * Signals that onTouch was refused and carries the set of requirements still unmet, both in the
 * message text and for the caller to inspect.
 */
package net.solmedex.sdk.api.exceptions;

import java.util.Set;

import net.solmedex.sdk.api.ontouch.OnTouchRequirements;

/**
 * onTouch cannot start while these requirements are missing.
 */
public class MissingOnTouchRequirementException extends Exception {
    private final Set<OnTouchRequirements> missingRequirements;

    public MissingOnTouchRequirementException(Set<OnTouchRequirements> missingRequirements) {
        super("missing onTouch requirements: " + missingRequirements);
        // Stored as given, so the getter hands back the caller's own set.
        this.missingRequirements = missingRequirements;
    }

    public Set<OnTouchRequirements> getMissingRequirements() {
        return missingRequirements;
    }
}
