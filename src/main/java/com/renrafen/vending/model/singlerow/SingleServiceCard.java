/*
 * Holds a service card's text, enabled flag, two icon sources and click listener, each read and
 * written only through its own getter and setter. Nothing here chooses between the bundled icon
 * and the URL, or acts on the enabled flag. That is left to the code that shows the card.
 */
package com.renrafen.vending.model.singlerow;

import android.view.View;

/** A service card: name, message, bundled icon or image URL, and what a click opens. */
public class SingleServiceCard {
    private String mServiceName;
    private String mServiceMessage;
    private boolean mServiceEnabled;
    /**
     * Starts at 0, while mIconUrl starts as null. Both can be set at once, because neither setter
     * clears the other.
     */
    private int mIconInt;
    private String mIconUrl;
    private View.OnClickListener mServiceOnClickListener;

    public String getmServiceName() { return mServiceName; }

    public void setmServiceName(String mServiceName) { this.mServiceName = mServiceName; }

    public String getmServiceMessage() { return mServiceMessage; }

    public void setmServiceMessage(String mServiceMessage) { this.mServiceMessage = mServiceMessage; }

    public boolean ismServiceEnabled() { return mServiceEnabled; }

    public void setmServiceEnabled(boolean mServiceEnabled) { this.mServiceEnabled = mServiceEnabled; }

    public int getmIconInt() { return mIconInt; }

    public void setmIconInt(int mIconInt) { this.mIconInt = mIconInt; }

    public String getmIconUrl() { return mIconUrl; }

    public void setmIconUrl(String mIconUrl) { this.mIconUrl = mIconUrl; }

    public View.OnClickListener getmServiceOnClickListener() { return mServiceOnClickListener; }

    public void setmServiceOnClickListener(View.OnClickListener l) { this.mServiceOnClickListener = l; }
}
