package net.solmedex;

import net.solmedex.sdk.api.Channel;

/**
 * Extends a {@link Channel} with an attachment of any type.
 */
public interface AttachedChannel extends Channel {

    /**
     * The attachment is untyped, so callers cast it to the type they stored.
     */
    Object getAttachment();

    void setAttachment(Object value);

}
