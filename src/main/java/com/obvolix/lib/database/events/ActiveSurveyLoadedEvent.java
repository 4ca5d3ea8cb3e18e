/*
 * Wraps an array of active surveys; getActiveSurveys returns the same array reference the
 * constructor received, with no copy.
 */
package com.obvolix.lib.database.events;

import com.obvolix.lib.database.SurveyModel;

public class ActiveSurveyLoadedEvent {
  private SurveyModel[] surveyModelList;

  public ActiveSurveyLoadedEvent(SurveyModel[] surveyModelList) {
    this.surveyModelList = surveyModelList;
  }

  public SurveyModel[] getActiveSurveys() {
    return surveyModelList;
  }
}
