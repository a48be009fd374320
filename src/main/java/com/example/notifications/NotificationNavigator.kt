/*
 * Passes notification-driven navigation events to collectors of events. There is no replay, so an
 * event emitted while nobody collects is lost.
 */
package com.example.notifications

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object NotificationNavigator {
    private val _events = MutableSharedFlow<NotificationNavigationEvent>(extraBufferCapacity = 10)
    val events: SharedFlow<NotificationNavigationEvent> = _events.asSharedFlow()

    /**
     * Emite un evento de navegación sin suspender (usa tryEmit).
     */
    fun tryNavigate(event: NotificationNavigationEvent) {
        // Never suspends, and its Boolean result is ignored.
        _events.tryEmit(event)
    }
}
