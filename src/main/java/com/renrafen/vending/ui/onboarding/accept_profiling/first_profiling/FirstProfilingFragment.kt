package com.renrafen.vending.ui.onboarding.accept_profiling.first_profiling

import androidx.fragment.app.Fragment

/** Onboarding step where the user gives the profiling consents. */
class FirstProfilingFragment : Fragment()
