/*
 * Colour constants: a base Market palette as ARGB hex values, then role aliases and light and dark
 * surface and text colours that reuse or add to it.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val MarketPrimary = Color(0xFFFCB800)
val MarketSecondary = Color(0xFFFFCB83)
val MarketSlate = Color(0xFF37475A)
val MarketWhite = Color(0xFFFFFFFF)

val MarketPrimaryDark = Color(0xFFD69C00)
val MarketSlateDark = Color(0xFF1E2834)
val MarketSlateLight = Color(0xFF4A5D73)
val MarketContainer = Color(0xFFFFF7E6)
val MarketSurface = Color(0xFFFFFFFF)

// Aliases para a paleta Market.
val GreenPrimary = MarketPrimary
/**
 * Despite its name, this points to the dark slate, not to a primary shade.
 */
val GreenPrimaryDark = MarketSlateDark
val GreenSecondary = MarketSecondary
val GreenLight = MarketSecondary
val GreenContainer = MarketContainer
val OnGreenContainer = MarketSlate

/**
 * Same value as GreenPrimary, so both follow any edit to MarketPrimary.
 */
val OrangeAccent = MarketPrimary
val OrangeContainer = MarketContainer
val OnOrangeContainer = MarketSlate

val SurfaceLight = Color(0xFFFFFFFF)
val BackgroundLight = Color(0xFFFFFFFF)
val CardBorderLight = Color(0xFFF0F1F4)

val TextPrimary = MarketSlate
val TextSecondary = Color(0xFF64748B)

/**
 * SurfaceDark repeats MarketSlateDark's value and CardBorderDark repeats MarketSlate's as
 * literals, so edits to those palette entries do not reach them.
 */
val SurfaceDark = Color(0xFF1E2834)
val BackgroundDark = Color(0xFF131A22)
val CardBorderDark = Color(0xFF37475A)
val TextPrimaryDark = Color(0xFFF0F2F5)
val TextSecondaryDark = Color(0xFFB0BAC5)
