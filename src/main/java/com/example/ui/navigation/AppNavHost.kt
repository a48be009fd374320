/*
 * Builds the app's single navigation graph inside a Scaffold whose top bar, bottom bar and
 * snackbar host follow the current route. One SnackbarHostState and one StoreViewModel are shared,
 * so store events and screen messages land in the same host. Effects feed app-wide streams into
 * navigation: foreground state goes to the store view model, an expired session opens login, and
 * notification events wait until the splash is gone. Tabs share one navigate call that saves and
 * restores their stacks. Other screens push onto the stack, and the payment flows trim it with
 * popUpTo.
 */
package com.example.ui.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarDefaults
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.data.api.NetworkClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.example.notifications.NotificationNavigationEvent
import com.example.notifications.NotificationNavigator
import com.example.ui.components.DeliciasBottomBar
import com.example.ui.components.DeliciasTopAppBar
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.example.ui.screens.AuthScreen
import com.example.ui.screens.CartScreen
import com.example.ui.screens.CartSuccessSnackbarVisuals
import com.example.ui.screens.CatalogScreen
import com.example.ui.screens.CheckoutScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.NotificationSettingsScreen
import com.example.ui.screens.SupportScreen
import com.example.ui.screens.account.ChangeEmailScreen
import com.example.ui.screens.account.ChangePasswordScreen
import com.example.ui.screens.account.EditProfileScreen
import com.example.ui.screens.destinatarios.DestinatarioFormScreen
import com.example.ui.screens.destinatarios.DestinatariosScreen
import androidx.compose.runtime.collectAsState
import com.example.ui.screens.OrderConfirmationScreen
import com.example.ui.screens.PaymentWebViewScreen
import com.example.ui.screens.ZellePaymentScreen
import com.example.ui.screens.OrderDetailScreen
import com.example.ui.screens.OrdersScreen
import com.example.ui.screens.ProfileScreen
import com.example.ui.screens.ProductDetailScreen
import com.example.ui.screens.TiendaScreen
import com.example.ui.screens.account.ForgotPasswordScreen
import com.example.ui.screens.SplashScreen
import com.example.ui.screens.StoreViewModel

/**
 * The five routes that show the bottom bar and hide the back arrow. Every other route except the
 * splash gets a back arrow and no bottom bar.
 */
private val tabRoutes = setOf(
    Screen.Home.route, Screen.Tienda.route, Screen.Cart.route, Screen.Orders.route, Screen.Profile.route
)

/** The title the top bar shows for a route; Home shows the shop's two-colour name. */
private fun titleFor(route: String?): String = when (route) {
    Screen.Home.route -> "MarketDLicias Buffet"
    Screen.Tienda.route -> "Tienda"
    Screen.Catalog.route -> "Catálogo"
    // destination.route is the pattern a destination was registered with, so each Screen's route
    // matches whatever arguments it was opened with.
    Screen.ProductDetail.route -> "Producto"
    Screen.Cart.route -> "Carrito"
    Screen.Checkout.route -> "Finalizar compra"
    Screen.OrderConfirmation.route -> "Pedido recibido"
    Screen.Orders.route -> "Mis pedidos"
    Screen.OrderDetail.route -> "Pedido"
    Screen.PaymentWebView.route -> "Pago"
    Screen.ZellePayment.route -> "Pago con Zelle"
    Screen.Profile.route -> "Mi cuenta"
    Screen.EditProfile.route -> "Editar perfil"
    Screen.ChangeEmail.route -> "Cambiar email"
    Screen.ChangePassword.route -> "Cambiar contraseña"
    Screen.Destinatarios.route -> "Destinatarios"
    Screen.DestinatarioForm.route -> "Destinatario"
    Screen.Support.route -> "Soporte"
    Screen.NotificationSettings.route -> "Notificaciones"
    // Login shares its title with the account tab. Routes not listed here, the splash among them,
    // get an empty title.
    Screen.Auth.route -> "Mi cuenta"
    Screen.ForgotPassword.route -> "Recuperar contraseña"
    else -> ""
}

