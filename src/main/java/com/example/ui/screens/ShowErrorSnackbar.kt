/*
 * Must run in a coroutine, since showSnackbar suspends until the snackbar is dismissed.
 */
package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * エラーメッセージをスナックバーで表示するユーティリティ関数。
 */

suspend fun showErrorSnackbar(
    snackbarHostState: SnackbarHostState,
    errorMsg: String
) {
    snackbarHostState.showSnackbar(errorMsg)
}
