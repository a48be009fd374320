/*
 * Checks the product rules of the data and UI layers on hand-built DTOs, and the catalogue view
 * model against the stub shop over the network. The first two tests need no server. The last two
 * reset the stub themselves, because this class does not extend AppTest and so gets no FreshShop.
 * They let the view model's work on the main looper run through awaitMain before each check.
 */
package com.example

import com.example.data.dto.AttributeDto
import com.example.data.dto.DefaultAttributeDto
import com.example.data.dto.PriceRangeDto
import com.example.data.dto.ProductDto
import com.example.data.dto.VariationDto
import com.example.data.repository.ProductRepository
import com.example.ui.screens.CatalogViewModel
import kotlinx.coroutines.CompletableDeferred
import com.example.ui.screens.ProductDetailUiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreRulesTest {
    /**
     * small carries a pa_color key that the product does not declare, and big is the only
     * out-of-stock choice, so big also serves for the stock check of canAddToCart.
     */
    private val small = VariationDto(id = 1, attributes = mapOf("attribute_pa_tamano" to "pequeno", "pa_color" to "rojo"), price = 5.0)
    private val big = VariationDto(id = 2, attributes = mapOf("attribute_pa_tamano" to "grande"), price = 8.0, inStock = false)
    /**
     * price is null, so displayPriceText must come from priceRange; marca has variation=false and
     * must be left out of variationAttributes.
     */
    private val product = ProductDto(
        id = 7, type = "variable", price = null,
        priceRange = PriceRangeDto(min = 5.0, max = 8.0, hasRange = true),
        attributes = listOf(AttributeDto("pa_tamano", variation = true), AttributeDto("marca", variation = false)),
        defaultAttributes = listOf(DefaultAttributeDto("pa_tamano", "grande")),
        variations = listOf(small, big)
    )

    @Test
    fun variationMatchingAndAttributeChecks() {
        assertTrue(product.isVariable)
        assertEquals(listOf("pa_tamano"), product.variationAttributes.map { it.name })
        // The stored key has an attribute_ prefix and the chosen value a different case, yet small
        // matches, so the lookup ignores both.
        assertEquals(small, product.findVariationForAttributes(mapOf("pa_tamano" to "PEQUENO")))
        assertEquals(big, product.findVariationForAttributes(mapOf("pa_tamano" to "grande")))
        // A variation without the selected attribute matches whatever is chosen for it.
        assertEquals(big, product.findVariationForAttributes(mapOf("pa_tamano" to "grande", "pa_color" to "azul")))
        // No variation offers mediano, and an empty selection matches none either, so both give
        // null.
        assertNull(product.findVariationForAttributes(mapOf("pa_tamano" to "mediano")))
        assertNull(product.findVariationForAttributes(emptyMap()))
        assertTrue(product.areAllVariationAttributesSelected(mapOf("pa_tamano" to "grande")))
        // A blank value counts as not chosen, and an extra non-variation attribute such as marca
        // does not make up for it.
        assertFalse(product.areAllVariationAttributesSelected(mapOf("pa_tamano" to " ", "marca" to "x")))
        assertEquals("$5.00 - $8.00", product.displayPriceText)
        assertEquals("$3.50", ProductDto(id = 1, price = 3.5).displayPriceText)
    }

    @Test
    fun canAddToCartNeedsStockAndAFullChoice() {
        val simple = ProductDto(id = 1, price = 2.0)
        assertTrue(ProductDetailUiState(product = simple).canAddToCart)
        assertFalse(ProductDetailUiState(product = simple.copy(inStock = false)).canAddToCart)
        // A variable product with nothing selected cannot be added, even though the product itself
        // is in stock.
        assertFalse(ProductDetailUiState(product = product).canAddToCart)
        assertTrue(ProductDetailUiState(product = product, selectedVariation = small, selectedAttributes = mapOf("pa_tamano" to "pequeno")).canAddToCart)
        // selectedVariation alone is not enough: the attributes must be chosen as well.
        assertFalse(ProductDetailUiState(product = product, selectedVariation = small, selectedAttributes = emptyMap()).canAddToCart)
        // A full choice of an out-of-stock variation is refused.
        assertFalse(ProductDetailUiState(product = product, selectedVariation = big, selectedAttributes = mapOf("pa_tamano" to "grande")).canAddToCart)
        // With a variation selected, displayPrice is that variation's price, 8.0, not the
        // product's null price.
        assertEquals(8.0, ProductDetailUiState(product = product, selectedVariation = big).displayPrice, 0.0)
    }

    @Test
    fun catalogFiltersKeepOrChangeTheCategory() {
        // No FreshShop runs for this class, so the stub is reset here. 25 is the stub's whole
        // catalogue: 6 groceries, 2 meats, 1 cake and 16 Conserva products.
        Stub.server.reset()
        val vm = CatalogViewModel()
        awaitMain { vm.uiState.value.total == 25 }
        // Category 11 (Granos) holds only products 101 and 102, hence the total of 2.
        vm.initFilters(11, null)
        awaitMain { vm.uiState.value.total == 2 }
        assertEquals(11L, vm.uiState.value.activeCategoryId)
        // A blank search with a null category changes nothing, so the category stays 11.
        vm.initFilters(null, "  ")
        assertEquals(11L, vm.uiState.value.activeCategoryId)
        // Within Granos only Frijoles negros (102) contains frijol.
        vm.initFilters(null, "frijol")
        awaitMain { vm.uiState.value.activeSearch == "frijol" && !vm.uiState.value.isLoading }
        assertEquals(listOf(102L), vm.uiState.value.products.map { it.id })
        vm.onCategorySelected(null)
        vm.clearSearch()
        // Clearing both filters brings back all 25 products and leaves no active category.
        awaitMain { vm.uiState.value.total == 25 && !vm.uiState.value.isLoadingMore }
        assertNull(vm.uiState.value.activeCategoryId)
    }

    @Test
    fun aNewSearchDropsTheOldSearchsNextPage() {
        Stub.server.reset()
        val pageTwoAnswers = CompletableDeferred<Unit>()
        // Only getProducts calls whose first argument is 2 wait for pageTwoAnswers. The first page
        // therefore loads at once, while the second hangs as over a slow network.
        val vm = CatalogViewModel(ProductRepository(slowApi(pageTwoAnswers) { name, args -> name == "getProducts" && args[0] == 2 }))
        awaitMain { vm.uiState.value.total == 25 }
        vm.loadMore()
        awaitMain { vm.uiState.value.isSearchingInFlight }
        // The new search starts while page two of the unfiltered list is still outstanding.
        vm.onSearchQueryChanged("frijol")
        vm.onSearchSubmit()
        awaitMain { vm.uiState.value.activeSearch == "frijol" && !vm.uiState.value.isLoadingMore }
        // The old page two answers only now, after the search has settled.
        pageTwoAnswers.complete(Unit)
        idleMainForAWhile()
        // The late page must be dropped; appending it would add products other than 102.
        assertEquals(listOf(102L), vm.uiState.value.products.map { it.id })
        assertEquals("frijol", vm.uiState.value.activeSearch)
    }
}
