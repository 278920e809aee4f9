/*
 * Loads one URL into a WebView and reports page start, finish and main-frame failure to
 * WebViewViewModel. That view model drives the loader, the swap between the page and the empty
 * view, and the reloads requested through retry.
 */
package com.dalronor.smartworkspace.app.screens.webview

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.dalronor.core.screen.webview.WebViewViewModel
import com.dalronor.smartworkspace.app.databinding.FragWebviewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Shows the page of the argument "url" (a link of the settings): the loader while it loads, the
 * empty view with its retry button when it could not be loaded.
 */
class WebViewFragment : Fragment() {

    private val viewModel: WebViewViewModel by viewModel()
    private var binding: FragWebviewBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragWebviewBinding.inflate(inflater, container, false).also { binding = it }
        // A missing argument gives an empty string rather than a crash.
        val url = requireArguments().getString(ARG_URL).orEmpty()
        with(binding) {
            webview.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) = viewModel.onPageStarted()
                override fun onPageFinished(view: WebView?, url: String?) = viewModel.onPageFinished()
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    // Only main-frame errors mark the page as failed, so a failing image or script
                    // leaves the page shown. A null request counts as main frame.
                    if (request?.isForMainFrame != false) viewModel.onPageFailed()
                }
            }
            retryButton.setOnClickListener { viewModel.retry() }
            viewModel.loading.observe(viewLifecycleOwner) { loading.isVisible = it }
            viewModel.failed.observe(viewLifecycleOwner) {
                empty.isVisible = it
                // The page and the empty view are never shown together.
                webview.isVisible = !it
            }
            // Each reload emission loads the same URL again, the one read from the arguments
            // above.
            viewModel.reload.observe(viewLifecycleOwner) { webview.loadUrl(url) }
            // Called after the client and observers are set, so the first page's callbacks already
            // reach the view model.
            webview.loadUrl(url)
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        const val ARG_URL = "url"
    }
}
