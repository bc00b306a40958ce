/*
 * Binds the sheet_select_gift_card_mode layout to typed view references. Both inflate overloads
 * end in bind, which looks up every required child by id and passes the results to the private
 * constructor, so every instance has passed the same checks. After that, the fields and getRoot
 * only return the stored references and never look anything up again.
 */
package com.renrafen.vending.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class SheetSelectGiftCardModeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NestedScrollView ScrollView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ConstraintLayout containerToolbar;

  @NonNull
  public final TextView descriptionTxt;

  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final RecyclerView paymentsRecycler;

  @NonNull
  public final TextView titleTxt;

  @NonNull
  public final Toolbar toolbar;

  private SheetSelectGiftCardModeBinding(@NonNull ConstraintLayout rootView,
      @NonNull NestedScrollView ScrollView, @NonNull ConstraintLayout container,
      @NonNull ConstraintLayout containerToolbar, @NonNull TextView descriptionTxt,
      @NonNull ConstraintLayout mainContainer, @NonNull RecyclerView paymentsRecycler,
      @NonNull TextView titleTxt, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.ScrollView = ScrollView;
    this.container = container;
    this.containerToolbar = containerToolbar;
    this.descriptionTxt = descriptionTxt;
    this.mainContainer = mainContainer;
    this.paymentsRecycler = paymentsRecycler;
    this.titleTxt = titleTxt;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetSelectGiftCardModeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetSelectGiftCardModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root rather than the parent.
    // A given parent still supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.sheet_select_gift_card_mode, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so a caller asking to attach must also pass a
      // non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetSelectGiftCardModeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.ScrollView;
      NestedScrollView ScrollView = ViewBindings.findChildViewById(rootView, id);
      if (ScrollView == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.containerToolbar;
      ConstraintLayout containerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (containerToolbar == null) {
        break missingId;
      }

      id = R.id.description_txt;
      TextView descriptionTxt = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTxt == null) {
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

      id = R.id.title_txt;
      TextView titleTxt = ViewBindings.findChildViewById(rootView, id);
      if (titleTxt == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a root of any other type fails with
      // ClassCastException even when every child is found.
      return new SheetSelectGiftCardModeBinding((ConstraintLayout) rootView, ScrollView, container,
          containerToolbar, descriptionTxt, mainContainer, paymentsRecycler, titleTxt, toolbar);
    }
    // id still holds the last id tried, which is the first missing one. For example, if
    // description_txt is absent, the message names that resource, and mainContainer and the views
    // after it are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
