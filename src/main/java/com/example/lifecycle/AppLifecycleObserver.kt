/*
 * Runs the repository's order and product notification checks on a background scope whenever the
 * observed owner starts, at most once per minute.
 */
package com.example.lifecycle

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.example.data.local.NotificationPreferences
import com.example.data.repository.AppRepositories
import com.example.data.repository.NotificationRepository
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Observer del ciclo de vida que, en `onStart`, verifica cambios de pedidos
 * (`checkOrderChanges()`) y luego productos nuevos (`checkNewProducts()`),
 * con un debounce mínimo de 60s entre ejecuciones.
 */
class AppLifecycleObserver(
    private val repo: NotificationRepository = AppRepositories.notificationRepository,
    private val prefs: NotificationPreferences = AppRepositories.notificationPreferences,
) : DefaultLifecycleObserver {

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope, so later starts can
     * still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lastRun = AtomicLong(0L)

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        val now = System.currentTimeMillis()
        // Example: a start 45,000 ms after the last accepted run is skipped, one at 60,000 ms
        // runs; the initial 0 lets the first start through.
        if (now - lastRun.get() < 60_000L) {
            Log.d("NOTIF", "AppLifecycleObserver: debounce, skip")
            return
        }
        // Set before launching, so a slow or failing check still counts toward the minute.
        lastRun.set(now)
        scope.launch {
            Log.d("NOTIF", "AppLifecycleObserver: check al abrir")
            // Each check is wrapped separately, so a failed order check still lets the product
            // check run.
            runCatching { repo.checkOrderChanges() }
                .onFailure { Log.w("NOTIF", "checkOrderChanges falló: ${it.message}") }
            runCatching { repo.checkNewProducts() }
                .onFailure { Log.w("NOTIF", "checkNewProducts falló: ${it.message}") }
        }
    }
}
