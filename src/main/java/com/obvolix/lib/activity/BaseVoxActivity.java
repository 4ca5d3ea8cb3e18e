package com.obvolix.lib.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obvolix.lib.VoxLib;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an activity graph, the application graph plus getModules, that its fragments extend.
 */
public class BaseVoxActivity extends FragmentActivity {

  private ObjectGraph activityGraph;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activityGraph = VoxLib.getApplicationGraph().plus(getModules().toArray());
  }

  /**
   * Subclasses can override this to add modules to the activity graph.
   */
  protected List<Object> getModules() {
    return new ArrayList<Object>();
  }

  public ObjectGraph getActivityGraph() {
    return activityGraph;
  }
}
