package com.example.ui.navigation

import androidx.navigation.NavHostController

/**
 * Navigates to Auth screen and clears backstack properly.
 */
internal fun navigateToAuth(navController: NavHostController) {
    navController.navigate(Screen.Auth.createRoute(false)) {
        // Home stays on the back stack; only destinations above it are popped before Auth is
        // pushed.
        popUpTo(Screen.Home.route) {
            inclusive = false
        }
    }
}
