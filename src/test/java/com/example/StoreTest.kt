/*
 * Drives the app's store screens end to end under Robolectric against the stub shop, which AppTest
 * starts fresh and logged out for each test. openCatalog and openProduct walk from Home through
 * Tienda into the catalogue and then into a product's detail. The tests assert what the stub's
 * catalogue implies: counts, prices, variation ids and cart quantities. Tests that add to the cart
 * first log the stub's customer in through the repository, not the login screen.
 */
package com.example

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.example.data.repository.AppRepositories
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreTest : AppTest() {

    /**
     * entry is the text of the Tienda item to open; the default lists the whole catalogue.
     */
    private fun openCatalog(entry: String = "Todos los productos") {
        launchToHome()
        rule.onNodeWithText("Tienda").performClick()
        rule.waitForText(entry)
        rule.onNodeWithText(entry).performClick()
        rule.waitForTag("catalog_list")
    }

    private fun openProduct(name: String) {
        openCatalog()
        // The product may lie below the visible part of the list, so the list is scrolled to its
        // name before the click.
        rule.onNodeWithTag("catalog_list").performScrollToNode(hasText(name))
        rule.onNodeWithText(name).performClick()
        rule.waitForTag("product_detail")
    }

    @Test
    fun tiendaRefreshesItsCountsAndACategoryOpensItsProductsAndAProductItsDetail() {
        launchToHome()
        rule.onNodeWithText("Tienda").performClick()
        // Granos counts products 101 and 102. The node must carry both texts, so a 2 productos
        // shown beside another category does not end the wait.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Granos") and hasText("2 productos")).fetchSemanticsNodes().isNotEmpty() }
        // Two more products in category 11 make Granos show 4 after Actualizar, and the whole
        // catalogue 27 (25 + 2).
        repeat(2) { Stub.shop.addProduct("Lentejas $it", 3.0, categoryId = 11) }
        rule.onNodeWithText("Actualizar").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Granos") and hasText("4 productos")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("27 productos").assertExists()
        rule.onNodeWithText("Granos").performClick()
        rule.waitForTag("catalog_list")
        rule.waitForText("Arroz blanco 5 kg")
        rule.onNodeWithText("Arroz blanco 5 kg").performClick()
        rule.waitForTag("product_detail")
        // Product 101 costs 12.5 in the stub, shown here with two decimals.
        rule.onNodeWithTag("product_price").assertTextEquals("$12.50")
        // Luis's review and the related products 102 and 103 belong to product 101 in the stub.
        rule.waitForText("Luis: Muy buen arroz, llegó a tiempo.", substring = true)
        rule.waitForText("Productos relacionados")
    }

    @Test
    fun searchFindsProductsOrSaysThereAreNone() {
        openCatalog()
        rule.onNodeWithTag("catalog_search").performTextInput("aceite")
        rule.onNodeWithTag("catalog_search").performImeAction()
        // Only the two Aceite products, 103 and 104, contain aceite.
        rule.waitForText("2 productos")
        rule.onNodeWithText("Aceite de oliva 1 L").assertExists()
        // The new input is appended to the text already in the field, so the query becomes
        // aceitezzz, which matches nothing.
        rule.onNodeWithTag("catalog_search").performTextInput("zzz")
        rule.onNodeWithTag("catalog_search").performImeAction()
        rule.waitForText("No se encontraron productos para \"aceitezzz\"")
    }

    @Test
    fun loadMoreBringsTheSecondPage() {
        openCatalog()
        rule.onNodeWithTag("catalog_list").performScrollToNode(hasText("Cargar más"))
        rule.onNodeWithTag("catalog_load_more").performClick()
        rule.waitUntil(10_000) {
            // performScrollToNode throws while no such node exists, so runCatching turns each miss
            // into another try until page two has arrived.
            runCatching { rule.onNodeWithTag("catalog_list").performScrollToNode(hasText("Conserva surtida 16")) }.isSuccess
        }
    }

    @Test
    fun simpleProductGoesToTheCartAndTheSnackbarOpensIt() {
        logInCustomer()
        openProduct("Frijoles negros 1 kg")
        // One press of plus raises the quantity to 2, as the snackbar text below confirms.
        rule.onNodeWithTag("quantity_plus").performScrollTo().performClick()
        rule.onNodeWithTag("add_to_cart").performScrollTo().performClick()
        rule.waitForText("¡2x agregado al carrito!")
        rule.onNodeWithText("Seguir comprando").performClick()
        rule.waitUntilGone("¡2x agregado al carrito!")
        rule.onNodeWithTag("product_detail").assertExists()
        // Adding the same product again merges into the stub's existing cart line, so the cart
        // ends with one line of quantity 4.
        rule.onNodeWithTag("add_to_cart").performScrollTo().performClick()
        rule.waitForText("¡2x agregado al carrito!")
        rule.onNodeWithText("Ver Carrito").performClick()
        rule.waitForTag("cart_screen")
        rule.onNodeWithText("Frijoles negros 1 kg").assertExists()
        assertEquals(4, AppRepositories.cartRepository.cart.value.itemCount)
    }

    @Test
    fun variableProductIsAddedWithTheChosenOption() {
        logInCustomer()
        openProduct("Picadillo de res")
        // Before any choice the price is the cheapest variation's: 9.0, against 16.0 for grande.
        rule.waitForText("$9.00")
        // The option label Grande comes from the slug grande with its first letter in upper case.
        rule.onNodeWithText("Grande").performScrollTo().performClick()
        rule.onNodeWithTag("product_price").assertTextEquals("$16.00")
        rule.onNodeWithTag("add_to_cart").performScrollTo().performClick()
        rule.waitForText("¡1x agregado al carrito!")
        // 2022 is the stub's id for the grande variation of product 202.
        assertEquals(2022L, AppRepositories.cartRepository.cart.value.items.single().variationId)
    }

    @Test
    fun outOfStockOptionIsRefused() {
        logInCustomer()
        openProduct("Pollo entero")
        // grande (variation 2012) is the one out-of-stock option of Pollo entero, and the expected
        // text is the stub's out_of_stock message for such a variation.
        rule.onNodeWithText("Grande").performScrollTo().performClick()
        rule.onNodeWithTag("add_to_cart").performScrollTo().performClick()
        rule.waitForText("La opción seleccionada está agotada")
    }

    @Test
    fun addingWhileLoggedOutLeadsToLogin() {
        // No logInCustomer here: FreshShop has cleared the session, so adding must lead to the
        // auth screen.
        openProduct("Frijoles negros 1 kg")
        rule.onNodeWithTag("add_to_cart").performScrollTo().performClick()
        rule.waitForTag("auth_screen")
    }
}
