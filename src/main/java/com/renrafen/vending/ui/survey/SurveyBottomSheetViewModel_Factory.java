/*
 * A Dagger factory. It keeps three providers and resolves none of them until get(), which passes
 * their values to newInstance. create() is the static way to build the factory. newInstance builds
 * the view model directly from dependencies the caller already holds.
 */
package com.renrafen.vending.ui.survey;

import com.renrafen.vending.util.network.RequestHelper;
import com.renrafen.vending.util.network.api.SmartVendingApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/** Builds SurveyBottomSheetViewModel from three providers, asked again on every get(). */
public final class SurveyBottomSheetViewModel_Factory implements Factory<SurveyBottomSheetViewModel> {
  /**
   * Held unresolved, so the factory can exist before its dependencies do.
   */
  private final Provider<SurveyUtil> utilProvider;

  private final Provider<SmartVendingApi> apiProvider;

  private final Provider<RequestHelper> requestHelperProvider;

  public SurveyBottomSheetViewModel_Factory(Provider<SurveyUtil> utilProvider, Provider<SmartVendingApi> apiProvider,
      Provider<RequestHelper> requestHelperProvider) {
    this.utilProvider = utilProvider;
    this.apiProvider = apiProvider;
    this.requestHelperProvider = requestHelperProvider;
  }

  @Override
  public SurveyBottomSheetViewModel get() {
    // Whether each call gets a new SurveyUtil or a shared one depends on how its provider is
    // scoped.
    return newInstance(utilProvider.get(), apiProvider.get(), requestHelperProvider.get());
  }

  public static SurveyBottomSheetViewModel_Factory create(Provider<SurveyUtil> utilProvider,
      Provider<SmartVendingApi> apiProvider, Provider<RequestHelper> requestHelperProvider) {
    return new SurveyBottomSheetViewModel_Factory(utilProvider, apiProvider, requestHelperProvider);
  }

  public static SurveyBottomSheetViewModel newInstance(SurveyUtil util, SmartVendingApi api, RequestHelper requestHelper) {
    return new SurveyBottomSheetViewModel(util, api, requestHelper);
  }
}
