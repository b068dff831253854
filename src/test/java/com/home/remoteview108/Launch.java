/*
 * Starts MainActivity from a launcher-style intent under Robolectric and prints which address the
 * web view loaded and whether the settings panel is showing. It gives a quick manual look at
 * startup behaviour without a device.
 */
package com.home.remoteview108;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Starts the app as the launcher does: mvn -q test -Dtest=Launch [-Durl=https://…] */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test public void launch() {
        Intent in = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The optional url system property is forwarded as the same "url" extra that MainActivity
        // reads from launch intents.
        if (System.getProperty("url") != null) in.putExtra("url", System.getProperty("url"));
        MainActivity a = Robolectric.buildActivity(MainActivity.class, in).setup().get();
        WebView web = a.findViewById(R.id.web);
        // The shadow reports the last URL handed to the WebView, since Robolectric does not
        // actually fetch the page.
        System.out.println("loaded: " + Shadows.shadowOf(web).getLastLoadedUrl());
        System.out.println("panel shown: " + (a.findViewById(R.id.panel).getVisibility() == View.VISIBLE));
    }
}
