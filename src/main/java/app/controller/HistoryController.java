package app.controller;

/**
 * Controller slot that the history screen keeps for its playback history.
 */
public class HistoryController {
}
