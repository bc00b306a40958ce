/*
 * Binds the sheet_select_vm_mode layout to thirteen typed child views plus its root. The two
 * inflate overloads create the view tree and hand it to bind. bind resolves each child by id in a
 * fixed order and either builds the binding through the private constructor or throws, naming the
 * first id it could not find. Callers use the public final fields and getRoot afterwards; the
 * binding keeps no other state.
 */
package com.renrafen.vending.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renrafen.vending.R;

public final class SheetSelectVmModeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NestedScrollView ScrollView;

  @NonNull
  public final Button addCardBtn;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ConstraintLayout containerToolbar;

  @NonNull
  public final LinearLayout creditCardLayout;

  @NonNull
  public final TextView descTxt;

  @NonNull
  public final TextView descriptionTxt;

  @NonNull
  public final LinearLayout mainContainer;

  /**
   * A Guideline is a View, so bind finds it by id like the other children and it must be present
   * for binding to succeed.
   */
  @NonNull
  public final Guideline middleGuide;

  @NonNull
  public final RecyclerView modeRecycler;

  @NonNull
  public final Button notNowBtn;

  @NonNull
  public final ConstraintLayout scrollContainer;

  @NonNull
  public final TextView titleTxt;

  private SheetSelectVmModeBinding(@NonNull ConstraintLayout rootView,
      @NonNull NestedScrollView ScrollView, @NonNull Button addCardBtn, @NonNull ImageView back,
      @NonNull ConstraintLayout containerToolbar, @NonNull LinearLayout creditCardLayout,
      @NonNull TextView descTxt, @NonNull TextView descriptionTxt,
      @NonNull LinearLayout mainContainer, @NonNull Guideline middleGuide,
      @NonNull RecyclerView modeRecycler, @NonNull Button notNowBtn,
      @NonNull ConstraintLayout scrollContainer, @NonNull TextView titleTxt) {
    this.rootView = rootView;
    this.ScrollView = ScrollView;
    this.addCardBtn = addCardBtn;
    this.back = back;
    this.containerToolbar = containerToolbar;
    this.creditCardLayout = creditCardLayout;
    this.descTxt = descTxt;
    this.descriptionTxt = descriptionTxt;
    this.mainContainer = mainContainer;
    this.middleGuide = middleGuide;
    this.modeRecycler = modeRecycler;
    this.notNowBtn = notNowBtn;
    this.scrollContainer = scrollContainer;
    this.titleTxt = titleTxt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetSelectVmModeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that inflates with no parent and no attachment, leaving the caller to place the
    // returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetSelectVmModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout root itself. A non-null
    // parent is still used for layout params, and attachment happens only in the step below.
    View root = inflater.inflate(R.layout.sheet_select_vm_mode, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, which requires parent to be non-null at that point.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetSelectVmModeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.ScrollView;
      NestedScrollView ScrollView = ViewBindings.findChildViewById(rootView, id);
      if (ScrollView == null) {
        break missingId;
      }

      id = R.id.addCard_btn;
      Button addCardBtn = ViewBindings.findChildViewById(rootView, id);
      if (addCardBtn == null) {
        break missingId;
      }

      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.containerToolbar;
      ConstraintLayout containerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (containerToolbar == null) {
        break missingId;
      }

      id = R.id.creditCard_layout;
      LinearLayout creditCardLayout = ViewBindings.findChildViewById(rootView, id);
      if (creditCardLayout == null) {
        break missingId;
      }

      id = R.id.desc_txt;
      TextView descTxt = ViewBindings.findChildViewById(rootView, id);
      if (descTxt == null) {
        break missingId;
      }

      id = R.id.description_txt;
      TextView descriptionTxt = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTxt == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      LinearLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.middle_guide;
      Guideline middleGuide = ViewBindings.findChildViewById(rootView, id);
      if (middleGuide == null) {
        break missingId;
      }

      id = R.id.mode_recycler;
      RecyclerView modeRecycler = ViewBindings.findChildViewById(rootView, id);
      if (modeRecycler == null) {
        break missingId;
      }

      id = R.id.notNow_btn;
      Button notNowBtn = ViewBindings.findChildViewById(rootView, id);
      if (notNowBtn == null) {
        break missingId;
      }

      id = R.id.scrollContainer;
      ConstraintLayout scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.title_txt;
      TextView titleTxt = ViewBindings.findChildViewById(rootView, id);
      if (titleTxt == null) {
        break missingId;
      }

      // Casting rootView to ConstraintLayout means a root of a different class throws
      // ClassCastException after all thirteen lookups have succeeded.
      return new SheetSelectVmModeBinding((ConstraintLayout) rootView, ScrollView, addCardBtn, back,
          containerToolbar, creditCardLayout, descTxt, descriptionTxt, mainContainer, middleGuide,
          modeRecycler, notNowBtn, scrollContainer, titleTxt);
    }
    // After a break, id is the id that failed. For example, if notNow_btn is absent, the lookups
    // for scrollContainer and title_txt never run, and getResourceName turns that id into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
