/*
 * Declares the product and category reads as Retrofit suspend GETs, with paths relative to the
 * base URL of whichever Retrofit instance creates it. Each returns a Response, so callers check
 * the status and error body themselves instead of catching HTTP exceptions.
 */
package com.example.data.api

import com.example.data.dto.CategoryDto
import com.example.data.dto.ProductDto
import com.example.data.dto.ProductsResponseDto
import com.example.data.dto.RelatedProductsResponse
import com.example.data.dto.ReviewDto
import com.example.data.dto.VariationDto

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ProductsApi {

    /**
     * Retrofit leaves out query parameters whose value is null, so a call with defaults sends only
     * page=1 and per_page=20; each filter appears in the URL only when set.
     */
    @GET("products")
    suspend fun getProducts(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("search") search: String? = null,
        @Query("category") category: Long? = null,
        @Query("include_children") includeChildren: Boolean? = null,
        @Query("orderby") orderBy: String? = null,
        @Query("order") order: String? = null,
        @Query("min_price") minPrice: Double? = null,
        @Query("max_price") maxPrice: Double? = null,
        @Query("on_sale") onSale: Boolean? = null,
        @Query("featured") featured: Boolean? = null,
        @Query("tag") tag: String? = null,
        @Query("since") since: String? = null
    ): Response<ProductsResponseDto>

    @GET("products/{id}/variations")
    suspend fun getProductVariations(
        @Path("id") id: Long
    ): Response<List<VariationDto>>

    @GET("products/{id}/reviews")
    suspend fun getProductReviews(
        @Path("id") id: Long
    ): Response<List<ReviewDto>>

    /**
     * The path placeholder is named id while the Kotlin parameter is productId; limit defaults to
     * 5.
     */
    @GET("products/{id}/related")
    suspend fun getRelatedProducts(
        @Path("id") productId: Long,
        @Query("limit") limit: Int = 5
    ): Response<RelatedProductsResponse>

    @GET("products/{id}")
    suspend fun getProductDetail(
        @Path("id") id: Long
    ): Response<ProductDto>

    @GET("products/categories/tree")
    suspend fun getCategoriesTree(): Response<List<CategoryDto>>

    @GET("products/categories/{id}")
    suspend fun getCategoryDetail(
        @Path("id") id: Long
    ): Response<CategoryDto>

    /**
     * All three filters default to null and are then omitted, so a call with defaults sends no
     * filter at all.
     */
    @GET("products/categories")
    suspend fun getCategories(
        @Query("parent_only") parentOnly: Boolean? = null,
        @Query("parent") parentId: Long? = null,
        @Query("hide_empty") hideEmpty: Boolean? = null
    ): Response<List<CategoryDto>>
}
