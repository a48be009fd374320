/*
 * Tests jobs the app shell runs around the home screen. One is the update check against the
 * version the shop publishes; the other is the store-closed state, refreshed when the app returns
 * from the background. Each test sets the shop first and then calls launchToHome, because these
 * checks run as home opens.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShellJobsTest : AppTest() {

    @Test
    fun newerVersionOffersTheUpdateAndLaterClosesIt() {
        // 1.4 must count as newer than the installed version for the offer to appear.
        Stub.shop.setVersioning("1.4", "https://tienda.example/app.apk")
        launchToHome()
        rule.waitForText("Actualización disponible")
        // "Después" dismisses the offer without updating.
        rule.onNodeWithText("Después").performClick()
        rule.waitUntil { !rule.hasText("Actualización disponible") }
    }

    @Test
    fun olderVersionOffersNothing() {
        Stub.shop.setVersioning("1.2", "https://tienda.example/app.apk")
        launchToHome()
        // Home's categories come from requests made after the version check's.
        rule.waitForText("Carnes")
        assertFalse(rule.hasText("Actualización disponible"))
    }

    @Test
    fun storeReopeningWhileInBackgroundIsAnnouncedOnReturn() {
        Stub.shop.closeStore("Cerrado por inventario")
        val scenario = launchToHome()
        rule.waitForText("Cerrado por inventario")
        // CREATED puts the activity in the background, and the store reopens while it is there.
        // Returning to RESUMED brings the fresh status and its announcement.
        scenario.moveToState(Lifecycle.State.CREATED)
        Stub.shop.openStore()
        scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitForText("La tienda ha reabierto")
        rule.waitUntil { !rule.hasText("Cerrado por inventario") }
    }

    @Test
    fun homeLeadsIntoTheStore() {
        launchToHome()
        // The categories preloaded from the shop lead to their catalogue.
        rule.waitForText("Carnes")
        rule.onNodeWithText("Carnes").performClick()
        rule.waitForText("Picadillo de res")
        rule.onNodeWithTag("top_bar_back_button").performClick()
        rule.waitForTag("home_screen")
        rule.onNodeWithText("Ir a la tienda").performClick()
        rule.waitForText("Víveres")
        rule.onNodeWithText("Víveres").assertIsDisplayed()
    }
}
