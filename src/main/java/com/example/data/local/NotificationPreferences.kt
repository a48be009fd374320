/*
 * Keeps notification settings and per-user check state in one Preferences DataStore named
 * notifications_prefs, which every instance reaches through the Context extension. The three
 * toggles are exposed in two ways: as flows, built from small Flow and FlowCollector wrappers that
 * map each Preferences snapshot to a Boolean, and as suspend reads taken from the first snapshot.
 * Check state (timestamps, order statuses, notified products, last user id) is written inside edit
 * blocks. onUserChanged and clearSession wipe that state and leave the toggles in place.
 */
package com.example.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/** DataStore top-level extension — входит в файл NotificationPreferences.kt. */
internal val Context.notificationDataStore: DataStore<Preferences> by
preferencesDataStore(name = "notifications_prefs")

class NotificationPreferences(private val context: Context) {

    // The keys are public so the collector classes and top-level edit helpers use the same
    // entries, and a missing boolean key reads as true everywhere.
    companion object {
        val KEY_LAST_ORDERS_CHECK = stringPreferencesKey("last_orders_check")
        val KEY_LAST_PRODUCTS_CHECK = stringPreferencesKey("last_products_check")
        val KEY_ORDER_STATUSES = stringSetPreferencesKey("order_statuses")
        val KEY_NOTIFIED_PRODUCTS = stringSetPreferencesKey("notified_products")

        // Настройки пользователя (master switch)
        val KEY_NOTIFICATIONS_ENABLED = booleanPreferencesKey("notifications_enabled")
        val KEY_ORDER_NOTIF_ENABLED = booleanPreferencesKey("order_notif_enabled")
        val KEY_PRODUCT_NOTIF_ENABLED = booleanPreferencesKey("product_notif_enabled")

        // Ключ для отслеживания userId (против смешивания аккаунтов)
        val KEY_LAST_USER_ID = longPreferencesKey("last_user_id")
    }

    // --- Настройки пользователя (читаются из ОДНОГО источника) ---

    val notificationsEnabled: Flow<Boolean> = NotificationsEnabledFlow(context.notificationDataStore.data)

    // Reports the stored order toggle alone; unlike areOrderNotifEnabled, it does not fold in the
    // master switch.
    val orderNotifEnabled: Flow<Boolean> = OrderNotifEnabledFlow(context.notificationDataStore.data)

    val productNotifEnabled: Flow<Boolean> = ProductNotifEnabledFlow(context.notificationDataStore.data)

    suspend fun areNotificationsEnabled(): Boolean {
        return context.notificationDataStore.data.first()[KEY_NOTIFICATIONS_ENABLED] ?: true
    }

    suspend fun areOrderNotifEnabled(): Boolean {
        // The master switch wins: when it is off this returns false without reading the order
        // toggle, and otherwise it reads a second snapshot.
        if (!areNotificationsEnabled()) return false
        return context.notificationDataStore.data.first()[KEY_ORDER_NOTIF_ENABLED] ?: true
    }

    suspend fun areProductNotifEnabled(): Boolean {
        if (!areNotificationsEnabled()) return false
        return context.notificationDataStore.data.first()[KEY_PRODUCT_NOTIF_ENABLED] ?: true
    }

    suspend fun setNotificationsEnabled(enabled: Boolean) {
        context.notificationDataStore.edit { it.setNotificationsEnabledEdit(enabled) }
    }

    suspend fun setOrderNotifEnabled(enabled: Boolean) {
        context.notificationDataStore.edit { it.setOrderNotifEnabledEdit(enabled) }
    }

    suspend fun setProductNotifEnabled(enabled: Boolean) {
        context.notificationDataStore.edit { setProductNotifEnabledEdit(it, enabled) }
    }

    // --- Состояние проверок (обнуляется при смене пользователя) ---

    suspend fun getLastOrdersCheck(): String? {
        return context.notificationDataStore.data.first()[KEY_LAST_ORDERS_CHECK]
    }

    suspend fun setLastOrdersCheck(isoTime: String?) {
        context.notificationDataStore.edit {
            // A null argument removes the key, so getLastOrdersCheck returns null again; the
            // string is stored as given, without parsing.
            if (isoTime != null) it[KEY_LAST_ORDERS_CHECK] = isoTime
            else it.remove(KEY_LAST_ORDERS_CHECK)
        }
    }

    suspend fun getLastProductsCheck(): String? {
        return context.notificationDataStore.data.first()[KEY_LAST_PRODUCTS_CHECK]
    }

