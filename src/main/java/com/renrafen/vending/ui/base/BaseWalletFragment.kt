package com.renrafen.vending.ui.base

import com.renrafen.vending.ui.fragment.BaseFragment

/** Base of the screens that act for the user's current wallet. */
abstract class BaseWalletFragment : BaseFragment()
