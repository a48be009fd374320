/*
 * Waits two seconds, then clears the given copied flag.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun resetCopiedFlag(isCopied: MutableState<Boolean>) {
    delay(2000)
    isCopied.value = false
}
