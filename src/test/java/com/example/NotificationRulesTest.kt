/*
 * Tests the rules behind order and new-product notifications without the UI, calling the
 * repository and preferences from AppRepositories directly. Posted notifications are counted
 * through Robolectric's shadow NotificationManager. The repository keeps its memory in the
 * preferences: known order statuses, notified product ids, last check times and the last user.
 * Each test presets or inspects those to steer a check. FreshShop resets the shop for every test,
 * and the permission granted before each test lets posts go through.
 */
package com.example

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.repository.AppRepositories
import com.example.data.repository.NotificationRepository
import com.example.lifecycle.AppLifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationRulesTest {
    @get:Rule
    val fresh = FreshShop()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * These are getters, not stored values, so each access reads whatever AppRepositories holds at
     * that moment.
     */
    private val prefs get() = AppRepositories.notificationPreferences
    private val repo get() = AppRepositories.notificationRepository
    /**
     * Counts every notification posted so far, not only the latest one.
     */
    private val posted get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.size

    @Before
    fun allow() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    @Test
    fun firstRunSeedsWithoutNotifying() = runBlocking {
        logInCustomer()
        val id = placeOrder("tarjeta")
        Stub.shop.addProduct("Recién llegado", 3.0, createdAt = Instant.now().minus(1, ChronoUnit.HOURS))
        // The first order check only records the statuses it finds, so it reports no change.
        assertEquals(0, repo.checkOrderChanges())
        assertEquals(mapOf(id to "pending"), prefs.getOrderStatuses())
        // Products of the last 48 hours are still news on the first run; older ones are seeded.
        assertEquals(1, repo.checkNewProducts())
        // Products that were already in the shop are stored as notified, so later runs will not
        // announce them.
        assertTrue(prefs.getNotifiedProducts().containsAll(listOf("101", "301")))
        // Only the new product caused a post; the seeded order produced none.
        assertEquals(1, posted)
    }

    @Test
    fun theAppsStartChecksOrdersThroughTheLifecycleObserver() {
        logInCustomer()
        val id = placeOrder("tarjeta")
        runBlocking { repo.checkOrderChanges() }
        Stub.shop.setOrderStatus(id, "cancelled")
        // Calling onStart directly acts as the process coming to the foreground. The check it
        // starts runs asynchronously, so the test waits on the main thread until one notification
        // is posted.
        AppLifecycleObserver().onStart(ProcessLifecycleOwner.get())
        awaitMain { posted == 1 }
    }

    @Test
    fun checksLookBackSevenDaysAtMost() = runBlocking {
        logInCustomer()
        val id = placeOrder("tarjeta")
        val tenDaysAgo = Instant.now().minus(10, ChronoUnit.DAYS).toString()
        prefs.setOrderStatuses(mapOf(id to "pending"))
        prefs.setLastOrdersCheck(tenDaysAgo)
        Stub.shop.setOrderStatus(id, "completed", at = Instant.now().minus(8, ChronoUnit.DAYS))
        // The last check was ten days ago, yet a change from eight days ago falls outside the
        // seven-day window and is not reported.
        assertEquals(0, repo.checkOrderChanges())
        prefs.setLastProductsCheck(tenDaysAgo)
        Stub.shop.addProduct("Viejo", 1.0, createdAt = Instant.now().minus(8, ChronoUnit.DAYS))
        Stub.shop.addProduct("Nuevo", 1.0, createdAt = Instant.now().minus(1, ChronoUnit.DAYS))
        // Of the two products, only the one from a day ago lies within seven days.
        assertEquals(1, repo.checkNewProducts())
        assertEquals(1, posted)
    }

    @Test
    fun dateFormatsTheApiUses() {
        val zone = ZoneId.systemDefault()
        val local = LocalDateTime.of(2026, 1, 2, 3, 4, 5).atZone(zone).toInstant()
        // Surrounding spaces are trimmed, and a Z suffix is read as UTC.
        assertEquals(Instant.parse("2026-01-02T03:04:05Z"), NotificationRepository.parseDateToInstant(" 2026-01-02T03:04:05Z "))
        // Text without an offset is read in the system default zone, whether a T or a space
        // separates date and time.
        assertEquals(local, NotificationRepository.parseDateToInstant("2026-01-02T03:04:05"))
        assertEquals(local, NotificationRepository.parseDateToInstant("2026-01-02 03:04:05"))
        // An explicit offset is honoured: 03:04:05 at +02:00 is 01:04:05 UTC.
        assertEquals(Instant.parse("2026-01-02T01:04:05Z"), NotificationRepository.parseDateToInstant("2026-01-02T03:04:05+02:00"))
        // A bare date maps to the start of that day in the default zone.
        assertEquals(LocalDate.of(2026, 1, 2).atStartOfDay(zone).toInstant(), NotificationRepository.parseDateToInstant("2026-01-02"))
        // Unparseable text and null both give null rather than throwing.
        assertNull(NotificationRepository.parseDateToInstant("ayer"))
        assertNull(NotificationRepository.parseDateToInstant(null))
    }

    @Test
    fun orderStatusesRoundTripAndAUserChangeResetsTheChecks() = runBlocking {
        val statuses = mapOf(1L to "pending", 22L to "on-hold")
        prefs.setOrderStatuses(statuses)
        assertEquals(statuses, prefs.getOrderStatuses())
        // saveOrderStatuses takes "id:status" strings and replaces the earlier map. Entries
        // without that form, such as "roto", are dropped.
        prefs.saveOrderStatuses(setOf("3:processing", "roto"))
        assertEquals(mapOf(3L to "processing"), prefs.getOrderStatuses())
        prefs.setLastUserId(4)
        prefs.setProductNotifEnabled(false)
        // The same user id keeps the recorded statuses.
        prefs.onUserChanged(4)
        assertEquals(mapOf(3L to "processing"), prefs.getOrderStatuses())
        // A different user clears the statuses and becomes the last user, while the product switch
        // keeps its false value.
        prefs.onUserChanged(5)
        assertTrue(prefs.getOrderStatuses().isEmpty())
        assertEquals(5L, prefs.getLastUserId())
        assertEquals(false, prefs.areProductNotifEnabled())
    }
}
