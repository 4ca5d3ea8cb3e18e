/*
 * Loads every survey through the injected VoxDatabase and announces the resulting array by posting
 * an ActiveSurveyLoadedEvent on the inherited bus.
 */
package com.obvolix.lib.database;

import android.os.Bundle;

import com.obvolix.lib.database.events.ActiveSurveyLoadedEvent;
import com.obvolix.lib.util.VoxAsyncService;

import javax.inject.Inject;

public class ObvoLixDBService extends VoxAsyncService {

    private static final String TAG = ObvoLixDBService.class.getCanonicalName();
    @Inject VoxDatabase m_voxDB;

    public void loadSurveys(Bundle params)
    {
        SurveyModel[] surveys = m_voxDB.loadSurveys();
        bus.post(new ActiveSurveyLoadedEvent(surveys));
    }
}
