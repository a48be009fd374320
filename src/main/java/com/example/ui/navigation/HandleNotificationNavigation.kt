/*
 * Maps a notification navigation event to its screen route and navigates there with the given
 * controller, so a tapped notification opens the matching screen.
 */
package com.example.ui.navigation

import androidx.navigation.NavHostController

import com.example.notifications.NotificationNavigationEvent

/**
 * Handles navigation events from notifications.
 */
internal fun handleNotificationNavigation(
    event: NotificationNavigationEvent,
    navController: NavHostController
) {
    // No navigation options are passed in any branch, so the destination is added on top of the
    // current back stack.
    when (event) {
        is NotificationNavigationEvent.OpenOrder -> {
            // Order and product routes are built from the event's id, while catalog and orders use
            // fixed routes.
            navController.navigate(Screen.OrderDetail.createRoute(event.orderId))
        }
        is NotificationNavigationEvent.OpenProduct -> {
            navController.navigate(Screen.ProductDetail.createRoute(event.productId))
        }
        is NotificationNavigationEvent.OpenCatalog -> {
            navController.navigate(Screen.Tienda.route)
        }
        is NotificationNavigationEvent.OpenOrders -> {
            navController.navigate(Screen.Orders.route)
        }
    }
}
