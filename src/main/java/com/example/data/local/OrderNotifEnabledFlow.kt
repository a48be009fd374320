/*
 * A cold flow that, on each collect, subscribes to the Preferences upstream and emits the order
 * toggle through OrderNotifEnabledCollector.
 */
package com.example.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OrderNotifEnabledFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(OrderNotifEnabledCollector(collector))
    }
}
