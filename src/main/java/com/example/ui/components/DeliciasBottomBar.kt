/*
 * Draws the bottom navigation bar with five tabs, highlights the tab that matches the current
 * route, and puts an item-count badge on the cart tab. The count is collected from the shared cart
 * repository's state, so the bar recomposes whenever the cart changes. Clicks only hand the tab's
 * route string to onNavigate, which means navigation itself happens in the caller.
 */
package com.example.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.example.data.repository.AppRepositories
import com.example.ui.navigation.Screen

@Composable
fun DeliciasBottomBar(
    currentRoute: String?,
    onNavigate: (String) -> Unit
) {
    // collectAsState subscribes to the cart state, and each new cart value triggers recomposition,
    // so itemCount and the badge below always show the latest total.
    val cart by AppRepositories.cartRepository.cart.collectAsState()
    val itemCount = cart.itemCount

    // The order of this list sets the left-to-right order of the tabs, and the last field of each
    // NavItem becomes the test tag used to find that tab in UI tests.
    val items = listOf(
        NavItem("Inicio", Icons.Filled.Home, Icons.Outlined.Home, Screen.Home.route, "nav_home"),
        NavItem("Tienda", Icons.Filled.Storefront, Icons.Outlined.Storefront, Screen.Tienda.route, "nav_tienda"),
        NavItem("Carrito", Icons.Filled.ShoppingCart, Icons.Outlined.ShoppingCart, Screen.Cart.route, "nav_cart"),
        NavItem("Pedido", Icons.Filled.ReceiptLong, Icons.Outlined.ReceiptLong, Screen.Orders.route, "nav_orders"),
        NavItem("Perfil", Icons.Filled.Person, Icons.Outlined.Person, Screen.Profile.route, "nav_profile")
    )

    NavigationBar(
        containerColor = MaterialTheme.colorScheme.surface,
        contentColor = MaterialTheme.colorScheme.onSurface
    ) {
        items.forEach { item ->
            val selected = when (item.route) {
                Screen.Home.route -> currentRoute == Screen.Home.route
                // Any route beginning with "catalog" also keeps the Tienda tab selected, so nested
                // catalog screens still highlight the store; a null route becomes "" and matches
                // nothing.
                Screen.Tienda.route -> currentRoute == Screen.Tienda.route || (currentRoute ?: "").startsWith("catalog")
                Screen.Cart.route -> currentRoute == Screen.Cart.route
                // Routes beginning with "order_detail" keep the Pedido tab highlighted while an
                // individual order is open.
                Screen.Orders.route -> currentRoute == Screen.Orders.route || (currentRoute ?: "").startsWith("order_detail")
                Screen.Profile.route -> currentRoute == Screen.Profile.route
                else -> false
            }

            NavigationBarItem(
                selected = selected,
                onClick = { onNavigate(item.route) },
                icon = {
                    if (item.route == Screen.Cart.route && itemCount > 0) {
                        // The badge appears only on the cart tab and only when the cart holds at
                        // least one item; at zero, the plain icon in the else branch is drawn
                        // instead.
                        BadgedBox(
                            badge = {
                                Badge(
                                    containerColor = MaterialTheme.colorScheme.secondary,
                                    contentColor = MaterialTheme.colorScheme.onSecondary
                                ) {
                                    // Large counts are capped so the badge stays narrow, for
                                    // example 150 shows "99+" while 99 shows "99".
                                    Text(if (itemCount > 99) "99+" else itemCount.toString())
                                }
                            }
                        ) {
                            // Selected tabs use the filled icon and the others use the outlined
                            // one; the title doubles as the icon's content description.
                            Icon(if (selected) item.selectedIcon else item.unselectedIcon, item.title)
                        }
                    } else {
                        Icon(if (selected) item.selectedIcon else item.unselectedIcon, item.title)
                    }
                },
                label = { Text(item.title) },
                modifier = Modifier.testTag(item.testTag)
            )
        }
    }
}
