/*
 * Wraps content in MaterialTheme with one of two fixed Material 3 colour schemes built from the
 * Market palette, picked by the darkTheme flag. The flag defaults to the system dark mode setting,
 * and type styles come from Typography.
 */
package com.example.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Dark slate goes on primary, secondary and tertiary; roles not listed here, such as
 * onSurfaceVariant, keep darkColorScheme's defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = MarketPrimary,
    onPrimary = MarketSlateDark,
    primaryContainer = MarketSlate,
    onPrimaryContainer = MarketSecondary,
    secondary = MarketSecondary,
    onSecondary = MarketSlateDark,
    secondaryContainer = MarketSlateDark,
    onSecondaryContainer = MarketSecondary,
    tertiary = MarketSecondary,
    onTertiary = MarketSlateDark,
    background = BackgroundDark,
    onBackground = TextPrimaryDark,
    surface = SurfaceDark,
    onSurface = TextPrimaryDark,
    surfaceVariant = MarketSlate
)

/**
 * MarketSlate is used for every on-colour except onTertiary; surfaceVariant is a literal that is
 * not in the palette.
 */
private val LightColorScheme = lightColorScheme(
    primary = MarketPrimary,
    onPrimary = MarketSlate,
    primaryContainer = MarketSecondary,
    onPrimaryContainer = MarketSlate,
    secondary = MarketSecondary,
    onSecondary = MarketSlate,
    secondaryContainer = MarketContainer,
    onSecondaryContainer = MarketSlate,
    tertiary = MarketSlate,
    onTertiary = MarketWhite,
    background = MarketWhite,
    onBackground = MarketSlate,
    surface = MarketWhite,
    onSurface = MarketSlate,
    surfaceVariant = Color(0xFFF8F9FA),
    onSurfaceVariant = MarketSlate
)

@Composable
fun DeliciasTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Both schemes are created once at file level, so toggling darkTheme only swaps which one is
    // passed and never rebuilds it.
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
