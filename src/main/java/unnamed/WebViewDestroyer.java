/*
 * A Runnable that stops and destroys one web view, closes its closer, and optionally stops and
 * hides the container's own web view, then hands the ad response to the container as its final
 * step.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;

// Tears down a web view on the UI thread and hands the ad response back to its container.
final class WebViewDestroyer implements Runnable {
    private final AdContainer container;
    private AdOwner owner;
    private final WebView webView;
    private final Closer closer;
    private final com.google.ads.f adResponse;
    /**
     * When true, the container's web view is stopped and set to GONE, so it no longer takes layout
     * space.
     */
    private final boolean hideAfterDestroy;

    public WebViewDestroyer(AdOwner owner, AdContainer container, WebView webView, Closer closer, com.google.ads.f adResponse, boolean hideAfterDestroy) {
        super();
        this.owner = owner;
        this.container = container;
        this.webView = webView;
        this.closer = closer;
        this.adResponse = adResponse;
        this.hideAfterDestroy = hideAfterDestroy;
    }

    @Override
    public final void run() {
        webView.stopLoading();
        webView.destroy();
        this.closer.close();
        if (this.hideAfterDestroy) {
            AdWebView containerWebView = this.container.getWebView();
            containerWebView.stopLoading();
            containerWebView.setVisibility(View.GONE);
        }

        // The response is set last, after the passed web view is destroyed and any hiding is done.
        this.container.setAdResponse(adResponse);
    }


}
