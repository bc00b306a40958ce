package com.renrafen.vending.ui.fragment;

import androidx.fragment.app.Fragment;

import com.renrafen.vending.manager.analytics.AnalyticsManager;

/** A fragment that reports its screen name to analytics each time it is shown. */
public abstract class TrackedFragment extends Fragment {

    protected abstract String getScreenName();

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.getInstance(requireContext()).trackScreenView(requireActivity(), getScreenName());
    }
}
