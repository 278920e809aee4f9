package config;

/**
 * The settings a SessionFactory builds a Session from. Nothing in the app sets any yet.
 */
public class SessionConfig {
}
