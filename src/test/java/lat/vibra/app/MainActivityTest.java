/*
 * Robolectric tests that start MainActivity and check its initial page load, launcher entry,
 * bundled index asset, and that a JSON plugin call posted through the "androidBridge" JavaScript
 * interface gets a reply evaluated back into the WebView.
 */
package lat.vibra.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.webkit.WebView;
import com.getcapacitor.MessageHandler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The current WebView package is set before setupActivity creates and resumes the activity, so
     * any WebView provider lookup during startup finds it.
     */
    private MainActivity launch() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.android.webview";
        webView.versionName = "120";
        ShadowWebView.setCurrentWebViewPackage(webView);
        return Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void launchLoadsTheAppPage() throws Exception {
        MainActivity activity = launch();
        assertEquals("https://localhost", shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());
        assertNotNull(activity.getPackageManager().getLaunchIntentForPackage("lat.vibra.app"));
        // open throws if the asset is absent, which fails the test.
        activity.getAssets().open("public/index.html").close();
    }

    @Test
    public void bridgeAnswersPluginCalls() {
        WebView webView = launch().getBridge().getWebView();
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage("{\"callbackId\":\"1\",\"pluginId\":\"WebView\",\"methodName\":\"getServerBasePath\"}");
        // Background loopers are idled first so that work they post back to the main looper is
        // there when the main looper is drained.
        ShadowLooper.getAllLoopers().forEach(looper -> shadowOf(looper).idle());
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("{\"path\":\"public\"}"));
    }
}
