/*
 * Starts the app under Robolectric against the local API server from AppTestBase, opening
 * whichever activity the manifest marks as launcher, and prints that screen's visible text. print
 * walks the view tree depth first. It writes each visible TextView's text, or its hint in brackets
 * when the text is empty. Hidden views are skipped together with their children.
 */
package com.alnetix.kemizhibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app against the API server stand-in: the manifest's launcher activity, whose screen's
 * texts it prints. Not a test; run it by name: mvn -B -q test -Dtest=AppLaunch
 */
public class AppLaunch extends AppTestBase {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the resolved launch intent, so this follows the manifest without
        // naming an activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        System.out.println(launcher.getSimpleName() + " (server: " + System.getProperty("kemizhibo.server") + ")");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning here skips the whole subtree of an invisible or gone view.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // A TextView with neither text nor a hint prints nothing, but its children, if any,
            // are still visited.
            if (textView.getText().length() > 0) {
                System.out.println(textView.getText());
            } else if (textView.getHint() != null) {
                System.out.println("[" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
