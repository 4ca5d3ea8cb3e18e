/*
 * Holds no instance state; only a static tag string exists.
 */
package com.obvolix.lib.database.events;

public class SurveyResetEvent {
  private static final String TAG = SurveyResetEvent.class.getCanonicalName();

}
