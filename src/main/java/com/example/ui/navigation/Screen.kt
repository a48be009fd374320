/*
 * Defines each navigation destination as a route pattern whose braces name its arguments.
 * Destinations that take arguments also get a createRoute that fills those same names with real
 * values. Optional arguments sit in the query part, so builders may leave them out, while path
 * arguments are always filled. Text and URL values are escaped or Base64-encoded before insertion
 * so they stay inside one path segment or query value.
 */
package com.example.ui.navigation

import android.net.Uri
import android.util.Base64

sealed class Screen(val route: String) {
    data object Splash : Screen("splash")
    data object Auth : Screen("auth?isRegister={isRegister}") {
        fun createRoute(isRegister: Boolean = false) = "auth?isRegister=$isRegister"
    }
    data object Home : Screen("home")
    data object Catalog : Screen("catalog?category={category}&search={search}") {
        fun createRoute(category: Long? = null, search: String? = null): String {
            val params = mutableListOf<String>()
            category?.let { params.add("category=$it") }
            // Blank search text is dropped, and Uri.encode escapes characters such as '&' and
            // spaces, so category 5 with "red shoes" yields
            // "catalog?category=5&search=red%20shoes"; with neither argument the bare "catalog" is
            // returned.
            if (!search.isNullOrBlank()) params.add("search=${Uri.encode(search)}")
            return if (params.isEmpty()) "catalog" else "catalog?${params.joinToString("&")}"
        }
    }
    data object ProductDetail : Screen("product_detail/{productId}") {
        fun createRoute(productId: Long) = "product_detail/$productId"
    }
    data object Cart : Screen("cart")
    data object Checkout : Screen("checkout")
    data object OrderConfirmation : Screen("order_confirmation/{orderId}?requiresPayment={requiresPayment}") {
        fun createRoute(orderId: Long, requiresPayment: Boolean = true) = "order_confirmation/$orderId?requiresPayment=$requiresPayment"
    }
    data object Orders : Screen("orders")
    data object OrderDetail : Screen("order_detail/{orderId}") {
        fun createRoute(orderId: Long) = "order_detail/$orderId"
    }
    data object PaymentWebView : Screen("payment_webview/{encodedUrl}/{orderId}") {
        fun createRoute(url: String, orderId: Long): String {
            // URL-safe Base64 uses '-' and '_' in place of '+' and '/', and NO_WRAP avoids line
            // breaks, so slashes in the payment URL cannot split the route's path segments.
            val encoded = Base64.encodeToString(url.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
            return "payment_webview/$encoded/$orderId"
        }
    }
    data object ZellePayment : Screen("zelle_payment/{orderId}?instructions={instructions}") {
        fun createRoute(orderId: Long, instructionsJson: String? = null): String {
            // Null or blank instructions leave out the query parameter rather than encoding an
            // empty value.
            return if (instructionsJson.isNullOrBlank()) {
                "zelle_payment/$orderId"
            } else {
                val encoded = Base64.encodeToString(
                    instructionsJson.toByteArray(),
                    Base64.URL_SAFE or Base64.NO_WRAP
                )
                "zelle_payment/$orderId?instructions=$encoded"
            }
        }
    }
    data object Profile : Screen("profile")
    data object EditProfile : Screen("account/edit_profile")
    data object ChangeEmail : Screen("account/change_email")
    data object ChangePassword : Screen("account/change_password")
    data object Destinatarios : Screen("destinatarios")
    data object DestinatarioForm : Screen("destinatario_form?id={id}") {
        fun createRoute(id: Long? = null) = if (id != null) "destinatario_form?id=$id" else "destinatario_form"
    }
    data object ForgotPassword : Screen("auth/forgot_password")
    data object Tienda : Screen("tienda")
    data object Support : Screen("support")
    data object NotificationSettings : Screen("notification_settings")
}
