/*
 * Checks app start: the splash gives way to home with five tabs, and a store closed in Stub.shop
 * shows its banner and message on home.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTest() {
    @Test
    fun splashGoesToHomeWithTheFiveTabs() {
        // launch() is used rather than launchToHome, so the splash is still showing for the first
        // assertion.
        launch()
        rule.onNodeWithTag("splash_screen").assertExists()
        rule.waitForTag("home_screen")
        listOf("Inicio", "Tienda", "Carrito", "Pedido", "Perfil").forEach {
            rule.onNodeWithText(it).assertIsDisplayed()
        }
    }

    @Test
    fun closedStoreShowsItsBannerOnHome() {
        Stub.shop.closeStore("Cerrado por inventario", reason = "holiday")
        launchToHome()
        rule.waitForText("Cerrado por inventario")
        rule.onNodeWithTag("store_closed_banner").assertIsDisplayed()
    }
}
