package com.renrafen.vending.ui.fragment

import androidx.fragment.app.Fragment

/** Base of the report forms opened over a report list. */
abstract class BaseToolbarFragment : Fragment()
