/*
 * Asks the user to confirm an ecommerce purchase of a given price, order code and currency in a
 * full-width bottom dialog, then sends the request and plays loading and success animations.
 * Tapping finish checks connectivity, validates the price with UserDAO.checkEcommercePurchase,
 * starts the request through HttpManager and keeps its request id. While resumed, the dialog is
 * registered on the event bus, so onHttpSuccessResponseReceived can match that id, switch to the
 * success animation and record the transaction. When that animation ends, the listener receives
 * FINISH, and mDisableButton blocks cancelling while either animation plays.
 */
package com.renrafen.vending.ui.widget.dialogs;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renrafen.vending.R;
import com.renrafen.vending.manager.eventbus.BusManager;
import com.renrafen.vending.manager.network.http.HttpManager;
import com.renrafen.vending.manager.network.http.messages.VolleyRequestFailed;
import com.renrafen.vending.manager.network.http.messages.VolleyRequestSuccess;
import com.renrafen.vending.model.dto.EcommerceOrderResponse;
import com.renrafen.vending.persistence.dao.UserDAO;
import com.renrafen.vending.ui.utils.Alert;
import com.renrafen.vending.util.OSUtils;
import com.renrafen.vending.util.exceptions.NegativeTransactionException;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;

/**
 * Diálogo de confirmación de compra en Idea Shopping
 *
 */
public class ConfirmPurchaseMatipayShoppingDialog extends AppDialog<ConfirmPurchaseMatipayShoppingDialog.OnPurchaseButtonClickedListener> {

    /**
     * FINISH is the only value, and it is passed to the listener when the success animation ends.
     */
    public enum DismissAction {
        FINISH
    }

    /**
     * interface a implementar por quien llama al diálogo de confirmación de compra
     */
    public interface OnPurchaseButtonClickedListener {
        /**
         * Called with FINISH from the success animation's end callback, not directly from a button
         * click.
         */
        void onPurchaseButtonClicked(ConfirmPurchaseMatipayShoppingDialog dialog, DismissAction dismissAction);
        /**
         * Called when the cancel area is tapped, and also when the purchase check throws
         * NegativeTransactionException, before the error dialog appears.
         */
        void onCancelButtonClicked(ConfirmPurchaseMatipayShoppingDialog dialog);
    }

    // Etiquetas para los errores de cn a internet o negative trans
    private static final String NO_INTERNET_CONNECTION_TAG = "NO_INTERNET_CONNECTION_TAG";
    private static final String NEGATIVE_TRANS_ERROR_TAG = "NEGATIVE_TRANS_ERROR_TAG";
    public static final String TAG = "ConfirmPurchaseMatipayShoppingDialog";

    // Listener para recibir los clicks de la interfaz
    private OnPurchaseButtonClickedListener mOnPurchaseButtonClickedListener;

    // Guarda el mensaje a mostrar en el dialog
    private String message;

    // Guarda el precio del pedido ecommerce
    private BigDecimal mEcommercePrice;

    // Guarda el código de pedido
    private String mEcommerceCode;

    // Guarda la moneda del pedido
    private String mEcommerceCurrency;

    // Guarda el id de la petición de creación de la orden Idea Shopping
    private int mMatipayShoppingPurchaseId;

    /**
     * True while either animation is playing. onCancel reads it to ignore back presses and outside
     * taps during loading or success playback.
     */
    private boolean mDisableButton;

    private TextView mTitle;

    private RelativeLayout mInteractiveCancelButton;

    // Guarda el textview que contiene el mensaje del dialog
    private TextView mMessage;

    private LottieAnimationView mLoadingAnim;
    private LottieAnimationView mPaymentSuccessAnim;



    /**
     * The listener and order data are kept only in fields of this instance, not in a fragment
     * arguments bundle. setCancelable(true) lets back presses and outside taps reach onCancel.
     */
    public static ConfirmPurchaseMatipayShoppingDialog newInstance(OnPurchaseButtonClickedListener onPurchaseButtonClickedListener, String message,
                                                 BigDecimal ecommercePrice, String ecommerceCode, String ecommerceCurrency) {
        ConfirmPurchaseMatipayShoppingDialog dialog = new ConfirmPurchaseMatipayShoppingDialog();
        dialog.mOnPurchaseButtonClickedListener = onPurchaseButtonClickedListener;
        dialog.message = message;
        dialog.mEcommercePrice = ecommercePrice;
        dialog.mEcommerceCode = ecommerceCode;
        dialog.mEcommerceCurrency = ecommerceCurrency;
        dialog.setCancelable(true);

        return dialog;
    }

    /**
     * Commits with commitAllowingStateLoss, so showing the dialog does not throw when the host's
     * state has already been saved.
     */
    @Override public void show(FragmentManager manager, String tag) {
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means bus responses posted while
        // the dialog is paused are not delivered to the subscriber methods below.
        BusManager.getInstance().register(this);
    }

    @Override public void onPause() {
        super.onPause();
        BusManager.getInstance().unregister(this);
    }

    /**
     * Crea el diálogo y setea los widgets y el click listener de la UI
     */
    @Override @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater li = getActivity().getLayoutInflater();
        View content = li.inflate(R.layout.confirm_purchase_idea_shopping_dialog, null);

        mMessage = content.findViewById(R.id.message);
        mMessage.setText(message);

        mTitle = content.findViewById(R.id.textIdeaShoppingTitle);

        mInteractiveCancelButton = content.findViewById(R.id.interactiveCancelButton);
        // The cancel area only notifies the listener, and closing the dialog is left to the
        // listener.
        mInteractiveCancelButton.setOnClickListener(v -> {
            if (mOnPurchaseButtonClickedListener != null) {
                mOnPurchaseButtonClickedListener.onCancelButtonClicked(ConfirmPurchaseMatipayShoppingDialog.this);
            }
        });

