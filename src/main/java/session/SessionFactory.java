/*
 * Declares a single method that creates a Session from a SessionConfig.
 */
package session;

import config.SessionConfig;

public interface SessionFactory {
    Session createSession(SessionConfig config);
}
