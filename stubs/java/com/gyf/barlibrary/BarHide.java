// Stand-in for the ImmersionBar library's BarHide (not served here).
package com.gyf.barlibrary;

public enum BarHide { FLAG_HIDE_NAVIGATION_BAR }
