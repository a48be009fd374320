/*
 * Holds one navigation entry: a title, icons for the selected and unselected states, a route and a
 * test tag.
 */
package com.example.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class NavItem(
    val title: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
    val route: String,
    val testTag: String
)
