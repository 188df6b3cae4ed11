/*
 * Web page inside the app. onCreateView gives the WebView two clients: the chrome client drives
 * the progress bar and the header title, and the WebViewClient switches the progress bar, the
 * retry view and the WebView itself on page start, finish and error. The url is read from the
 * arguments in onCreateView and loaded in onViewCreated; the retry click loads it again. Each
 * onResume posts "hide footer".
 */
package bbs.actoys.android.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import bbs.actoys.android.R;
import bbs.actoys.android.notification.Notification;

/**
 * In-app web page for the "url" argument. The header shows the page's title; a failed load shows
 * the retry button, which loads the url again.
 */
public class BaseBrowserFragment extends BaseFragment {

    private WebView webView;
    private ProgressBar progress;
    private View retry;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_brower, container, false);
        webView = (WebView) view.findViewById(R.id.base_brower_web_view);
        progress = (ProgressBar) view.findViewById(R.id.base_brower_progress);
        retry = view.findViewById(R.id.base_brower_retry);
        retry.setOnClickListener(this);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100, which matches a ProgressBar's default maximum.
                progress.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        // Arguments must be set; without them getArguments returns null and this line throws a
        // NullPointerException.
        url = getArguments().getString("url");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        // BaseFragment handles the click first; the retry check follows.
        super.onClick(v);
        if (v.getId() == R.id.base_brower_retry) {
            webView.loadUrl(url);
        }
    }

    /**
     * Set up when the fragment is constructed, so it is ready when onCreateView attaches it.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new load resets the screen: progress shown, retry hidden, and the WebView made
            // visible again after an error hid it.
            progress.setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only the progress bar changes here, so after an error the retry view stays up.
            progress.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Hides the WebView's own error page behind the retry button.
            view.setVisibility(View.INVISIBLE);
            retry.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        mCenter.postNotification(new Notification("hide footer"));
    }
}
