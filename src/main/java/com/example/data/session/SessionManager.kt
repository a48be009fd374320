/*
 * Keeps the login credential, the cached user and a set of locally confirmed Zelle order ids in
 * private SharedPreferences, and mirrors login state in two StateFlows. The credential counts only
 * while its last-used time is within the inactivity window; getAuthHeader renews that time, and a
 * failed check wipes everything through clearAuth. Writers update storage first and then the
 * flows.
 */
package com.example.data.session

import android.content.Context
import android.content.SharedPreferences
import com.example.data.dto.SafeUserAddressAdapter
import com.example.data.dto.UserDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class SessionManager(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val moshi: Moshi = Moshi.Builder()
        .add(SafeUserAddressAdapter())
        .addLast(KotlinJsonAdapterFactory())
        .build()
    /**
     * SafeUserAddressAdapter is added before the reflective Kotlin factory, so Moshi consults it
     * first for the types it handles.
     */
    private val userAdapter: JsonAdapter<UserDto> = moshi.adapter(UserDto::class.java)

    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    private val _currentUser = MutableStateFlow<UserDto?>(null)
    val currentUser: StateFlow<UserDto?> = _currentUser.asStateFlow()

    init {
        // Read once both flows exist, since an expired session's clearAuth writes to them.
        _isLoggedIn.value = isSessionValid()
        _currentUser.value = loadUser()
    }

    /** Se emite cuando la sesión caduca. */
    private val _authExpiredEvent = MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1)
    val authExpiredEvent: SharedFlow<Unit> = _authExpiredEvent.asSharedFlow()

    /** True si hay credencial Y no pasó más de INACTIVITY_LIMIT_MS desde el último uso. */
    fun isSessionValid(): Boolean {
        val header = prefs.getString(KEY_AUTH_HEADER, null) ?: return false
        if (header.isBlank()) return false
        val lastUsed = prefs.getLong(KEY_LAST_USED, 0L)
        // A missing timestamp reads as 0, so a stored header without one still counts as no
        // session.
        if (lastUsed == 0L) return false
        // Example: last use 31 days ago exceeds the 30-day limit, so this check itself removes
        // everything and sets isLoggedIn to false.
        if (System.currentTimeMillis() - lastUsed > INACTIVITY_LIMIT_MS) {
            clearAuth()
            return false
        }
        return true
    }

    fun getAuthHeader(): String? {
        if (!isSessionValid()) return null
        // Only validated reads renew the timestamp, so each header fetch extends an active session
        // by another 30 days.
        updateLastUsed()
        return prefs.getString(KEY_AUTH_HEADER, null)
    }

    fun updateLastUsed() {
        prefs.edit().putLong(KEY_LAST_USED, System.currentTimeMillis()).apply()
    }

    fun saveAuth(authHeader: String, user: UserDto?) {
        prefs.edit()
            .putString(KEY_AUTH_HEADER, authHeader)
            .putLong(KEY_LAST_USED, System.currentTimeMillis())
            .apply {
                if (user != null) {
                    putString(KEY_USER_JSON, userAdapter.toJson(user))
                    _currentUser.value = user
                }
            }
            .apply()
        _isLoggedIn.value = true
    }

    fun updateUser(user: UserDto) {
        prefs.edit().putString(KEY_USER_JSON, userAdapter.toJson(user)).apply()
        _currentUser.value = user
    }

    fun clearAuth() {
        prefs.edit()
            .remove(KEY_AUTH_HEADER)
            .remove(KEY_LAST_USED)
            .remove(KEY_USER_JSON)
            .apply()
        _currentUser.value = null
        _isLoggedIn.value = false
    }

    fun clearSession() = clearAuth()

    // ── Zelle confirmados localmente (SharedPreferences) ─────────────────────
    fun markZelleConfirmed(orderId: Long) {
        // The set returned by getStringSet is copied before adding to it; ids are stored as
        // strings, so a repeated id is kept once.
        val current = prefs.getStringSet(KEY_ZELLE_CONFIRMED_ORDERS, emptySet())?.toMutableSet()
            ?: mutableSetOf()
        current.add(orderId.toString())
        prefs.edit().putStringSet(KEY_ZELLE_CONFIRMED_ORDERS, current).apply()
    }

    fun isZelleConfirmed(orderId: Long): Boolean {
        val current = prefs.getStringSet(KEY_ZELLE_CONFIRMED_ORDERS, emptySet()) ?: emptySet()
        return current.contains(orderId.toString())
    }

    // ── Notificar sesión expirada ────────────────────────────────────────────
    fun notifyAuthExpired() {
        clearAuth()
        // Storage is cleared first, so collectors already see isLoggedIn false; tryEmit never
        // suspends, the one-slot buffer covers a busy collector, and with no collector the event
        // is dropped.
        _authExpiredEvent.tryEmit(Unit)
    }

    private fun loadUser(): UserDto? {
        if (!isSessionValid()) return null
        val json = prefs.getString(KEY_USER_JSON, null) ?: return null
        // Unparseable JSON yields null rather than an exception.
        return try {
            userAdapter.fromJson(json)
        } catch (_: Exception) {
            null
        }
    }

    companion object {
        private const val PREFS_NAME = "delicias_session_prefs"
        private const val KEY_AUTH_HEADER = "key_auth_header"
        private const val KEY_USER_JSON = "key_user_json"
        private const val KEY_LAST_USED = "key_last_used"
        private const val KEY_ZELLE_CONFIRMED_ORDERS = "key_zelle_confirmed_orders"
        /**
         * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms; the 30L keeps the product from overflowing
         * Int.
         */
        private const val INACTIVITY_LIMIT_MS = 30L * 24 * 60 * 60 * 1_000
    }
}
