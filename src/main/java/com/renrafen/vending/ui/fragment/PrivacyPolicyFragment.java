/*
 * Shows privacy-policy HTML in a WebView that has JavaScript and content-provider access turned
 * off. The text arrives as a PrivacyPolicyReceivedEvent on the Otto bus. The fragment is
 * subscribed only between onResume and onPause, so content posted while it is paused is not
 * received here. The view must be inflated before an event arrives, because the handler writes
 * straight into mWebView.
 */
package com.renrafen.vending.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renrafen.vending.R;
import com.renrafen.vending.manager.eventbus.BusManager;
import com.renrafen.vending.ui.activity.PrivacyPolicyActivity;
import com.squareup.otto.Subscribe;

public class PrivacyPolicyFragment extends TrackedFragment {

    public static final String TAG = "PrivacyPolicyFragment";

    private static final String ARG_SECTION_NUMBER = "section_number";

    private static final String ENCODING = "utf-8";
    private static final String MIME_TYPE = "text/html";

    private WebView mWebView;

    /**
     * Stores the section number in the arguments bundle under ARG_SECTION_NUMBER, so the value
     * survives the fragment being recreated.
     */
    public static PrivacyPolicyFragment newInstance(int sectionNumber) {
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.Analytics_PrivacyPolicyFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusManager.getInstance().register(this);
    }

    @Override
    public void onPause() {
        BusManager.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_documents, container, false);
        mWebView = rootView.findViewById(R.id.document);

        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(false);
        mWebSettings.setAllowContentAccess(false);

        // Returning true consumes every long press, so the WebView never starts its default
        // long-press handling, such as text selection.
        mWebView.setOnLongClickListener(v -> true);

        return rootView;
    }

    @Subscribe
    public void onPrivacyPolicyAvailable(PrivacyPolicyActivity.PrivacyPolicyReceivedEvent event) {
        mWebView.loadDataWithBaseURL("file:///android_asset/dialog_web/", event.content, MIME_TYPE, ENCODING, null);
    }

}
