/*
 * Holds the store's open or closed status for the UI and keeps it current while the app is in the
 * foreground. Every fetched status, whether from refresh or from the polling loop, passes through
 * applyNewStatus. That method publishes the status, emits a reopen or close event when closed
 * flips, and starts or stops polling. While the store is closed, a single polling coroutine
 * refetches on a schedule from calculateNextDelayMillis. The schedule aims just before nextOpen
 * and backs off after failures. isAppInForeground and consecutiveFailures are shared between
 * refresh, the polling loop and setAppForegroundState.
 */
package com.example.ui.screens

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.BuildConfig
import com.example.data.dto.StoreStatusDto
import com.example.data.repository.AppRepositories
import com.example.data.repository.StoreRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class StoreViewModel(
    private val storeRepository: StoreRepository = AppRepositories.storeRepository
) : ViewModel() {

    /**
     * Seeded once from the repository's current snapshot; in this class it changes only through
     * applyNewStatus.
     */
    private val _storeStatus = MutableStateFlow<StoreStatusDto?>(storeRepository.storeStatus.value)
    val storeStatus: StateFlow<StoreStatusDto?> = _storeStatus.asStateFlow()

    /**
     * Starts true because init immediately launches a refresh.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isPollingActive = MutableStateFlow(false)
    val isPollingActive: StateFlow<Boolean> = _isPollingActive.asStateFlow()

    /**
     * With replay 0, an event emitted while nobody collects is dropped; the buffer of 8 lets
     * tryEmit succeed for slow collectors without suspending.
     */
    private val _storeEvents = MutableSharedFlow<StoreEvent>(extraBufferCapacity = 8)
    val storeEvents: SharedFlow<StoreEvent> = _storeEvents.asSharedFlow()

    private var pollingJob: Job? = null
    var isAppInForeground = true
        private set
    var consecutiveFailures = 0
        private set

    init {
        refresh(false)
    }

    fun setAppForegroundState(isInForeground: Boolean) {
        // Repeated calls with the same state are ignored, so the forced refresh below runs only on
        // a real change.
        if (isAppInForeground == isInForeground) return
        isAppInForeground = isInForeground
        if (BuildConfig.DEBUG) {
            Log.d("StoreViewModel", "App foreground state changed: isForeground=$isInForeground")
        }

        if (isInForeground) {
            // Clearing failures before the forced refresh lets polling restart at normal cadence
            // after the three-failure stop.
            consecutiveFailures = 0
            refresh(true)
        } else {
            stopPolling()
        }
    }

    /**
     * Each call launches its own coroutine, so overlapping refreshes can run, and whichever
     * finishes first clears isLoading.
     */
    fun refresh(force: Boolean = false) {
        viewModelScope.launch {
            _isLoading.value = true
            val result = storeRepository.getStoreStatus(force)
            
            result.onSuccess { newStatus ->
                consecutiveFailures = 0
                if (BuildConfig.DEBUG) {
                    Log.d("StoreViewModel", "StoreViewModel updated: " +
                            "closed=${newStatus.closed}, reason=${newStatus.reason}, message=${newStatus.message}")
                }
                applyNewStatus(newStatus)
            }.onFailure { error ->
                if (BuildConfig.DEBUG) {
                    Log.w("StoreViewModel", "StoreViewModel refresh failed: ${error.message}")
                }
                // On failure, an existing status is kept; only a missing one is replaced by an
                // open status, so storeStatus is non-null after the first attempt.
                if (_storeStatus.value == null) {
                    applyNewStatus(StoreStatusDto(closed = false))
                }
            }
            _isLoading.value = false
        }
    }

    private fun applyNewStatus(newStatus: StoreStatusDto) {
        val oldStatus = _storeStatus.value
        _storeStatus.value = newStatus
        // The old value is read before the overwrite so the transition check compares the previous
        // and new status.
        checkStatusTransition(oldStatus, newStatus)
        if (newStatus.closed) {
            startPollingIfNeeded()
        } else {
            stopPolling()
        }
    }

    fun startPollingIfNeeded() {
        // Keeps at most one polling loop; a call from the running loop's own applyNewStatus
        // returns here.
        if (pollingJob?.isActive == true) return
        val status = _storeStatus.value
        // Nothing to poll when the store is open, the status is unknown or the app is
        // backgrounded.
        if (status?.closed != true || !isAppInForeground) {
            _isPollingActive.value = false
            return
        }

        _isPollingActive.value = true
        pollingJob = viewModelScope.launch {
            try {
                while (isActive && isAppInForeground) {
                    val currentStatus = _storeStatus.value
                    if (currentStatus?.closed != true) {
                        break
                    }

                    val delayMillis = calculateNextDelayMillis(currentStatus, consecutiveFailures)
                    if (BuildConfig.DEBUG) {
                        Log.d("StoreViewModel", "Store status polling: next check in ${delayMillis / 1000}s " +
                                "(failures=$consecutiveFailures, nextOpen=${currentStatus.nextOpen})")
                    }
                    
                    delay(delayMillis)

                    // Foreground or status may have changed during the wait, so both are checked
                    // again before fetching.
                    if (!isActive || !isAppInForeground) break
                    if (_storeStatus.value?.closed != true) break

                    val result = storeRepository.getStoreStatus(forceRefresh = true)
                    result.onSuccess { newStatus ->
                        consecutiveFailures = 0
                        if (BuildConfig.DEBUG) {
                            Log.d("StoreViewModel", "Store status polling: " +
                                    "closed=${newStatus.closed}, reason=${newStatus.reason}, nextOpen=${newStatus.nextOpen}")
                        }
                        // When the status is open, applyNewStatus calls stopPolling and cancels
                        // this job; the return below ends the loop anyway.
                        applyNewStatus(newStatus)
                        if (!newStatus.closed) {
                            return@launch
                        }
                    }.onFailure { error ->
                        consecutiveFailures++
                        if (BuildConfig.DEBUG) {
                            Log.w("StoreViewModel", "Store status polling failed ($consecutiveFailures/3): ${error.message}")
                        }
                        // Delays before the 2nd and 3rd attempts are 60s and 120s; on the third
                        // failure polling stops until setAppForegroundState(true) or a successful
                        // refresh restarts it.
                        if (consecutiveFailures >= 3) {
                            if (BuildConfig.DEBUG) {
                                Log.w("StoreViewModel", "Store status polling: 3 consecutive failures reached. Stopping polling until next foreground or manual refresh.")
                            }
                            stopPolling()
                            return@launch
                        }
                    }
                }
            } finally {
                // Runs on break, return or cancellation, so the flag never stays true after the
                // loop ends.
                _isPollingActive.value = false
            }
        }
    }

    fun stopPolling() {
        pollingJob?.cancel()
        pollingJob = null
        _isPollingActive.value = false
    }

    /**
     * Time and failure count are parameters, so the schedule can be computed for any moment.
     */
    fun calculateNextDelayMillis(
        status: StoreStatusDto,
        failures: Int = consecutiveFailures,
        currentTimeMillis: Long = System.currentTimeMillis()
    ): Long {
        if (failures > 0) {
            // Shift capped at 4: failures 1→60s, 2→120s, 3→240s, 4→480s capped to 300s.
            val multiplier = 1L shl (failures - 1).coerceAtMost(4)
            val backoffSeconds = (60L * multiplier).coerceAtMost(300L)
            return backoffSeconds * 1000L
        }

        val nextOpenEpochMillis = status.getNextOpenEpochMillis()
        // A missing or past nextOpen falls through to a flat 60s.
        if (nextOpenEpochMillis != null && nextOpenEpochMillis > currentTimeMillis) {
            val msUntilOpen = nextOpenEpochMillis - currentTimeMillis

            // More than a day away, checks every five minutes.
            if (msUntilOpen > 86_400_000L) {
                return 300_000L // 5 minutes
            }
            // Aim to check about one minute before opening
            val delay = msUntilOpen - 60_000L
            // Examples: 3 min away → 120s; 45s away → 45s; 10s away → 15s; 70s away → 10s is
            // outside the range → 60s; 10 min away → 60s.
            return if (delay <= 0) {
                maxOf(15_000L, msUntilOpen)
            } else if (delay in 15_000L..300_000L) {
                delay
            } else {
                60_000L
            }
        } else {
            return 60_000L
        }
    }

    private fun checkStatusTransition(oldStatus: StoreStatusDto?, newStatus: StoreStatusDto) {
        // The first status ever applied emits no event.
        if (oldStatus == null) return
        if (oldStatus.closed && !newStatus.closed) {
            _storeEvents.tryEmit(StoreEvent.StoreReopened)
            if (BuildConfig.DEBUG) {
                Log.i("StoreViewModel", "Store status transition: Store has REOPENED!")
            }
        } else if (!oldStatus.closed && newStatus.closed) {
            _storeEvents.tryEmit(StoreEvent.StoreClosed)
            if (BuildConfig.DEBUG) {
                Log.i("StoreViewModel", "Store status transition: Store has CLOSED!")
            }
        }
    }

    fun isClosed(): Boolean = _storeStatus.value?.closed == true
    
    /**
     * A null or blank message falls back to the fixed default text.
     */
    fun getClosedMessage(): String = _storeStatus.value?.message?.takeIf { it.isNotBlank() } ?: "La tienda está cerrada temporalmente."
    
    /**
     * Reports "open" when no status or reason is known.
     */
    fun getReason(): String = _storeStatus.value?.reason ?: "open"
    
    fun getFormattedOpeningNotice(): String? = _storeStatus.value?.getFormattedOpeningNotice()

    fun clear() {
        stopPolling()
    }

    /**
     * Cancels polling explicitly and resets its flag as the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        clear()
    }
}
