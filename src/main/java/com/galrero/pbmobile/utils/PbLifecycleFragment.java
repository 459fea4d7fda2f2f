/*
 * A view-less fragment that forwards its host activity's onResume and onStop to a single
 * PbInterfaceActivityLifeChanged listener. Nothing is forwarded while no listener is set.
 */
package com.galrero.pbmobile.utils;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public class PbLifecycleFragment extends Fragment {

    private View contentView;
    private PbInterfaceActivityLifeChanged activityLifeChangedListener;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (activityLifeChangedListener != null) {
            activityLifeChangedListener.onActivityStop(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activityLifeChangedListener != null) {
            activityLifeChangedListener.onActivityResume(getActivity());
        }
    }

    /**
     * Replaces any earlier listener. Lifecycle events that fire before this call are not
     * forwarded.
     */
    public void setActivityLifeChangedListener(PbInterfaceActivityLifeChanged activityLifeChangedListener) {
        this.activityLifeChangedListener = activityLifeChangedListener;
    }
}
