package com.renrafen.vending.ui.main_page.support

import androidx.lifecycle.ViewModel
import com.renrafen.vending.ui.automatic_reports.ecommerce.ReportsModel
import com.renrafen.vending.ui.new_support_tab.NewSupportTabRepository
import javax.inject.Inject

/** The support tab's state: its repository and the report services loaded for it. */
class SupportViewModel @Inject constructor(val repository: NewSupportTabRepository, val reportsModel: ReportsModel) : ViewModel()
