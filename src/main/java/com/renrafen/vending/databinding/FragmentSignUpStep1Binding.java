/*
 * Gives typed access to the views of a sign-up step layout: an EditText with an ImageView beside
 * it, three SwitchCompat rows each with a TextView, an error container with its text, a Button, a
 * Toolbar, a ScrollView, and several titles and ConstraintLayout containers. Both inflate
 * overloads inflate that layout and hand it to bind. bind resolves twenty-five child views by id
 * in a fixed order and passes them with the root to the private constructor. A missing view stops
 * binding with a NullPointerException that names it, so a layout edit that drops or renames an id
 * fails at bind time rather than at the field's first use.
 */
package com.renrafen.vending.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renrafen.vending.R;

public final class FragmentSignUpStep1Binding implements ViewBinding {
  /**
   * The field is typed ConstraintLayout because bind casts the view it receives to that type;
   * getRoot() returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Field names follow the view ids with underscores dropped and the next letter capitalised, as
   * R.id.birthDate_container becomes birthDateContainer. Ids that begin with a capital, like this
   * one and R.id.YouAreRegistratingText, keep that capital in the field name.
   */
  @NonNull
  public final TextView PhoneNumberText;

  @NonNull
  public final TextView YouAreRegistratingText;

  @NonNull
  public final ConstraintLayout birthDateContainer;

  /**
   * The binding applies no input format or validation to this EditText, so any parsing of its text
   * is done by the code that reads it.
   */
  @NonNull
  public final EditText birthDateEdt;

  @NonNull
  public final ImageView birthDateImg;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final Button confirmBtn;

  @NonNull
  public final TextView dateOfBirthTitle;

  @NonNull
  public final ConstraintLayout errorContainer;

  @NonNull
  public final TextView errorTxt;

  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final ConstraintLayout privacyLayout;

  /**
   * This is one of three SwitchCompat fields, alongside promotionalTermsSwitch and termsSwitch,
   * each bound with its own container and TextView. The binding neither reads nor sets their
   * checked state.
   */
  @NonNull
  public final SwitchCompat privacySwitch;

  @NonNull
  public final TextView privacyTxt;

  @NonNull
  public final ConstraintLayout promotionalTermsLayout;

  @NonNull
  public final SwitchCompat promotionalTermsSwitch;

  @NonNull
  public final TextView promotionalTermsTxt;

  @NonNull
  public final ConstraintLayout registrationBlock;

  @NonNull
  public final TextView registrationTitle;

  @NonNull
  public final ScrollView scrollLayout;

  @NonNull
  public final ConstraintLayout termsLayout;

  @NonNull
  public final SwitchCompat termsSwitch;

