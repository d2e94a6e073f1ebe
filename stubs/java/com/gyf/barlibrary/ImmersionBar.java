// Stand-in for the ImmersionBar library (not served here): sets the window's bar color and flags directly.
package com.gyf.barlibrary;

import android.app.Activity;
import android.view.View;

public class ImmersionBar {
    private Activity activity;
    private int colorRes;
    private boolean darkFont, hideNav;

    private ImmersionBar(Activity activity) { this.activity = activity; }

    public static ImmersionBar with(Activity activity) { return new ImmersionBar(activity); }

    public ImmersionBar statusBarColor(int colorRes) { this.colorRes = colorRes; return this; }

    public ImmersionBar statusBarDarkFont(boolean dark) { darkFont = dark; return this; }

    public ImmersionBar hideBar(BarHide hide) { hideNav = hide == BarHide.FLAG_HIDE_NAVIGATION_BAR; return this; }

    /**
     * This stub's init applies only the color, if set, and two flags; the ImmersionBar library's
     * init also draws the bars transparent by default.
     */
    public void init() {
        if (colorRes != 0) activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (darkFont) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (hideNav) flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decor.setSystemUiVisibility(flags);
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
