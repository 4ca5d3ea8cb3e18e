package com.obvolix.lib.results;

/**
 * Helper to collect how many results were submitted successfully and how many submissions failed
 */
public class VoxResultSubmissionStatus {
    public int success, failed;

    public VoxResultSubmissionStatus(int success, int failed) {
        this.success = success;
        this.failed = failed;
    }

    /**
     * False only when both counts are zero, meaning nothing was pending.
     */
    public boolean hasResults() {
        return success > 0 || failed > 0;
    }

    @Override
    public String toString() {
        return String.format("Success: %d. Failed: %d", success, failed);
    }
}
