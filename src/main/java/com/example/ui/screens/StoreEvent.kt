/*
 * Two events signalling that the store has closed or reopened.
 */
package com.example.ui.screens

sealed class StoreEvent {
    data object StoreClosed : StoreEvent()

    data object StoreReopened : StoreEvent()
}
