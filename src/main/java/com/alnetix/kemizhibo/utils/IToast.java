package com.alnetix.kemizhibo.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Toast;

public class IToast {

    /**
     * Shows the text for durationMs, showing the Toast again each second until then.
     */
    public static void show(String text, int durationMs, Context context) {
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        new CountDownTimer(durationMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                toast.show();
            }

            @Override
            public void onFinish() {
                toast.cancel();
            }
        }.start();
    }
}
