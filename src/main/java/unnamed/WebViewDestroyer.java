package unnamed;

import android.webkit.WebView;

// Tears down a web view on the UI thread and hands the ad response back to its container.
final class WebViewDestroyer implements Runnable {
    private final AdContainer container;
    private AdOwner owner;
    private final WebView webView;
    private final Closer closer;
    private final com.google.ads.f adResponse;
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
        // Loading is stopped first so no pending load runs on a destroyed view.
        webView.stopLoading();
        webView.destroy();
        this.closer.close();
        if (this.hideAfterDestroy) {
            // This local shadows the field and refers to the container's own view, not the one
            // just destroyed.
            AdWebView webView = this.container.getWebView();
            webView.stopLoading();
            // 8 is View.GONE, which also frees its layout space.
            webView.setVisibility(8);
        }

        this.container.setAdResponse(adResponse);
    }


}
