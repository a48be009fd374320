package com.example.data.repository

import com.example.data.api.BffApiService
import com.example.data.api.NetworkClient
import com.example.data.dto.CategoryDto
import com.example.data.dto.ProductDto
import com.example.data.dto.ProductsResponseDto
import com.example.data.dto.RelatedProductsResponse
import com.example.data.dto.ReviewDto
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.Response

/** Catalogue calls; each one asks the server. */
class ProductRepository(private val api: BffApiService = NetworkClient.apiService) {

    /**
     * activeOnly leaves out categories without products. The counts always come with the
     * categories, so includeCount needs no extra call.
     */
    suspend fun getCategories(
        activeOnly: Boolean = false,
        includeCount: Boolean = true,
        isRefresh: Boolean = false
    ): Result<List<CategoryDto>> = call { api.getCategories(hideEmpty = if (activeOnly) true else null) }

    suspend fun getProducts(
        page: Int = 1,
        perPage: Int = 20,
        search: String? = null,
        categoryId: Long? = null,
        orderby: String? = null,
        order: String? = null
    ): Result<ProductsResponseDto> = call {
        api.getProducts(page = page, perPage = perPage, search = search, category = categoryId, orderBy = orderby, order = order)
    }

    suspend fun getProductDetail(id: Long): Result<ProductDto> = call { api.getProductDetail(id) }

    suspend fun getProductReviews(id: Long): Result<List<ReviewDto>> = call { api.getProductReviews(id) }

    suspend fun getRelatedProducts(id: Long, limit: Int = 5): Result<RelatedProductsResponse> =
        call { api.getRelatedProducts(id, limit) }

    private suspend fun <T> call(request: suspend () -> Response<T>): Result<T> =
        try {
            request().let { resp ->
                if (resp.isSuccessful && resp.body() != null) Result.success(resp.body()!!)
                else Result.failure(Exception(NetworkClient.parseError(resp)))
            }
        } catch (e: CancellationException) {
            // A cancelled load (a newer search replaced it) ends its coroutine instead of
            // reporting a failure over the newer load's state.
            throw e
        } catch (e: Exception) { Result.failure(e) }
}
