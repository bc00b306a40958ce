/*
 * Builds SelectReportViewModel instances for Dagger. get() asks the two providers for an
 * AutomaticReportsRepository and a ReportsModel on every call and passes them through newInstance
 * to the constructor. create() only wraps the providers, so nothing is resolved until get() runs;
 * newInstance also accepts ready objects directly.
 */
package com.renrafen.vending.ui.fragment;

import com.renrafen.vending.ui.automatic_reports.AutomaticReportsRepository;
import com.renrafen.vending.ui.automatic_reports.ecommerce.ReportsModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SelectReportViewModel_Factory implements Factory<SelectReportViewModel> {
  private final Provider<AutomaticReportsRepository> repositoryProvider;

  private final Provider<ReportsModel> utilProvider;

  public SelectReportViewModel_Factory(Provider<AutomaticReportsRepository> repositoryProvider,
      Provider<ReportsModel> utilProvider) {
    this.repositoryProvider = repositoryProvider;
    this.utilProvider = utilProvider;
  }

  @Override
  public SelectReportViewModel get() {
    return newInstance(repositoryProvider.get(), utilProvider.get());
  }

  public static SelectReportViewModel_Factory create(
      Provider<AutomaticReportsRepository> repositoryProvider,
      Provider<ReportsModel> utilProvider) {
    return new SelectReportViewModel_Factory(repositoryProvider, utilProvider);
  }

  public static SelectReportViewModel newInstance(AutomaticReportsRepository repository,
      ReportsModel util) {
    return new SelectReportViewModel(repository, util);
  }
}
