/*
 * Stand-in for the AdvancedWebView library (served by no registry), with only the members the app calls: a WebView
 * with JavaScript on, whose own WebViewClient reports page start, finish and error to the Listener.
 */
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdvancedWebView extends WebView
{
    public interface Listener
    {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        /**
         * Never called in this stub; the library calls these two for downloads and for pages on
         * hosts outside its permitted list.
         */
        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";

    private Listener listener;

    public AdvancedWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                if (listener != null)
                    listener.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                if (listener != null)
                    listener.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                if (listener != null)
                    listener.onPageError(errorCode, description, failingUrl);
            }
        });
    }

    /**
     * Ignores the activity, which the library keeps for file uploads.
     */
    public void setListener(Activity activity, Listener listener)
    {
        this.listener = listener;
    }

    public void setDesktopMode(boolean enabled)
    {
        getSettings().setUserAgentString(enabled ? DESKTOP_USER_AGENT : null);
        getSettings().setUseWideViewPort(enabled);
        getSettings().setLoadWithOverviewMode(enabled);
    }

    public void setMixedContentAllowed(boolean allowed)
    {
        getSettings().setMixedContentMode(allowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    /**
     * Here preventCaching sets a cache mode that stays for later loads; the library instead
     * appends a unique query parameter to the URL.
     */
    public void loadUrl(String url, boolean preventCaching)
    {
        getSettings().setCacheMode(preventCaching ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        loadUrl(url);
    }
}
