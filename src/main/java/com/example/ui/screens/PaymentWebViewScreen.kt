/*
 * Shows a payment page in an embedded WebView and reports back with the order id when the user
 * leaves. The URL arrives Base64-encoded in the route and is decoded once per encoded value. Both
 * the system back action and the button call onFinished with the same id.
 */
package com.example.ui.screens

import android.util.Base64
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun PaymentWebViewScreen(encodedUrl: String, orderId: Long, onFinished: (Long) -> Unit) {
    // The same flags as Screen.PaymentWebView.createRoute.
    val url = remember(encodedUrl) { String(Base64.decode(encodedUrl, Base64.URL_SAFE or Base64.NO_WRAP)) }
    BackHandler { onFinished(orderId) }
    Column(Modifier.fillMaxSize().testTag("payment_webview")) {
        // The factory runs only when the view is created, so the page is loaded once and not on
        // recomposition.
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    // A plain WebViewClient keeps link navigation inside this WebView instead of
                    // handing it to another app.
                    webViewClient = WebViewClient()
                    loadUrl(url)
                }
            },
            modifier = Modifier.weight(1f).fillMaxWidth()
        )
        Button(onClick = { onFinished(orderId) }, modifier = Modifier.fillMaxWidth().padding(8.dp).testTag("payment_done")) {
            Text("Volver al pedido")
        }
    }
}
