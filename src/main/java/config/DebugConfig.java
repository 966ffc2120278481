package config;

/**
 * Build switches for logging; DebugLog is silent unless DEBUG_ENABLED is on.
 */
public class DebugConfig {
    public static final boolean DEBUG_ENABLED = false;
}