    suspend fun setLastProductsCheck(isoTime: String?) {
        context.notificationDataStore.edit {
            if (isoTime != null) it[KEY_LAST_PRODUCTS_CHECK] = isoTime
            else it.remove(KEY_LAST_PRODUCTS_CHECK)
        }
    }

    suspend fun getOrderStatuses(): Map<Long, String> {
        val prefs = context.notificationDataStore.data.first()
        val raw = prefs[KEY_ORDER_STATUSES] ?: emptySet()
        // Each entry is split at its first colon only, so "42:SHIPPED" gives 42 to SHIPPED and
        // "5:a:b" gives 5 to "a:b", while "7" and "x:Y" are dropped. If two entries share an id,
        // toMap keeps the one met last.
        return raw.mapNotNull {
            val parts = it.split(":", limit = 2)
            val id = parts.getOrNull(0)?.toLongOrNull()
            val status = parts.getOrNull(1)
            if (id != null && status != null) id to status else null
        }.toMap()
    }

    suspend fun setOrderStatuses(statuses: Map<Long, String>) {
        // Replaces the whole stored set; a status containing colons survives the round trip
        // because reading splits only at the first one.
        val list = statuses.map { "${it.key}:${it.value}" }.toSet()
        context.notificationDataStore.edit { setOrderStatusesEdit(it, list) }
    }

    // Uses the same key as getOrderStatuses but returns the raw encoded strings without decoding
    // them.
    suspend fun getKnownOrderStatuses(): Set<String> {
        return context.notificationDataStore.data.first()[KEY_ORDER_STATUSES] ?: emptySet()
    }

    suspend fun saveOrderStatuses(statuses: Set<String>) {
        context.notificationDataStore.edit { it.saveOrderStatusesEdit(statuses) }
    }

    suspend fun getNotifiedProducts(): Set<String> {
        return context.notificationDataStore.data.first()[KEY_NOTIFIED_PRODUCTS] ?: emptySet()
    }

    suspend fun addNotifiedProducts(productIds: List<String>) {
        context.notificationDataStore.edit { it.addNotifiedProductsEdit(productIds) }
    }

    suspend fun addNotifiedProductIds(newIds: Set<String>) {
        context.notificationDataStore.edit { it.addNotifiedProductIdsEdit(newIds) }
    }

    // --- userId tracking ---

    suspend fun getLastUserId(): Long? {
        return context.notificationDataStore.data.first()[KEY_LAST_USER_ID]
    }

    suspend fun setLastUserId(userId: Long?) {
        context.notificationDataStore.edit { it.setLastUserIdEdit(userId) }
    }

    /**
     * При смене пользователя — обнуляем ТОЛЬКО состояние проверок,
     * сохраняя переключатели в едином хранилище.
     */
    suspend fun onUserChanged(newUserId: Long?) {
        // With ==, two nulls count as the same user, so going from signed out to signed out clears
        // nothing.
        val lastUserId = getLastUserId()
        if (lastUserId == newUserId) return // тот же пользователь — ничего не чистим

        // The removals and the new id are written in one edit, so readers never see cleared state
        // paired with the old user id.
        context.notificationDataStore.edit { prefs ->
            prefs.remove(KEY_LAST_ORDERS_CHECK)
            prefs.remove(KEY_LAST_PRODUCTS_CHECK)
            prefs.remove(KEY_ORDER_STATUSES)
            prefs.remove(KEY_NOTIFIED_PRODUCTS)
            if (newUserId != null) prefs[KEY_LAST_USER_ID] = newUserId
            else prefs.remove(KEY_LAST_USER_ID)
        }
    }

    suspend fun clearSession() {
        // Unlike onUserChanged, this clears unconditionally and also drops the stored id, so the
        // next onUserChanged with any non-null id sees a change; the toggles stay.
        context.notificationDataStore.edit { prefs ->
            prefs.remove(KEY_LAST_USER_ID)
            prefs.remove(KEY_LAST_ORDERS_CHECK)
            prefs.remove(KEY_LAST_PRODUCTS_CHECK)
            prefs.remove(KEY_ORDER_STATUSES)
            prefs.remove(KEY_NOTIFIED_PRODUCTS)
        }
    }

    suspend fun clearOnLogout() = clearSession()

    suspend fun clearAll() {
        // Also erases the toggles, which then read as true again through their defaults.
        context.notificationDataStore.edit { it.clear() }
    }
}
