/*
 * Turns two injected providers into SalePointPrivacyPolicyViewModel objects. create wraps the
 * providers in a new factory, get() passes what they return to newInstance, and newInstance calls
 * the view model's constructor; callers can also call newInstance directly with their own
 * repository and flow state. The factory keeps no view model, so each get() yields a new one.
 */
package com.renrafen.vending.ui.onboarding.sale_point_privacy_policy;

import com.renrafen.vending.repository.QrCodeRepository;
import com.renrafen.vending.ui.onboarding.sale_point_privacy_policy.model.PrivacyPolicyFlowInformation;

import dagger.internal.Factory;

import javax.inject.Provider;

/** Builds SalePointPrivacyPolicyViewModel from two providers, asked again on every get(). */
public final class SalePointPrivacyPolicyViewModel_Factory implements Factory<SalePointPrivacyPolicyViewModel> {
  private final Provider<QrCodeRepository> qrCodeRepositoryProvider;

  private final Provider<PrivacyPolicyFlowInformation> privacyPolicyFlowInformationProvider;

  public SalePointPrivacyPolicyViewModel_Factory(Provider<QrCodeRepository> qrCodeRepositoryProvider,
      Provider<PrivacyPolicyFlowInformation> privacyPolicyFlowInformationProvider) {
    this.qrCodeRepositoryProvider = qrCodeRepositoryProvider;
    this.privacyPolicyFlowInformationProvider = privacyPolicyFlowInformationProvider;
  }

  @Override
  public SalePointPrivacyPolicyViewModel get() {
    return newInstance(qrCodeRepositoryProvider.get(), privacyPolicyFlowInformationProvider.get());
  }

  public static SalePointPrivacyPolicyViewModel_Factory create(
      Provider<QrCodeRepository> qrCodeRepositoryProvider,
      Provider<PrivacyPolicyFlowInformation> privacyPolicyFlowInformationProvider) {
    return new SalePointPrivacyPolicyViewModel_Factory(qrCodeRepositoryProvider, privacyPolicyFlowInformationProvider);
  }

  public static SalePointPrivacyPolicyViewModel newInstance(QrCodeRepository qrCodeRepository,
      PrivacyPolicyFlowInformation privacyPolicyFlowInformation) {
    return new SalePointPrivacyPolicyViewModel(qrCodeRepository, privacyPolicyFlowInformation);
  }
}
