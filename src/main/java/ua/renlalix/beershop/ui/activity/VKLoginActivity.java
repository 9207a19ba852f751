/*
 * Loads AUTH_URL in a WebView that fills the screen and watches every navigation. The first one
 * that starts with REDIRECT_URL goes to onRedirect instead of being loaded, and the activity
 * finishes there whether or not a token came back.
 */
package ua.renlalix.beershop.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ua.renlalix.beershop.models.VKModel;

/**
 * VK login page in a WebView. When VK redirects to REDIRECT_URL with a token, the screen returns
 * result code 1 and the VKModel under "vk_model_extras"; a redirect without one cancels.
 */
public class VKLoginActivity extends Activity {

    /**
     * Equal to RESULT_FIRST_USER and not to RESULT_OK, so callers must compare with this constant.
     */
    public static final int RESULT_LOGGED_IN = 1;
    public static final String EXTRA_VK_MODEL = "vk_model_extras";
    public static final String APP_ID = "YOUR_VK_APP_ID";
    public static final String REDIRECT_URL = "https://oauth.vk.com/blank.html";
    public static final String AUTH_URL = "https://oauth.vk.com/authorize?client_id=" + APP_ID
            + "&scope=wall,offline&display=mobile&response_type=token&redirect_uri=" + REDIRECT_URL;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(REDIRECT_URL)) {
                    onRedirect(url);
                    // Returning true stops the WebView from loading the redirect page; other
                    // pages, such as the login form, load normally.
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(AUTH_URL);
    }

    private void onRedirect(String url) {
        // The token comes in the fragment: #access_token=...&expires_in=0&user_id=...
        Uri fragment = Uri.parse("?" + Uri.parse(url).getFragment());
        String token = fragment.getQueryParameter("access_token");
        String userId = fragment.getQueryParameter("user_id");
        if (token != null && userId != null) {
            setResult(RESULT_LOGGED_IN, new Intent().putExtra(EXTRA_VK_MODEL, new VKModel(token, userId)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