        mLoadingAnim = content.findViewById(R.id.loading);
        mPaymentSuccessAnim = content.findViewById(R.id.animation_view);

        Dialog dialog = new Dialog(getActivity(), R.style.IdeaShoppingMaterialDialogSheet);

        // ColorStateList uses the first state set that matches the view: enabled gives
        // colorPrimary and disabled gives colorPrimaryDark45.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_pressed}
        };
        int[] colors = new int[]{
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark45),
                getResources().getColor(R.color.colorPrimaryDark)

        };

        FloatingActionButton finishFab = content.findViewById(R.id.action_finish);
        finishFab.setBackgroundTintList(new ColorStateList(states, colors));
        finishFab.setOnClickListener(v -> {
            // Without a connection, no request is sent and a full-screen alert with a close button
            // is shown instead.
            if (OSUtils.hasInternetConnection(getContext())) {
                try {
                    // Throws NegativeTransactionException before any request is made, so a
                    // rejected price never reaches HttpManager.
                    UserDAO.checkEcommercePurchase(mEcommercePrice);
                    // The returned request id is what onHttpSuccessResponseReceived later compares
                    // against, because the response itself arrives through the event bus.
                    mMatipayShoppingPurchaseId = HttpManager.getInstance().doRequest().doEcommercePurchase(mEcommercePrice, mEcommerceCode, mEcommerceCurrency);
                    // The loading UI starts right after the request is queued, before any response
                    // arrives.
                    loadingPurchaseProcess();
                } catch (NegativeTransactionException e) {
                    if (mOnPurchaseButtonClickedListener != null) {
                        mOnPurchaseButtonClickedListener.onCancelButtonClicked(ConfirmPurchaseMatipayShoppingDialog.this);
                    }
                    ErrorDialog.newInstance(R.string.negative_trans_message)
                            .show(getFragmentManager(), NEGATIVE_TRANS_ERROR_TAG);
                }
            }
            else {
                Alert alert = new Alert.FullscreenWithMessage(R.string.notice_dialog_title,
                        getString(R.string.error_no_internet_connection),
                        R.string.generic_close,
                        null, null, null, null);
                AlertDialogManager.INSTANCE.showNewAlertDialog(requireActivity(), alert, null);
            }
        });

        mLoadingAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mDisableButton = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mDisableButton = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mPaymentSuccessAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mDisableButton = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is cleared before the listener runs, so the dialog can be cancelled
                // again if the listener keeps it open.
                mDisableButton = false;
                if (mOnPurchaseButtonClickedListener != null) {
                    mOnPurchaseButtonClickedListener.onPurchaseButtonClicked(ConfirmPurchaseMatipayShoppingDialog.this, DismissAction.FINISH);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        dialog.setContentView(content);
        // Full-window size with bottom gravity and adjust-pan, so the sheet fills the screen and
        // the keyboard pans it instead of resizing it.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        return dialog;
    }

    /**
     * Configura la Ui para el loading de la transacción
     */
    private void loadingPurchaseProcess() {
        handleLoadingAnimation(true);
        // Hides the message and the cancel area so the purchase cannot be cancelled from the
        // layout while it runs. Back presses and taps outside are blocked through mDisableButton
        // while the animation plays.
        mMessage.setVisibility(View.GONE);
        mInteractiveCancelButton.setVisibility(View.GONE);
        mTitle.setText(R.string.purchase_in_progress);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Visibility and playback change together, so a stopped loading animation leaves no frame on
     * screen and a restarted one is shown again.
     */
    private void handleLoadingAnimation(boolean play) {
        if (play) {
            mLoadingAnim.setVisibility(View.VISIBLE);
            mLoadingAnim.playAnimation();
        } else {
            mLoadingAnim.setVisibility(View.GONE);
            mLoadingAnim.cancelAnimation();
        }
    }

    /**
     * Public so the success animation can also be stopped from outside. Unlike the loading
     * animation, its visibility is never changed.
     */
    public void handlePaymentSuccessAnimation(boolean play) {

        if (play) {
            mPaymentSuccessAnim.playAnimation();
        } else {
            mPaymentSuccessAnim.cancelAnimation();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Sólo cierra el diálogo si los botones están habilitados
        if (!mDisableButton) {
            // The cancel is passed on first, then both animations are stopped so nothing keeps
            // playing after the user backs out.
            super.onCancel(dialog);

            handleLoadingAnimation(false);
            handlePaymentSuccessAnimation(false);
        }
    }

    /**
     * Maneja las repuestas de las peticiones de red con su respectivo ID
     * @param success OK response
     */
    @Subscribe
    public void onHttpSuccessResponseReceived(VolleyRequestSuccess<?> success) {

        // Every successful response on the bus reaches this method, so the id check keeps replies
        // to other requests from changing this dialog. mMatipayShoppingPurchaseId stays at its
        // default of 0 until a purchase is sent.
        if (success.requestId == mMatipayShoppingPurchaseId) {

            mTitle.setText(R.string.purchase_success);
            handleLoadingAnimation(false);
            handlePaymentSuccessAnimation(true);

            // Records the absolute price, so -12.50 is stored as 12.50, together with the order
            // number. The cast assumes that the response to this request id is an
            // EcommerceOrderResponse.
            UserDAO.insertEcommerceTransaction(mEcommercePrice.abs(), ((EcommerceOrderResponse) success.response).getOrderNumber());
        }
    }

    @Subscribe
    public void onHttpErrorResponseReceived(VolleyRequestFailed failedResponse) {
        int requestId = failedResponse.requestId;
    }
}
