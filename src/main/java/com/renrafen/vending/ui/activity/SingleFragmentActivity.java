/*
 * Sets a toolbar as the action bar and, on a fresh start, adds the fragment and tag that its
 * subclass supplies for index 0.
 */
package com.renrafen.vending.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renrafen.vending.R;
import com.renrafen.vending.databinding.ActivitySingleFragmentBinding;

/** An activity with a toolbar over the one fragment its subclass creates. */
public abstract class SingleFragmentActivity extends AppCompatActivity {

    private ActivitySingleFragmentBinding binding;

    /**
     * This class always asks for index 0.
     */
    protected abstract Fragment createFragment(int currentDrawerIndex);

    protected abstract String getFragmentTag(int currentDrawerIndex);

    protected abstract Activity getActivityForDispatch();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySingleFragmentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        // Skipped on recreation, when the fragment manager restores the fragment already added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, createFragment(0), getFragmentTag(0)).commit();
        }
    }

    /**
     * Takes a color resource and resolves it for this context before applying it.
     */
    protected void changeToolbarBackground(@ColorRes int color) {
        binding.toolbar.setBackgroundColor(ContextCompat.getColor(this, color));
    }
}
