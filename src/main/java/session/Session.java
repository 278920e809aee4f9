package session;

/**
 * What a SessionFactory builds. Nothing in the app asks a session for anything yet.
 */
public interface Session {
}
