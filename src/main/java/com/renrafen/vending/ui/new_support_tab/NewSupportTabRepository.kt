package com.renrafen.vending.ui.new_support_tab

import javax.inject.Inject

/** The support tab's data source. */
class NewSupportTabRepository @Inject constructor()
