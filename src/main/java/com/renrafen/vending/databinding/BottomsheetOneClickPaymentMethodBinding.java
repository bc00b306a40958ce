/*
 * Gives typed access to the views of a bottom sheet layout: a NestedScrollView, a RecyclerView, a
 * Button, a toolbar with a title TextView, two ImageViews, and several ConstraintLayout
 * containers. Both inflate overloads inflate the layout and delegate to bind. bind looks up the
 * thirteen child views by id in a fixed order and passes them with the root to the private
 * constructor. The class only stores the references; it sets no listeners, adapters or contents on
 * any of them.
 */
package com.renrafen.vending.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renrafen.vending.R;

public final class BottomsheetOneClickPaymentMethodBinding implements ViewBinding {
  /**
   * The field is typed ConstraintLayout because bind casts the view it receives to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The field name matches a widget class name and starts with a capital, keeping the casing of
   * its id R.id.ScrollView; it holds a NestedScrollView.
   */
  @NonNull
  public final NestedScrollView ScrollView;

  @NonNull
  public final ConstraintLayout alternativePaymentMethodsContainer;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ConstraintLayout edenred;

  @NonNull
  public final Button fabAddNew;

  @NonNull
  public final ConstraintLayout gpayButton;

  @NonNull
  public final ImageView logoEdenred;

  @NonNull
  public final ImageView logoSatispay;

  @NonNull
  public final ConstraintLayout mainContainer;

  /**
   * This is the only RecyclerView in the layout. The binding supplies no adapter or layout
   * manager, so it shows no items until one is set on it.
   */
  @NonNull
  public final RecyclerView paymentsRecycler;

  @NonNull
  public final ConstraintLayout satispay;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitleTxt;

  private BottomsheetOneClickPaymentMethodBinding(@NonNull ConstraintLayout rootView,
      @NonNull NestedScrollView ScrollView,
      @NonNull ConstraintLayout alternativePaymentMethodsContainer,
      @NonNull ConstraintLayout container, @NonNull ConstraintLayout edenred,
      @NonNull Button fabAddNew, @NonNull ConstraintLayout gpayButton,
      @NonNull ImageView logoEdenred, @NonNull ImageView logoSatispay,
      @NonNull ConstraintLayout mainContainer, @NonNull RecyclerView paymentsRecycler,
      @NonNull ConstraintLayout satispay, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitleTxt) {
    this.rootView = rootView;
    this.ScrollView = ScrollView;
    this.alternativePaymentMethodsContainer = alternativePaymentMethodsContainer;
    this.container = container;
    this.edenred = edenred;
    this.fabAddNew = fabAddNew;
    this.gpayButton = gpayButton;
    this.logoEdenred = logoEdenred;
    this.logoSatispay = logoSatispay;
    this.mainContainer = mainContainer;
    this.paymentsRecycler = paymentsRecycler;
    this.satispay = satispay;
    this.toolbar = toolbar;
    this.toolbarTitleTxt = toolbarTitleTxt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetOneClickPaymentMethodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetOneClickPaymentMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Handing parent to the inflater with attach forced to false gives the root params suited to
    // that parent without adding it. Adding it is a separate step, and that step requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.bottomsheet_one_click_payment_method, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetOneClickPaymentMethodBinding bind(@NonNull View rootView) {
    int id;
    // Views are resolved in the order listed, and id always holds the one currently being looked
    // up. For example, if only R.id.fab_addNew is missing, the first four lookups succeed, id is
    // left at R.id.fab_addNew, and the break jumps straight to the message built after this block.
    // The later views are then never checked.
    missingId: {
      id = R.id.ScrollView;
      NestedScrollView ScrollView = ViewBindings.findChildViewById(rootView, id);
      if (ScrollView == null) {
        break missingId;
      }

      id = R.id.alternativePaymentMethodsContainer;
      ConstraintLayout alternativePaymentMethodsContainer = ViewBindings.findChildViewById(rootView, id);
      if (alternativePaymentMethodsContainer == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.edenred;
      ConstraintLayout edenred = ViewBindings.findChildViewById(rootView, id);
      if (edenred == null) {
        break missingId;
      }

      id = R.id.fab_addNew;
      Button fabAddNew = ViewBindings.findChildViewById(rootView, id);
      if (fabAddNew == null) {
        break missingId;
      }

      id = R.id.gpayButton;
      ConstraintLayout gpayButton = ViewBindings.findChildViewById(rootView, id);
      if (gpayButton == null) {
        break missingId;
      }

      id = R.id.logoEdenred;
      ImageView logoEdenred = ViewBindings.findChildViewById(rootView, id);
      if (logoEdenred == null) {
        break missingId;
      }

      id = R.id.logoSatispay;
      ImageView logoSatispay = ViewBindings.findChildViewById(rootView, id);
      if (logoSatispay == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      ConstraintLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.payments_recycler;
      RecyclerView paymentsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (paymentsRecycler == null) {
        break missingId;
      }

      id = R.id.satispay;
      ConstraintLayout satispay = ViewBindings.findChildViewById(rootView, id);
      if (satispay == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarTitle_txt;
      TextView toolbarTitleTxt = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitleTxt == null) {
        break missingId;
      }

      // The root is cast rather than looked up. A root of another type fails here with
      // ClassCastException, and only after all thirteen child lookups have succeeded.
      return new BottomsheetOneClickPaymentMethodBinding((ConstraintLayout) rootView, ScrollView,
          alternativePaymentMethodsContainer, container, edenred, fabAddNew, gpayButton, logoEdenred,
          logoSatispay, mainContainer, paymentsRecycler, satispay, toolbar, toolbarTitleTxt);
    }
    // The resource name is resolved only on this failure path, turning the numeric id into
    // readable text for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
