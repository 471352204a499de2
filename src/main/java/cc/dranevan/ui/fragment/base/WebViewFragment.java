/*
 * Arguments carry url and title from newInstance to onCreate. onCreateView builds a PageLayout
 * with the WebView as its content, and onActivityCreated configures the WebView and loads the
 * page. The WebView exists only between onCreateView and onDestroyView, where it is destroyed, so
 * the back-key check tests it for null first.
 */
package cc.dranevan.ui.fragment.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.lpty.R;
import cc.dranevan.ui.page.PageLayout;

/**
 * A web page under a title bar with a back button. Links open in the same view; the back key
 * goes back in the page's history first. With no title given, the page's own title shows.
 */
public class WebViewFragment extends BaseActivityFragment {
    private PageLayout pageLayout;
    private WebView webView;
    private String url;
    private String title;

    public static WebViewFragment newInstance(String url, String title) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both stay null: the title bar shows empty text until the page reports
        // a title, and no page is loaded.
        if (args != null) {
            url = args.getString("url");
            title = args.getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageLayout = PageLayout.create(activity, inflater, container);
        webView = (WebView) inflater.inflate(R.layout.base_webview_layout, pageLayout.getContentGroup(), false);
        pageLayout.setContentView(webView);
        return pageLayout.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageLayout.enableBackButton(activity);
        // A null title becomes empty text; onReceivedTitle then fills it in from the page.
        pageLayout.setTitleText(title == null ? "" : title);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A given title is never replaced. A null or empty one is replaced each time the
                // page reports a non-null title.
                if (TextUtils.isEmpty(title) && pageTitle != null) {
                    pageLayout.setTitleText(pageTitle);
                }
            }
        });
        // A null or empty url leaves the view blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean shouldInterceptBackPress() {
        // Returning true consumes the back key after one step back in history; false leaves the
        // key to the host.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Frees the WebView together with its view; a rebuilt view gets a new WebView in
        // onCreateView.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroyView();
    }
}
