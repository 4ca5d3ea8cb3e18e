/*
 * Once the hosting activity exists, the fragment builds its own object graph by extending the
 * activity's graph with the modules from getModules, then injects itself into it.
 */
package com.obvolix.lib.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obvolix.lib.activity.BaseVoxActivity;

import dagger.ObjectGraph;

import java.util.Arrays;
import java.util.List;

public class ObvoLixBaseFragment extends Fragment {

  private ObjectGraph fragmentGraph;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    BaseVoxActivity activity = (BaseVoxActivity) getActivity();
    // The cast requires the host to be a BaseVoxActivity. Because the graph comes from the
    // activity, injected fields are set only after onActivityCreated and are not yet available in
    // onCreate.
    fragmentGraph = activity.getActivityGraph().plus(getModules().toArray());
    fragmentGraph.inject(this);
  }

  protected List<Object> getModules() {
    return Arrays.<Object>asList(
        new FragmentModule(this)
    );
  }
}