/**
 * navController defaults to one remembered here, so a caller may pass its own and drive navigation
 * from outside.
 */
@Composable
fun AppNavHost(navController: NavHostController = rememberNavController()) {
    // Remembered for the life of this host and handed to many screens, so their messages and the
    // store's snackbars queue in one place.
    val snackbarHostState = remember { SnackbarHostState() }
    // Obtained outside any back-stack entry, from the ViewModelStoreOwner in effect where
    // AppNavHost is called, so Home receives the same instance the effects below use.
    val storeViewModel: StoreViewModel = viewModel()
    // Recomposes the host whenever the top entry changes. Before the graph has an entry it is
    // null, and a null route hides both bars.
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route

    // Keyed to the view model, so collection runs for as long as this host is composed and
    // restarts only for a different instance.
    LaunchedEffect(storeViewModel) {
        storeViewModel.storeEvents.collect { showStoreEventSnackbar(it, snackbarHostState) }
    }

    // Polling of a closed store runs only while the app (its one activity) is in the foreground.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // A lifecycle brings a newly added observer up to its current state, so an owner already
        // started still delivers ON_START and the flag is set at once.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Only start and stop matter, so a paused but still visible activity still counts
                // as foreground.
                Lifecycle.Event.ON_START -> storeViewModel.setAppForegroundState(true)
                Lifecycle.Event.ON_STOP -> storeViewModel.setAppForegroundState(false)
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The block must end with a DisposableEffectResult, which ObserverDisposable builds from
        // this owner and observer. A different owner disposes it and registers the observer
        // afresh.
        ObserverDisposable(lifecycleOwner, observer)
    }

    // The event comes from an OkHttp thread; navigation must run on the main thread.
    LaunchedEffect(navController) {
        withContext(Dispatchers.Main.immediate) {
            // collect does not return while the flow is open, so this effect listens for the
            // host's whole life. Each event runs navigateToAuth.
            NetworkClient.sessionManager.authExpiredEvent.collect { navigateToAuth(navController) }
        }
    }

    // A notification's event waits until the splash has handed over to Home.
    var pendingNotification by remember { mutableStateOf<NotificationNavigationEvent?>(null) }
    // Only the latest event is held, so one that arrives before the previous one is handled
    // replaces it.
    LaunchedEffect(Unit) { NotificationNavigator.events.collect { pendingNotification = it } }
    // Restarts whenever the pending event or the route changes, so an event that came in during
    // the splash fires on the first route after it.
    LaunchedEffect(pendingNotification, currentRoute) {
        val event = pendingNotification
        // A null route means the graph has no entry yet. The splash route means Home has not
        // replaced it.
        if (event != null && currentRoute != null && currentRoute != Screen.Splash.route) {
            // Cleared before navigating, so the route change the navigation causes restarts this
            // effect with nothing pending, and each event is handled once.
            pendingNotification = null
            handleNotificationNavigation(event, navController)
        }
    }

    // Pops back to Home while saving the popped entries, reuses a tab already on top, and restores
    // a tab's saved stack. For example, Tienda, then Catalog, then the Cart tab: choosing Tienda
    // again brings back its Catalog.
    val navigateToTab: (String) -> Unit = { route ->
        navController.navigate(route) {
            popUpTo(Screen.Home.route) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }

    Scaffold(
        topBar = {
            if (currentRoute != null && currentRoute != Screen.Splash.route) {
                // The cart icon opens the Cart tab the same way the bottom bar does, so the tab
                // stacks stay consistent.
                DeliciasTopAppBar(
                    title = titleFor(currentRoute),
                    showBack = currentRoute !in tabRoutes,
                    onBackClick = { navController.popBackStack() },
                    onCartClick = { navigateToTab(Screen.Cart.route) }
                )
            }
        },
        bottomBar = {
            if (currentRoute in tabRoutes) DeliciasBottomBar(currentRoute, navigateToTab)
        },
        snackbarHost = {
            SnackbarHost(snackbarHostState) { data ->
                val visuals = data.visuals as? CartSuccessSnackbarVisuals
                // Plain snackbars keep the default look. CartSuccessSnackbarVisuals gets two
                // buttons on a line of their own.
                if (visuals == null) Snackbar(data)
                else Snackbar(actionOnNewLine = true, action = {
                    val colors = ButtonDefaults.textButtonColors(contentColor = SnackbarDefaults.actionColor)
                    Row {
                        // The first button only dismisses. The second performs the action, so the
                        // caller's showSnackbar result tells them apart as Dismissed or
                        // ActionPerformed.
                        TextButton(onClick = data::dismiss, colors = colors) { Text(visuals.continueShoppingLabel) }
                        // orEmpty gives the button blank text when the visuals carry no action
                        // label.
                        TextButton(onClick = data::performAction, colors = colors) { Text(visuals.actionLabel.orEmpty()) }
                    }
                }) { Text(visuals.message) }
            }
        }
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = Screen.Splash.route,
            modifier = Modifier.padding(padding)
        ) {
            composable(Screen.Splash.route) {
                SplashScreen(onNavigateToHome = {
                    navController.navigate(Screen.Home.route) {
                        // The splash removes itself with inclusive, so Home becomes the root and
                        // Back from Home leaves the app instead of showing the splash.
                        popUpTo(Screen.Splash.route) { inclusive = true }
                    }
                })
            }
            composable(Screen.Home.route) {
                // Home gets the host's StoreViewModel rather than one scoped to its own back-stack
                // entry.
                HomeScreen(
                    storeViewModel = storeViewModel,
                    onOpenStore = { navigateToTab(Screen.Tienda.route) },
                    onOpenCategory = { navController.navigate(Screen.Catalog.createRoute(it)) }
                )
            }
            // isRegister is false when the route leaves it out. A successful login pops back to
            // whichever screen asked for it.
            composable(
                Screen.Auth.route,
                arguments = listOf(navArgument("isRegister") { type = NavType.BoolType; defaultValue = false })
            ) { entry ->
                AuthScreen(
                    isRegister = entry.arguments?.getBoolean("isRegister") ?: false,
                    snackbarHostState = snackbarHostState,
                    onAuthSuccess = { navController.popBackStack() },
                    onForgotPassword = { navController.navigate(Screen.ForgotPassword.route) }
                )
            }
            composable(Screen.ForgotPassword.route) { ForgotPasswordScreen() }
            composable(Screen.Tienda.route) {
                TiendaScreen(onOpenCatalog = { navController.navigate(Screen.Catalog.createRoute(it)) })
            }
            // Both arguments are nullable strings. category becomes a Long here, so a value that
            // isn't a number, such as "abc", gives null, the same as no category.
            composable(
                Screen.Catalog.route,
                arguments = listOf(
                    navArgument("category") { type = NavType.StringType; nullable = true; defaultValue = null },
                    navArgument("search") { type = NavType.StringType; nullable = true; defaultValue = null }
                )
            ) { entry ->
                CatalogScreen(
                    categoryId = entry.arguments?.getString("category")?.toLongOrNull(),
                    search = entry.arguments?.getString("search"),
                    onOpenProduct = { navController.navigate(Screen.ProductDetail.createRoute(it)) }
                )
            }
            // Opening a related product pushes another detail screen over this one, so Back walks
            // through the products viewed. The 0L fallback applies only when the entry has no
            // arguments.
            composable(
                Screen.ProductDetail.route,
                arguments = listOf(navArgument("productId") { type = NavType.LongType })
            ) { entry ->
                ProductDetailScreen(
                    productId = entry.arguments?.getLong("productId") ?: 0L,
                    snackbarHostState = snackbarHostState,
                    onOpenProduct = { navController.navigate(Screen.ProductDetail.createRoute(it)) },
                    onGoToCart = { navigateToTab(Screen.Cart.route) },
                    onAuthRequired = { navController.navigate(Screen.Auth.createRoute(false)) }
                )
            }
            composable(Screen.Checkout.route) {
                // An order that needs no online payment goes to confirmation with requiresPayment
                // false. Online payment goes to the web view, and Zelle to its own screen.
                CheckoutScreen(
                    snackbarHostState = snackbarHostState,
                    onOrderPlaced = { id ->
                        navController.navigate(Screen.OrderConfirmation.createRoute(id, requiresPayment = false)) {
                            // popUpTo without inclusive keeps Cart and drops checkout, so Back
                            // from the next screen reaches the cart, not a checkout for an order
                            // already made.
                            popUpTo(Screen.Cart.route)
                        }
                    },
                    onPayOnline = { url, id ->
                        navController.navigate(Screen.PaymentWebView.createRoute(url, id)) { popUpTo(Screen.Cart.route) }
                    },
                    onPayWithZelle = { id, json ->
                        navController.navigate(Screen.ZellePayment.createRoute(id, json)) { popUpTo(Screen.Cart.route) }
                    },
                    onAddDestinatario = { navController.navigate(Screen.DestinatarioForm.createRoute()) }
                )
            }
            // requiresPayment defaults to true. Checkout passes false for an order with no payment
            // step, and the web view passes true.
            composable(
                Screen.OrderConfirmation.route,
                arguments = listOf(
                    navArgument("orderId") { type = NavType.LongType },
                    navArgument("requiresPayment") { type = NavType.BoolType; defaultValue = true }
                )
            ) { entry ->
                OrderConfirmationScreen(
                    orderId = entry.arguments?.getLong("orderId") ?: 0L,
                    requiresPayment = entry.arguments?.getBoolean("requiresPayment") ?: true,
                    onViewOrder = { navController.navigate(Screen.OrderDetail.createRoute(it)) },
                    onContinueShopping = { navigateToTab(Screen.Tienda.route) }
                )
            }
            composable(
                Screen.PaymentWebView.route,
                arguments = listOf(
                    navArgument("encodedUrl") { type = NavType.StringType },
                    navArgument("orderId") { type = NavType.LongType }
                )
            ) { entry ->
                PaymentWebViewScreen(
                    encodedUrl = entry.arguments?.getString("encodedUrl").orEmpty(),
                    orderId = entry.arguments?.getLong("orderId") ?: 0L,
                    onFinished = { id ->
                        navController.navigate(Screen.OrderConfirmation.createRoute(id, requiresPayment = true)) {
                            // Drops the web view, and anything above it, before confirmation.
                            // Together with the earlier pop to Cart, Back from confirmation lands
                            // on Cart.
                            popUpTo(Screen.PaymentWebView.route) { inclusive = true }
                        }
                    }
                )
            }
            // instructions is optional: order detail opens this screen with only an order id,
            // while checkout also passes its JSON.
            composable(
                Screen.ZellePayment.route,
                arguments = listOf(
                    navArgument("orderId") { type = NavType.LongType },
                    navArgument("instructions") { type = NavType.StringType; nullable = true; defaultValue = null }
                )
            ) { entry ->
                ZellePaymentScreen(
                    orderId = entry.arguments?.getLong("orderId") ?: 0L,
                    instructionsArg = entry.arguments?.getString("instructions"),
                    snackbarHostState = snackbarHostState,
                    onViewOrder = { navController.navigate(Screen.OrderDetail.createRoute(it)) }
                )
            }
            composable(Screen.Orders.route) {
                OrdersScreen(
                    onOpenOrder = { navController.navigate(Screen.OrderDetail.createRoute(it)) },
                    onLogin = { navController.navigate(Screen.Auth.createRoute(false)) }
                )
            }
            // From here, Zelle is pushed without any popUpTo, so Back returns to this order.
            composable(
                Screen.OrderDetail.route,
                arguments = listOf(navArgument("orderId") { type = NavType.LongType })
            ) { entry ->
                OrderDetailScreen(
                    orderId = entry.arguments?.getLong("orderId") ?: 0L,
                    snackbarHostState = snackbarHostState,
                    onPayWithZelle = { navController.navigate(Screen.ZellePayment.createRoute(it)) }
                )
            }
            composable(Screen.Profile.route) {
                // Profile passes route strings straight to navigate, so it can open any
                // destination registered in this graph.
                ProfileScreen(snackbarHostState = snackbarHostState, onNavigate = { navController.navigate(it) })
            }
            composable(Screen.EditProfile.route) {
                // Both account-edit screens pop back to the screen that opened them when done.
                EditProfileScreen(snackbarHostState = snackbarHostState, onDone = { navController.popBackStack() })
            }
            composable(Screen.ChangeEmail.route) {
                ChangeEmailScreen(snackbarHostState = snackbarHostState, onDone = { navController.popBackStack() })
            }
            composable(Screen.ChangePassword.route) {
                // The session is checked when the callback runs, after the change has finished,
                // not when the screen is composed.
                ChangePasswordScreen(onReLogin = {
                    // A change that ended the session leads to login; otherwise back to the account.
                    if (NetworkClient.sessionManager.isSessionValid()) navController.popBackStack() else navigateToAuth(navController)
                })
            }
            // Watches the flag the form leaves on this entry's savedStateHandle. It starts false
            // when nothing has set it.
            composable(Screen.Destinatarios.route) { entry ->
                val shouldRefresh = entry.savedStateHandle.getStateFlow("destinatario_updated", false).collectAsState()
                DestinatariosScreen(
                    snackbarHostState = snackbarHostState,
                    onAdd = { navController.navigate(Screen.DestinatarioForm.createRoute()) },
                    onEdit = { navController.navigate(Screen.DestinatarioForm.createRoute(it)) },
                    refreshRequest = { viewModel ->
                        androidx.compose.runtime.snapshotFlow { shouldRefresh.value }.collect {
                            // snapshotFlow emits the flag's current value first, then each
                            // distinct change. refreshDestinatariosEffect receives the handle and
                            // the state so it can act on, and reset, each value.
                            refreshDestinatariosEffect(viewModel, entry.savedStateHandle, shouldRefresh)
                        }
                    }
                )
            }
            // On leaving, the form sets destinatario_updated on the entry below it before popping:
            // Destinatarios when opened from there, Checkout when opened from checkout. An id that
            // isn't a number reads as null, as for a new entry.
            composable(
                Screen.DestinatarioForm.route,
                arguments = listOf(navArgument("id") { type = NavType.StringType; nullable = true; defaultValue = null })
            ) { entry ->
                DestinatarioFormScreen(
                    destinatarioId = entry.arguments?.getString("id")?.toLongOrNull(),
                    snackbarHostState = snackbarHostState,
                    onNavigateBack = {
                        navController.previousBackStackEntry?.savedStateHandle?.set("destinatario_updated", true)
                        navController.popBackStack()
                    }
                )
            }
            composable(Screen.Support.route) { SupportScreen() }
            composable(Screen.NotificationSettings.route) { NotificationSettingsScreen(snackbarHostState = snackbarHostState) }
            // Cart is a tab reached through navigateToTab. Checkout is pushed on top of it, which
            // is what the later popUpTo(Cart) calls rely on.
            composable(Screen.Cart.route) {
                CartScreen(
                    snackbarHostState = snackbarHostState,
                    onCheckout = { navController.navigate(Screen.Checkout.route) },
                    onLogin = { navController.navigate(Screen.Auth.createRoute(false)) }
                )
            }
        }
    }
}
