/*
 * Supplies PagoPaPaymentIncompleteNotificationDetailViewModel objects through Dagger's Factory
 * contract. The three providers stored at construction are resolved only when get() runs, in the
 * order repository, notification utils, payment model. The results go to newInstance, which
 * forwards them unchanged to the view model constructor. create() is the static entry point that
 * builds the factory from the providers.
 */
package com.renrafen.vending.ui.notificationDetail.pago_pa_incomplete_payment_notification_detail;

import com.renrafen.vending.repository.NotificationDetailRepository;
import com.renrafen.vending.ui.notificationDetail.nfc_bind_notification_detail.NotificationDetailUtils;
import com.renrafen.vending.ui.pagopa_payment.models.PagoPaPaymentModel;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class PagoPaPaymentIncompleteNotificationDetailViewModel_Factory implements Factory<PagoPaPaymentIncompleteNotificationDetailViewModel> {
  private final Provider<NotificationDetailRepository> repositoryProvider;

  private final Provider<NotificationDetailUtils> notificationUtilsProvider;

  private final Provider<PagoPaPaymentModel> pagoPaModelProvider;

  public PagoPaPaymentIncompleteNotificationDetailViewModel_Factory(
      Provider<NotificationDetailRepository> repositoryProvider,
      Provider<NotificationDetailUtils> notificationUtilsProvider,
      Provider<PagoPaPaymentModel> pagoPaModelProvider) {
    this.repositoryProvider = repositoryProvider;
    this.notificationUtilsProvider = notificationUtilsProvider;
    this.pagoPaModelProvider = pagoPaModelProvider;
  }

  @Override
  public PagoPaPaymentIncompleteNotificationDetailViewModel get() {
    // Providers are read here rather than in the constructor, so the factory can exist before its
    // dependencies are built. Each get() may receive fresh or shared instances, depending on how
    // each provider is scoped.
    return newInstance(repositoryProvider.get(), notificationUtilsProvider.get(), pagoPaModelProvider.get());
  }

  public static PagoPaPaymentIncompleteNotificationDetailViewModel_Factory create(
      Provider<NotificationDetailRepository> repositoryProvider,
      Provider<NotificationDetailUtils> notificationUtilsProvider,
      Provider<PagoPaPaymentModel> pagoPaModelProvider) {
    return new PagoPaPaymentIncompleteNotificationDetailViewModel_Factory(repositoryProvider, notificationUtilsProvider, pagoPaModelProvider);
  }

  public static PagoPaPaymentIncompleteNotificationDetailViewModel newInstance(
      NotificationDetailRepository repository, NotificationDetailUtils notificationUtils,
      PagoPaPaymentModel pagoPaModel) {
    return new PagoPaPaymentIncompleteNotificationDetailViewModel(repository, notificationUtils, pagoPaModel);
  }
}
