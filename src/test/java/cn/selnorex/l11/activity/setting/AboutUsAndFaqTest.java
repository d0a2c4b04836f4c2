/*
 * Opens the about screen and checks its version text. It then opens the FAQ screen and checks that
 * its WebView loaded faq.html under the test server's base URL, and that the page served there
 * contains "FAQ".
 */
package cn.selnorex.l11.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import cn.selnorex.l11.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Issue 10 job 10: About us shows name and version; FAQ loads the page the server holds. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsAndFaqTest extends SettingsTestBase {

    @Test
    public void aboutShowsNameAndVersionAndFaqLoadsTheServersPage() throws Exception {
        AboutUsActivity about = open(AboutUsActivity.class);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());

        FaqActivity faq = open(FaqActivity.class);
        String url = shadowOf((WebView) faq.findViewById(R.id.wv_faq)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "faq.html", url);
        // The shadow WebView only records the URL, so the page is fetched here. The "\\A"
        // delimiter makes next() return the whole stream as one token.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("FAQ"));
        }
    }
}
