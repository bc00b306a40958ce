/*
 * Gives typed access to the views of the search screen's layout, so callers reach each widget
 * through a final field instead of repeated lookups. An instance comes from either inflate
 * overload or from bind on a root that is already inflated, and both routes end in bind. bind
 * resolves six child views, takes the root itself as the seventh, and hands all of them to the
 * private constructor. Every field is final and set once, so an instance is a fixed snapshot of
 * one view tree.
 */
package com.renrafen.vending.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renrafen.vending.R;

public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final RelativeLayout poweredByContainer;

  @NonNull
  public final SearchView searchView;

  /**
   * This is not looked up by id: bind fills it by casting the root, so it and getRoot() are the
   * same RelativeLayout.
   */
  @NonNull
  public final RelativeLayout searchViewRootLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout toolbarContainer;

  @NonNull
  public final TextView toolbarTitleTxt;

  private ActivitySearchBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull RelativeLayout poweredByContainer,
      @NonNull SearchView searchView, @NonNull RelativeLayout searchViewRootLayout,
      @NonNull Toolbar toolbar, @NonNull ConstraintLayout toolbarContainer,
      @NonNull TextView toolbarTitleTxt) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.poweredByContainer = poweredByContainer;
    this.searchView = searchView;
    this.searchViewRootLayout = searchViewRootLayout;
    this.toolbar = toolbar;
    this.toolbarContainer = toolbarContainer;
    this.toolbarTitleTxt = toolbarTitleTxt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater build layout params from the
    // parent without adding the view. The add, when requested, happens on the next line, so a
    // caller that sets attachToParent must also pass a non-null parent.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id it is about to look up before the lookup. A break out of this
    // labeled block therefore leaves id naming the first view in this order that was not found.
    missingId: {
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.powered_by_container;
      RelativeLayout poweredByContainer = ViewBindings.findChildViewById(rootView, id);
      if (poweredByContainer == null) {
        break missingId;
      }

      id = R.id.search_view;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // If the layout's root is some other type, this cast throws ClassCastException rather than
      // the NullPointerException below.
      RelativeLayout searchViewRootLayout = (RelativeLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_container;
      ConstraintLayout toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      id = R.id.toolbarTitle_txt;
      TextView toolbarTitleTxt = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitleTxt == null) {
        break missingId;
      }

      return new ActivitySearchBinding((RelativeLayout) rootView, fragmentContainer,
          poweredByContainer, searchView, searchViewRootLayout, toolbar, toolbarContainer,
          toolbarTitleTxt);
    }
    // getResourceName turns the numeric id into its full resource name in package:type/entry form,
    // so a missing toolbar yields a message ending in that id's entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
