package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun splashGoesToHomeWithTheFiveTabs() {
        rule.onNodeWithTag("splash_screen").assertExists()
        rule.waitUntil(10_000) { rule.onAllNodesWithTag("home_screen").fetchSemanticsNodes().isNotEmpty() }
        listOf("nav_home", "nav_tienda", "nav_cart", "nav_orders", "nav_profile").forEach {
            rule.onNodeWithTag(it).assertIsDisplayed()
        }
    }
}
