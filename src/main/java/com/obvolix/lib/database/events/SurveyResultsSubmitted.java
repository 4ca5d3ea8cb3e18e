/*
 * Carries no data; its type alone is the whole signal.
 */
package com.obvolix.lib.database.events;

public class SurveyResultsSubmitted {
}
