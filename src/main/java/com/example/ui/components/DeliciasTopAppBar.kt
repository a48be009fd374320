/*
 * Draws a center-aligned top bar with a slate background and white content, where parameters
 * switch the title style, the back arrow and the shopping-bag button on or off. It reads the
 * shared cart from AppRepositories and collects it as Compose state, so the bag badge updates
 * whenever the cart's item count changes. Caller-supplied actions are placed in the action row
 * before the bag button.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight

import com.example.data.repository.AppRepositories
import com.example.ui.theme.MarketPrimary
import com.example.ui.theme.MarketSlate

@Composable
fun DeliciasTopAppBar(
    title: String = "MarketDLicias Buffet",
    showTwoColorTitle: Boolean = false,
    showBack: Boolean = false,
    onBackClick: () -> Unit = {},
    showCart: Boolean = true,
    onCartClick: () -> Unit = {},
    actions: @Composable (RowScope.() -> Unit)? = null
) {
    // Collecting the cart here subscribes this bar to every cart update, so each change recomposes
    // it with the new item count.
    val cartState by AppRepositories.cartRepository.cart.collectAsState()
    val itemCount = cartState.itemCount

    CenterAlignedTopAppBar(
        title = {
            if (showTwoColorTitle) {
                // The flag takes priority, so the two-color title is shown even when a different
                // title string is passed.
                MarketDLiciasTwoColorTitle()
            } else if (title.isNotBlank()) {
                // The default title string is also drawn as the two-color title, so calling with
                // no title gives the same result as setting showTwoColorTitle. A blank title draws
                // nothing.
                if (title == "MarketDLicias Buffet") {
                    MarketDLiciasTwoColorTitle()
                } else {
                    Text(
                        text = title,
                        color = Color.White,
                        style = MaterialTheme.typography.titleLarge.copy(
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
            }
        },
        navigationIcon = {
            if (showBack) {
                // The back button is shown only when showBack is true. The test tag lets UI tests
                // find it.
                IconButton(
                    onClick = onBackClick,
                    modifier = Modifier.testTag("top_bar_back_button")
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Volver",
                        tint = Color.White
                    )
                }
            }
        },
        actions = {
            actions?.invoke(this)
            
            if (showCart) {
                IconButton(
                    onClick = onCartClick,
                    modifier = Modifier.testTag("top_bar_cart_button")
                ) {
                    BadgedBox(
                        badge = {
                            if (itemCount > 0) {
                                Badge(
                                    containerColor = MarketPrimary,
                                    contentColor = MarketSlate
                                ) {
                                    Text(
                                        text = if (itemCount > 99) "99+" else itemCount.toString(),
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }
                        }
                    ) {
                        Icon(
                            imageVector = Icons.Filled.ShoppingBag,
                            contentDescription = "Ir a bolsa",
                            tint = Color.White
                        )
                    }
                }
            }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = MarketSlate,
            navigationIconContentColor = Color.White,
            titleContentColor = Color.White,
            actionIconContentColor = Color.White
        )
    )
}
