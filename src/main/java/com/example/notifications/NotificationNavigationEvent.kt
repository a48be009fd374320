package com.example.notifications

/**
 * Sealed, so a when over these events without else must handle all four cases.
 */
sealed interface NotificationNavigationEvent {
    /** Abrir el catálogo de productos. */
    data object OpenCatalog : NotificationNavigationEvent
    data class OpenProduct(val productId: Long) : NotificationNavigationEvent
    /** Abrir el listado de pedidos. */
    data object OpenOrders : NotificationNavigationEvent
    /** Abrir el detalle de un pedido. */
    data class OpenOrder(val orderId: Long) : NotificationNavigationEvent
}
