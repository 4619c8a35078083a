/*
 * Declares what a WebView provider offers through Chromium support-library boundary types: a
 * provider for a given WebView, statics, feature names, and a drop-data provider.
 */
package LR;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public interface WebViewProviderFactory {

    public WebViewProviderBoundaryInterface createWebView(android.webkit.WebView webView);

    public StaticsBoundaryInterface getStatics();

    public String[] getFeatureNames();

    public DropDataContentProviderBoundaryInterface getDropDataProvider();

}
