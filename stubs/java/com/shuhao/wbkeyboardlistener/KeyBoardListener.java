// Stand-in for the wbkeyboardlistener library (not served here): lets the window resize above the soft keyboard.
package com.shuhao.wbkeyboardlistener;

import android.app.Activity;
import android.view.WindowManager;

public class KeyBoardListener {
    private static final KeyBoardListener INSTANCE = new KeyBoardListener();

    public static KeyBoardListener getInstance() { return INSTANCE; }

    public void init(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