  @NonNull
  public final TextView termsTxt;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Parameters arrive in the same order that bind finds the views. Many share a type, such as the
   * TextViews and ConstraintLayouts, so swapping two of them in either this list or the call in
   * bind would still compile but would bind the wrong widgets to the fields.
   */
  private FragmentSignUpStep1Binding(@NonNull ConstraintLayout rootView,
      @NonNull TextView PhoneNumberText, @NonNull TextView YouAreRegistratingText,
      @NonNull ConstraintLayout birthDateContainer, @NonNull EditText birthDateEdt,
      @NonNull ImageView birthDateImg, @NonNull ConstraintLayout bottomLayout,
      @NonNull Button confirmBtn, @NonNull TextView dateOfBirthTitle,
      @NonNull ConstraintLayout errorContainer, @NonNull TextView errorTxt,
      @NonNull ConstraintLayout mainContainer, @NonNull ConstraintLayout mainLayout,
      @NonNull ConstraintLayout privacyLayout, @NonNull SwitchCompat privacySwitch,
      @NonNull TextView privacyTxt, @NonNull ConstraintLayout promotionalTermsLayout,
      @NonNull SwitchCompat promotionalTermsSwitch, @NonNull TextView promotionalTermsTxt,
      @NonNull ConstraintLayout registrationBlock, @NonNull TextView registrationTitle,
      @NonNull ScrollView scrollLayout, @NonNull ConstraintLayout termsLayout,
      @NonNull SwitchCompat termsSwitch, @NonNull TextView termsTxt, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.PhoneNumberText = PhoneNumberText;
    this.YouAreRegistratingText = YouAreRegistratingText;
    this.birthDateContainer = birthDateContainer;
    this.birthDateEdt = birthDateEdt;
    this.birthDateImg = birthDateImg;
    this.bottomLayout = bottomLayout;
    this.confirmBtn = confirmBtn;
    this.dateOfBirthTitle = dateOfBirthTitle;
    this.errorContainer = errorContainer;
    this.errorTxt = errorTxt;
    this.mainContainer = mainContainer;
    this.mainLayout = mainLayout;
    this.privacyLayout = privacyLayout;
    this.privacySwitch = privacySwitch;
    this.privacyTxt = privacyTxt;
    this.promotionalTermsLayout = promotionalTermsLayout;
    this.promotionalTermsSwitch = promotionalTermsSwitch;
    this.promotionalTermsTxt = promotionalTermsTxt;
    this.registrationBlock = registrationBlock;
    this.registrationTitle = registrationTitle;
    this.scrollLayout = scrollLayout;
    this.termsLayout = termsLayout;
    this.termsSwitch = termsSwitch;
    this.termsTxt = termsTxt;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignUpStep1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignUpStep1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params here, since attachment is a separate step
    // below. That step dereferences parent, so attachToParent set to true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_sign_up_step1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignUpStep1Binding bind(@NonNull View rootView) {
    int id;
    // id is assigned before every lookup so that a break leaves it naming the missing view. For
    // example, if R.id.error_txt is absent, the first nine lookups succeed, id stays
    // R.id.error_txt, and the message names that id; the views after it, up to toolbar, are not
    // checked.
    missingId: {
      id = R.id.PhoneNumberText;
      TextView PhoneNumberText = ViewBindings.findChildViewById(rootView, id);
      if (PhoneNumberText == null) {
        break missingId;
      }

      id = R.id.YouAreRegistratingText;
      TextView YouAreRegistratingText = ViewBindings.findChildViewById(rootView, id);
      if (YouAreRegistratingText == null) {
        break missingId;
      }

      id = R.id.birthDate_container;
      ConstraintLayout birthDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (birthDateContainer == null) {
        break missingId;
      }

      id = R.id.birthDate_edt;
      EditText birthDateEdt = ViewBindings.findChildViewById(rootView, id);
      if (birthDateEdt == null) {
        break missingId;
      }

      id = R.id.birthDate_img;
      ImageView birthDateImg = ViewBindings.findChildViewById(rootView, id);
      if (birthDateImg == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.confirm_btn;
      Button confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.dateOfBirth_title;
      TextView dateOfBirthTitle = ViewBindings.findChildViewById(rootView, id);
      if (dateOfBirthTitle == null) {
        break missingId;
      }

      id = R.id.error_container;
      ConstraintLayout errorContainer = ViewBindings.findChildViewById(rootView, id);
      if (errorContainer == null) {
        break missingId;
      }

      id = R.id.error_txt;
      TextView errorTxt = ViewBindings.findChildViewById(rootView, id);
      if (errorTxt == null) {
        break missingId;
      }

      // R.id.main_container and R.id.mainLayout are separate ids bound to separate fields, and the
      // layout must contain both.
      id = R.id.main_container;
      ConstraintLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      ConstraintLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.privacy_layout;
      ConstraintLayout privacyLayout = ViewBindings.findChildViewById(rootView, id);
      if (privacyLayout == null) {
        break missingId;
      }

      id = R.id.privacy_switch;
      SwitchCompat privacySwitch = ViewBindings.findChildViewById(rootView, id);
      if (privacySwitch == null) {
        break missingId;
      }

      id = R.id.privacy_txt;
      TextView privacyTxt = ViewBindings.findChildViewById(rootView, id);
      if (privacyTxt == null) {
        break missingId;
      }

      id = R.id.promotional_terms_layout;
      ConstraintLayout promotionalTermsLayout = ViewBindings.findChildViewById(rootView, id);
      if (promotionalTermsLayout == null) {
        break missingId;
      }

      id = R.id.promotional_terms_switch;
      SwitchCompat promotionalTermsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (promotionalTermsSwitch == null) {
        break missingId;
      }

      id = R.id.promotional_terms_txt;
      TextView promotionalTermsTxt = ViewBindings.findChildViewById(rootView, id);
      if (promotionalTermsTxt == null) {
        break missingId;
      }

      id = R.id.registration_block;
      ConstraintLayout registrationBlock = ViewBindings.findChildViewById(rootView, id);
      if (registrationBlock == null) {
        break missingId;
      }

      id = R.id.registration_title;
      TextView registrationTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationTitle == null) {
        break missingId;
      }

      id = R.id.scroll_layout;
      ScrollView scrollLayout = ViewBindings.findChildViewById(rootView, id);
      if (scrollLayout == null) {
        break missingId;
      }

      id = R.id.terms_layout;
      ConstraintLayout termsLayout = ViewBindings.findChildViewById(rootView, id);
      if (termsLayout == null) {
        break missingId;
      }

      id = R.id.terms_switch;
      SwitchCompat termsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (termsSwitch == null) {
        break missingId;
      }

      id = R.id.terms_txt;
      TextView termsTxt = ViewBindings.findChildViewById(rootView, id);
      if (termsTxt == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only after all twenty-five lookups succeed. A root that is not a
      // ConstraintLayout then fails with ClassCastException, not with the message below.
      return new FragmentSignUpStep1Binding((ConstraintLayout) rootView, PhoneNumberText,
          YouAreRegistratingText, birthDateContainer, birthDateEdt, birthDateImg, bottomLayout,
          confirmBtn, dateOfBirthTitle, errorContainer, errorTxt, mainContainer, mainLayout,
          privacyLayout, privacySwitch, privacyTxt, promotionalTermsLayout, promotionalTermsSwitch,
          promotionalTermsTxt, registrationBlock, registrationTitle, scrollLayout, termsLayout,
          termsSwitch, termsTxt, toolbar);
    }
    // For the R.id.error_txt case above, this resolves that id to its full resource name, so the
    // thrown NullPointerException's text ends with error_txt.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
