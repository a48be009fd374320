package com.example

import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import android.content.Intent
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import coil.Coil
import coil.ImageLoader
import coil.request.ErrorResult
import android.content.Context
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.example.data.api.NetworkClient
import com.example.stubs.StubShop
import com.example.stubs.StubShopServer
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.rules.TestWatcher
import org.junit.runner.Description

/** The stub shop of this test run, fresh for every test, on the port of the app's base URL. */
object Stub {
    val server: StubShopServer get() = StubShopServer.ensureStarted(BuildConfig.API_BASE_URL)
    val shop: StubShop get() = server.shop
}

/** Starts each test with a fresh stub shop and no session, before MainActivity is launched. */
class FreshShop : TestWatcher() {
    override fun starting(description: Description) {
        // Robolectric runs no content provider, so WorkManager gets a fresh in-memory instance
        // with synchronous executors here (androidx.work:work-testing is not on Maven Central).
        val config = Configuration.Builder().setExecutor { it.run() }.setTaskExecutor { it.run() }.build()
        val create = Class.forName("androidx.work.impl.WorkManagerImplExtKt")
            .getMethod("createTestWorkManager", Context::class.java, Configuration::class.java, TaskExecutor::class.java)
        val context = ApplicationProvider.getApplicationContext<Context>()
        WorkManagerImpl.setDelegate(create.invoke(null, context, config, WorkManagerTaskExecutor(config.taskExecutor)) as WorkManagerImpl)
        // Coil's painters never let Compose go idle under Robolectric with many images on screen;
        // the tests check no image, so every image request fails at once.
        Coil.setImageLoader(
            ImageLoader.Builder(context).components {
                add(coil.intercept.Interceptor { chain -> ErrorResult(null, chain.request, IllegalStateException("no images in tests")) })
            }.build()
        )
        Stub.server.reset()
        NetworkClient.sessionManager.clearAuth()
        // The notification store is one per process here, so each test starts it empty.
        runBlocking { com.example.data.repository.AppRepositories.notificationPreferences.clearAll() }
    }
}

/**
 * Base of the app's tests: a fresh stub shop and no session for every test; the test sets the
 * stub's state it needs, then launches MainActivity under Robolectric.
 */
abstract class AppTest {
    val rule = createEmptyComposeRule()

    @get:Rule
    val chain: TestRule = RuleChain.outerRule(FreshShop()).around(rule)

    fun launch(intent: Intent? = null): ActivityScenario<MainActivity> =
        if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)

    /** Launches the app and waits for the splash to hand over to Home. */
    fun launchToHome(): ActivityScenario<MainActivity> = launch().also { rule.waitForTag("home_screen") }
}

/** Logs the stub's customer in through the app's own repository (as the login screen does). */
fun logInCustomer() = runBlocking {
    com.example.data.repository.AppRepositories.authRepository.login("cliente", "secreto123").getOrThrow()
}

fun SemanticsNodeInteractionsProvider.hasTag(tag: String) =
    onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

fun SemanticsNodeInteractionsProvider.hasText(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.waitForTag(tag: String, timeoutMs: Long = 10_000) = waitUntil(timeoutMs) { hasTag(tag) }

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) =
    try {
        waitUntil(timeoutMs) { hasText(text, substring) }
    } catch (e: androidx.compose.ui.test.ComposeTimeoutException) {
        throw AssertionError("\"$text\" not shown; the screen shows: " + screenTexts(), e)
    }

/** Waits for a text (a snackbar's, say) to leave the screen. */
fun ComposeTestRule.waitUntilGone(text: String, timeoutMs: Long = 10_000) = waitUntil(timeoutMs) { !hasText(text) }

/** Every text on the screen, for failure messages. */
fun SemanticsNodeInteractionsProvider.screenTexts(): List<String> =
    onAllNodes(androidx.compose.ui.test.SemanticsMatcher.keyIsDefined(androidx.compose.ui.semantics.SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { node -> node.config[androidx.compose.ui.semantics.SemanticsProperties.Text].map { it.text } }

/** Runs the main looper until the condition holds (view models resume there after network calls). */
fun awaitMain(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(10)
    }
}

/** The logged-in customer's cart filled through the app's own repository. */
fun fillCart(vararg productIds: Long) = kotlinx.coroutines.runBlocking {
    productIds.forEach { com.example.data.repository.AppRepositories.cartRepository.addItem(it, 0, 1).getOrThrow() }
}

/** A recipient in La Habana for the logged-in customer, made through the app's own repository. */
fun addRecipientInHavana(nombre: String = "Rosa") = kotlinx.coroutines.runBlocking {
    com.example.data.repository.AppRepositories.destinatariosRepository.createDestinatario(
        com.example.data.dto.DestinatarioRequestDto(nombre, "Díaz", "Calle 23 #45", "LH", "LH-PLAZA", "+53 5 1234567", true)
    ).getOrThrow().destinatario
}

/** An order of the logged-in customer placed through the app's own repository (cart filled first). */
fun placeOrder(gateway: String, productId: Long = 101): Long = kotlinx.coroutines.runBlocking {
    fillCart(productId)
    com.example.data.repository.AppRepositories.orderRepository.checkout(
        com.example.data.dto.CheckoutRequest(
            billing = com.example.data.dto.AddressDto(), paymentMethod = gateway, shippingMethodId = "flat_rate:1"
        )
    ).getOrThrow().order.id
}

/**
 * The app's real API, except that the calls [held] picks answer only once [release] completes,
 * as over a slow network.
 */
fun slowApi(release: kotlinx.coroutines.CompletableDeferred<Unit>, held: (name: String, args: Array<Any?>) -> Boolean): com.example.data.api.BffApiService {
    val real = NetworkClient.apiService
    return java.lang.reflect.Proxy.newProxyInstance(
        com.example.data.api.BffApiService::class.java.classLoader, arrayOf(com.example.data.api.BffApiService::class.java)
    ) { _, method, args ->
        val answer: suspend () -> Any? = {
            if (held(method.name, args)) release.await()
            kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn { continuation ->
                try {
                    method.invoke(real, *args.copyOf(args.size - 1), continuation)
                } catch (e: java.lang.reflect.InvocationTargetException) {
                    throw e.targetException
                }
            }
        }
        @Suppress("UNCHECKED_CAST")
        answer.startCoroutineUninterceptedOrReturn(args.last() as kotlin.coroutines.Continuation<Any?>)
    } as com.example.data.api.BffApiService
}

/** Runs the main looper for half a second, for an answer that must not change the state. */
fun idleMainForAWhile() = repeat(50) {
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
    Thread.sleep(10)
}
