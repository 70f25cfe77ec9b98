package com.lorrefen.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorrefen.R;

/**
 * Base of fragments that show a page in a WebView. Its view is R.layout.playback_layout, which
 * holds the WebView (R.id.webview) and a container for full-screen video
 * (R.id.custom_view_container). onCreateView inflates it, calls setupWebView and then
 * addAdditionViews, and returns the view, so onViewCreated runs with mWebView and
 * mCustomViewContainer set.
 */
public abstract class BaseWebFragment extends BaseFragment {

    protected WebView mWebView;
    protected ViewGroup mCustomViewContainer;

    /**
     * Sets the clients and settings of the WebView, before any page is loaded.
     */
    protected abstract void setupWebView(WebView webView);

    /**
     * Adds views of the subclass to the inflated layout. The view returned becomes the fragment's
     * view; returning the layout itself keeps it as it is.
     */
    protected abstract View addAdditionViews(View layout);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.playback_layout, container, false);
        mWebView = (WebView) layout.findViewById(R.id.webview);
        mCustomViewContainer = (ViewGroup) layout.findViewById(R.id.custom_view_container);
        setupWebView(mWebView);
        View view = addAdditionViews(layout);
        return view != null ? view : layout;
    }
}
