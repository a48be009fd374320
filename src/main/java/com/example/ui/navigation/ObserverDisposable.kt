/*
 * Returned from a DisposableEffect so that disposing the effect detaches the given observer from
 * the owner's lifecycle.
 */
package com.example.ui.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Helper class to remove observer when DisposableEffect is disposed.
 */
internal class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // After removal the observer gets no further lifecycle events once the effect leaves
        // composition.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
