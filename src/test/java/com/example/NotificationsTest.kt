/*
 * Covers notifications from three places: the settings screen, the two background workers and
 * notification taps. runWorker calls the workers directly instead of scheduling them, so each call
 * is one synchronous doWork. That lets the tests check posts between runs through the shadow
 * NotificationManager. The first run of each worker only records what it finds, so a post appears
 * only after a shop change between runs, and a repeated run must not post it again. Tap tests
 * deliver the intent either to the running activity or as a fresh launch.
 */
package com.example

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.platform.app.InstrumentationRegistry
import com.example.notifications.NotificationHelper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.example.data.repository.AppRepositories
import com.example.workers.NewProductsWorker
import com.example.workers.OrderStatusWorker
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest : AppTest() {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Read again on each access, listing everything posted so far.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * Runs a worker as WorkManager would once its constraints hold (Robolectric reports no network
     * callbacks, so WorkManager itself would keep it waiting for the network).
     */
    private fun runWorker(create: (WorkerParameters) -> CoroutineWorker): ListenableWorker.Result {
        // Runs submitted tasks on the calling thread, so nothing is left queued when doWork
        // returns.
        val direct = Executor { it.run() }
        // Arguments in order: a random work id, no input data, no tags, default runtime extras,
        // zero run attempts, generation zero, then the executors, a factory and two updaters.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, direct,
            Dispatchers.Default, WorkManagerTaskExecutor(direct),
            object : WorkerFactory() {
                // The factory builds nothing; the worker comes from create instead.
                override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters) = null
            },
            ProgressUpdater { _, _, _ -> throw UnsupportedOperationException() },
            ForegroundUpdater { _, _, _ -> throw UnsupportedOperationException() }
        )
        // runBlocking waits on this thread for doWork and returns its Result.
        return runBlocking { create(params).doWork() }
    }

    /**
     * Tests that count posts grant this first; tests that only drive the settings UI can skip it.
     */
    private fun allowNotifications() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    private fun openSettings() {
        launchToHome()
        rule.onNodeWithText("Perfil").performClick()
        rule.onNodeWithText("Notificaciones").performScrollTo().performClick()
        rule.waitForTag("notification_settings")
    }

    @Test
    fun aSwitchChangeIsKeptWhenTheScreenOpensAgain() {
        logInCustomer()
        openSettings()
        rule.onNodeWithTag("notif_products").performClick()
        // Waits until the switch change is saved in preferences before leaving, so the reopened
        // screen has a stored value to read.
        awaitMain { runBlocking { !AppRepositories.notificationPreferences.areProductNotifEnabled() } }
        rule.onNodeWithTag("top_bar_back_button").performClick()
        rule.onNodeWithText("Notificaciones").performScrollTo().performClick()
        rule.waitForTag("notification_settings")
        // runCatching turns a failed assertion into false, so waitUntil keeps polling until the
        // switch shows off.
        rule.waitUntil { runCatching { rule.onNodeWithTag("notif_products").assertIsOff() }.isSuccess }
        assertFalse(runBlocking { AppRepositories.notificationPreferences.areProductNotifEnabled() })
    }

    @Test
    fun turningNotificationsBackOnActivatesThem() {
        allowNotifications()
        logInCustomer()
        openSettings()
        rule.onNodeWithTag("notif_master").performClick()
        // Turning the master switch off disables the per-type switches, checked here on the order
        // switch.
        rule.waitUntil { runCatching { rule.onNodeWithTag("notif_orders").assertIsNotEnabled() }.isSuccess }
        rule.onNodeWithTag("notif_master").performClick()
        rule.waitForText("Notificaciones activadas")
        rule.waitUntil { runCatching { rule.onNodeWithTag("notif_orders").assertIsEnabled() }.isSuccess }
    }

    @Test
    fun checkNowReportsNothingThenAnOrderChange() {
        allowNotifications()
        logInCustomer()
        val id = placeOrder("tarjeta")
        openSettings()
        rule.onNodeWithTag("notif_check_now").performClick()
        // The order has not changed since it was recorded, so the manual check reports nothing.
        rule.waitForText("No hay novedades")
        Stub.shop.setOrderStatus(id, "completed")
        rule.onNodeWithTag("notif_check_now").performClick()
        // The summary counts one updated order and no new products.
        rule.waitForText("Pedidos actualizados: 1. Productos nuevos: 0.")
    }

    @Test
    fun orderWorkerPostsAStatusChangeOnce() {
        allowNotifications()
        logInCustomer()
        val id = placeOrder("tarjeta")
        // The first run only records the statuses it finds.
        assertEquals(ListenableWorker.Result.success(), runWorker { OrderStatusWorker(app, it) })
        assertEquals(0, notifications.size)
        Stub.shop.setOrderStatus(id, "processing")
        runWorker { OrderStatusWorker(app, it) }
        // The status processing is turned into a payment-received text that names the order id.
        assertEquals("Pago recibido. Tu pedido #$id está siendo preparado.", shadowOf(notifications.single()).contentText)
        runWorker { OrderStatusWorker(app, it) }
        // A third run with no change posts nothing more, so the count stays at one.
        assertEquals(1, notifications.size)
    }

    @Test
    fun newProductIsNotifiedOnce() {
        allowNotifications()
        logInCustomer()
        runWorker { NewProductsWorker(app, it) }
        // The first run seeds the products already in the shop, so nothing is posted.
        assertEquals(0, notifications.size)
        Stub.shop.addProduct("Turrón de maní", 4.0)
        runWorker { NewProductsWorker(app, it) }
        assertEquals(true, shadowOf(notifications.single()).contentText?.contains("Turrón de maní"))
        runWorker { NewProductsWorker(app, it) }
        assertEquals(1, notifications.size)
    }

    @Test
    fun aNotificationTappedWhileTheAppIsOpenOpensItsProduct() {
        val scenario = launchToHome()
        val tap = Intent(app, MainActivity::class.java)
            .setAction(NotificationHelper.ACTION_VIEW_PRODUCT)
            .putExtra(NotificationHelper.EXTRA_PRODUCT_ID, 202L)
        // callActivityOnNewIntent hands the tap to the activity that is already running, as when
        // the app is open.
        scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, tap) }
        rule.waitForTag("product_detail")
        rule.waitForText("Picadillo de res")
    }

    @Test
    fun tappingAnOrderNotificationOpensThatOrder() {
        allowNotifications()
        logInCustomer()
        val id = placeOrder("cod")
        // Posts the notification directly through the helper with status completed, whatever the
        // shop holds for the order.
        AppRepositories.notificationHelper.showOrderStatusNotification(id, id.toString(), "completed")
        // savedIntent is the intent wrapped in the notification's PendingIntent, launched here as
        // a fresh start.
        val tap = shadowOf(notifications.single().contentIntent).savedIntent
        launch(tap)
        rule.waitForTag("order_detail")
        rule.waitForText("Pedido #$id")
        // The detail screen shows the shop's status for this cash order, not the "completed" that
        // was passed to the notification.
        rule.onNodeWithText("Completado").assertDoesNotExist()
    }
}
