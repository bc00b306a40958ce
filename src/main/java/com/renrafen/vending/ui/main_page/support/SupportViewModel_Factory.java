/*
 * Builds SupportViewModel instances for the dependency graph: get() takes one repository and one
 * reports model from the stored providers and passes them to newInstance, which calls the
 * constructor directly. create() wraps the two providers, and newInstance can also be called with
 * objects the caller already holds, skipping the providers.
 */
package com.renrafen.vending.ui.main_page.support;

import com.renrafen.vending.ui.automatic_reports.ecommerce.ReportsModel;
import com.renrafen.vending.ui.new_support_tab.NewSupportTabRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class SupportViewModel_Factory implements Factory<SupportViewModel> {
  private final Provider<NewSupportTabRepository> repositoryProvider;

  private final Provider<ReportsModel> reportUtilProvider;

  public SupportViewModel_Factory(Provider<NewSupportTabRepository> repositoryProvider,
      Provider<ReportsModel> reportUtilProvider) {
    this.repositoryProvider = repositoryProvider;
    this.reportUtilProvider = reportUtilProvider;
  }

  @Override
  public SupportViewModel get() {
    // Both providers are asked again on each call, so whether two view models share a dependency
    // depends on how those providers are scoped.
    return newInstance(repositoryProvider.get(), reportUtilProvider.get());
  }

  public static SupportViewModel_Factory create(
      Provider<NewSupportTabRepository> repositoryProvider,
      Provider<ReportsModel> reportUtilProvider) {
    return new SupportViewModel_Factory(repositoryProvider, reportUtilProvider);
  }

  public static SupportViewModel newInstance(NewSupportTabRepository repository,
      ReportsModel reportUtil) {
    return new SupportViewModel(repository, reportUtil);
  }
}
