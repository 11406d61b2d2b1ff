package com.roughike.bottombar;

/**
 * Stand-in for BottomBar's OnTabSelectListener (see BottomBar): told the id of each tab the user
 * taps.
 */
public interface OnTabSelectListener {

    void onTabSelected(int tabId);
}
