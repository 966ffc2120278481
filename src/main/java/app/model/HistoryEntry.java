package app.model;

/**
 * One entry of a device's playback history as the history screen keeps it in its list of entries.
 */
public class HistoryEntry {
}
