/*
 * Sealed set of check states, so a `when` over them can cover every case without an else branch.
 */
package com.example.ui.screens

sealed interface CheckState {
    data object Idle : CheckState
    data object Loading : CheckState
    data object NoChanges : CheckState
    // 変更あり
    data class Success(val orders: Int, val products: Int) : CheckState
    // エラー
    data class Error(val message: String) : CheckState
}
