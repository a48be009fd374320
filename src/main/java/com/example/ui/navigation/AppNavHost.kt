package com.example.ui.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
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
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.data.api.NetworkClient
import com.example.notifications.NotificationNavigationEvent
import com.example.notifications.NotificationNavigator
import com.example.ui.components.DeliciasBottomBar
import com.example.ui.components.DeliciasTopAppBar
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.SplashScreen
import com.example.ui.screens.StoreViewModel

private val tabRoutes = setOf(
    Screen.Home.route, Screen.Tienda.route, Screen.Cart.route, Screen.Orders.route, Screen.Profile.route
)

/** The title the top bar shows for a route; Home shows the shop's two-colour name. */
private fun titleFor(route: String?): String = when (route) {
    Screen.Home.route -> "MarketDLicias Buffet"
    else -> ""
}

@Composable
fun AppNavHost(navController: NavHostController = rememberNavController()) {
    val snackbarHostState = remember { SnackbarHostState() }
    val storeViewModel: StoreViewModel = viewModel()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route

    LaunchedEffect(storeViewModel) {
        storeViewModel.storeEvents.collect { showStoreEventSnackbar(it, snackbarHostState) }
    }

    // Polling of a closed store runs only while the app is in the foreground.
    val processOwner = ProcessLifecycleOwner.get()
    DisposableEffect(processOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> storeViewModel.setAppForegroundState(true)
                Lifecycle.Event.ON_STOP -> storeViewModel.setAppForegroundState(false)
                else -> Unit
            }
        }
        processOwner.lifecycle.addObserver(observer)
        ObserverDisposable(processOwner, observer)
    }

    LaunchedEffect(navController) {
        NetworkClient.sessionManager.authExpiredEvent.collect { navigateToAuth(navController) }
    }

    // A notification's event waits until the splash has handed over to Home.
    var pendingNotification by remember { mutableStateOf<NotificationNavigationEvent?>(null) }
    LaunchedEffect(Unit) { NotificationNavigator.events.collect { pendingNotification = it } }
    LaunchedEffect(pendingNotification, currentRoute) {
        val event = pendingNotification
        if (event != null && currentRoute != null && currentRoute != Screen.Splash.route) {
            pendingNotification = null
            handleNotificationNavigation(event, navController)
        }
    }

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
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = Screen.Splash.route,
            modifier = Modifier.padding(padding)
        ) {
            composable(Screen.Splash.route) {
                SplashScreen(onNavigateToHome = {
                    navController.navigate(Screen.Home.route) {
                        popUpTo(Screen.Splash.route) { inclusive = true }
                    }
                })
            }
            composable(Screen.Home.route) {
                HomeScreen(storeViewModel = storeViewModel, onOpenStore = { navigateToTab(Screen.Tienda.route) })
            }
        }
    }
}
