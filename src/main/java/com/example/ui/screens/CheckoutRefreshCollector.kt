/*
 * Adapts a Unit flow to the checkout model: each emitted signal calls refreshDestinatarios.
 */
package com.example.ui.screens

import kotlinx.coroutines.flow.FlowCollector

internal class CheckoutRefreshCollector(private val model: CheckoutViewModel) :
    FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        model.refreshDestinatarios()
    }
}
