/*
 * Dagger factory that builds OnlineRechargeReportViewModel from three providers for the reports
 * repository, the recharge utilities and the reports model. create only stores the providers and
 * resolves nothing. Each get() then asks every provider for a value and passes the three values,
 * in constructor order, through newInstance.
 */
package com.renrafen.vending.ui.automatic_reports.online_recharge;

import com.renrafen.vending.ui.automatic_reports.AutomaticReportsRepository;
import com.renrafen.vending.ui.automatic_reports.OnlineRechargeUtils;
import com.renrafen.vending.ui.automatic_reports.ecommerce.ReportsModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnlineRechargeReportViewModel_Factory implements Factory<OnlineRechargeReportViewModel> {
  private final Provider<AutomaticReportsRepository> repositoryProvider;

  private final Provider<OnlineRechargeUtils> onlineRechargeUtilsProvider;

  private final Provider<ReportsModel> reportUtilsProvider;

  public OnlineRechargeReportViewModel_Factory(
      Provider<AutomaticReportsRepository> repositoryProvider,
      Provider<OnlineRechargeUtils> onlineRechargeUtilsProvider,
      Provider<ReportsModel> reportUtilsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.onlineRechargeUtilsProvider = onlineRechargeUtilsProvider;
    this.reportUtilsProvider = reportUtilsProvider;
  }

  @Override
  public OnlineRechargeReportViewModel get() {
    // get() is called on all three providers on every call, so whether view models share a
    // repository or utilities depends on how each provider is scoped.
    return newInstance(repositoryProvider.get(), onlineRechargeUtilsProvider.get(), reportUtilsProvider.get());
  }

  /**
   * Providers are only stored here and not called yet, so dependencies are resolved lazily at the
   * first get().
   */
  public static OnlineRechargeReportViewModel_Factory create(
      Provider<AutomaticReportsRepository> repositoryProvider,
      Provider<OnlineRechargeUtils> onlineRechargeUtilsProvider,
      Provider<ReportsModel> reportUtilsProvider) {
    return new OnlineRechargeReportViewModel_Factory(repositoryProvider, onlineRechargeUtilsProvider, reportUtilsProvider);
  }

  /**
   * This lets callers that already hold the three instances build the view model without
   * providers. The argument order must match the view model's constructor.
   */
  public static OnlineRechargeReportViewModel newInstance(
      AutomaticReportsRepository repository, OnlineRechargeUtils onlineRechargeUtils,
      ReportsModel reportUtils) {
    return new OnlineRechargeReportViewModel(repository, onlineRechargeUtils, reportUtils);
  }
}
