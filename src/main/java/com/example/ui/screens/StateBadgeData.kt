/*
 * Groups the colours, icon and label needed to draw one state badge.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class StateBadgeData(
    val bg: Color,
    val border: Color,
    val text: Color,
    val icon: ImageVector,
    val label: String
)
