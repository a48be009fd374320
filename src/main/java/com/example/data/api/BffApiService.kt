/*
 * Declares the Retrofit calls to the BFF for auth, account, cart, checkout, orders, shipping,
 * locations and recipients, on top of those inherited from ProductsApi. Each is a suspend function
 * returning Response<T>, so a non-2xx reply comes back as a value whose code and error body the
 * caller inspects, while network failures still throw. Paths have no leading slash, so Retrofit
 * resolves them under the base URL's own path. A null @Query value is dropped by Retrofit, so
 * getOrders() requests orders?page=1&per_page=20 with no status or since.
 */
package com.example.data.api

import com.example.data.dto.AddToCartRequest
import com.example.data.dto.AuthResponseDto
import com.example.data.dto.CartDto
import com.example.data.dto.ChangeEmailRequest
import com.example.data.dto.ChangeEmailResponse
import com.example.data.dto.ChangePasswordRequest
import com.example.data.dto.ChangePasswordResponse
import com.example.data.dto.CheckoutRequest
import com.example.data.dto.CheckoutResponse
import com.example.data.dto.CountryDto
import com.example.data.dto.CouponRequest
import com.example.data.dto.DestinatarioDeleteResponseDto
import com.example.data.dto.DestinatarioDto
import com.example.data.dto.DestinatarioMutationResponseDto
import com.example.data.dto.DestinatarioPrincipalResponseDto
import com.example.data.dto.DestinatarioRequestDto
import com.example.data.dto.DestinatariosResponseDto
import com.example.data.dto.ForgotPasswordRequest
import com.example.data.dto.ForgotPasswordResponse
import com.example.data.dto.LoginRequest
import com.example.data.dto.LogoutRequest
import com.example.data.dto.MunicipiosResponseDto
import com.example.data.dto.OrderDto
import com.example.data.dto.OrderStatusDto
import com.example.data.dto.PaymentGatewayDto
import com.example.data.dto.ProvinciasResponseDto
import com.example.data.dto.RefreshAppPasswordRequest
import com.example.data.dto.RegisterRequest
import com.example.data.dto.SetShippingMethodRequest
import com.example.data.dto.ShippingMethodDto
import com.example.data.dto.ShippingZonesResponseDto
import com.example.data.dto.StoreStatusDto
import com.example.data.dto.UpdateCartItemRequest
import com.example.data.dto.UpdateProfileRequest
import com.example.data.dto.UpdateProfileResponse
import com.example.data.dto.UserDto
import com.example.data.dto.ZelleConfirmationRequest
import com.example.data.dto.ZelleConfirmationResponse
import com.example.data.dto.ZelleWhatsappResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Cliente del BFF. Las rutas son relativas a la base URL configurada.
 *
 * El retorno es `Response<T>` para poder inspeccionar códigos y cuerpos de error.
 */
interface BffApiService : ProductsApi {

    // ─── Auth ─────────────────────────────────────────────
    @POST("auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<AuthResponseDto>

    /**
     * Its path contains /auth/login, one of the two substrings AuthInterceptor and
     * AuthErrorInterceptor test for, so those interceptors send it without Authorization and
     * ignore its 401.
     */
    @POST("auth/login")
    suspend fun login(@Body request: LoginRequest): Response<AuthResponseDto>

    /**
     * Takes no argument, so the user returned depends only on the credentials the client attaches
     * to the request.
     */
    @GET("auth/me")
    suspend fun getMe(): Response<UserDto>

    /**
     * Defaults the body to a new LogoutRequest, so logout() can be called bare; the reply is a
     * loose map, not a typed DTO.
     */
    @POST("auth/logout")
    suspend fun logout(@Body request: LogoutRequest = LogoutRequest()): Response<Map<String, Any?>>

    // ─── Cuenta ───────────────────────────────────────────
    @PUT("account/profile")
    suspend fun updateProfile(@Body body: UpdateProfileRequest): Response<UpdateProfileResponse>

    /**
     * Though under auth/, this path contains neither /auth/login nor /auth/register, so the
     * interceptors' path checks do not exempt it from the Authorization header or the expiry
     * check.
     */
    @POST("auth/forgot-password")
    suspend fun forgotPassword(@Body request: ForgotPasswordRequest): Response<ForgotPasswordResponse>

    /**
     * Returns its own response type rather than UserDto, so a caller needing the updated user must
     * read it from ChangeEmailResponse or call getMe.
     */
    @POST("account/change-email")
    suspend fun changeEmail(@Body body: ChangeEmailRequest): Response<ChangeEmailResponse>

    @POST("account/change-password")
    suspend fun changePassword(@Body body: ChangePasswordRequest): Response<ChangePasswordResponse>

    /**
     * Like logout, defaults the body to a new request object, and returns AuthResponseDto, the
     * same type login and register return.
     */
    @POST("auth/refresh-app-password")
    suspend fun refreshAppPassword(
        @Body request: RefreshAppPasswordRequest = RefreshAppPasswordRequest()
    ): Response<AuthResponseDto>

    // ─── Categorías y productos ───────────────────────────
    // Implementados en ProductsApi.

    // ─── Carrito ──────────────────────────────────────────
    @GET("cart")
    suspend fun getCart(): Response<CartDto>

    /**
     * Answers with the whole updated cart; every cart call below also returns CartDto, including
     * removals and clearing.
     */
    @POST("cart/items")
    suspend fun addToCart(@Body request: AddToCartRequest): Response<CartDto>

    /** Actualiza la cantidad de un ítem. */
    @PUT("cart/items/{key}")
    suspend fun updateCartItem(
        @Path("key") key: String,
        @Body request: UpdateCartItemRequest
    ): Response<CartDto>

    @DELETE("cart/items/{key}")
    suspend fun removeCartItem(@Path("key") key: String): Response<CartDto>

    /**
     * Empties the cart and still returns a CartDto.
     */
    @DELETE("cart")
    suspend fun clearCart(): Response<CartDto>

    /**
     * The coupon code travels in the JSON body here, but in the path when removed.
     */
    @POST("cart/coupon")
    suspend fun applyCoupon(@Body request: CouponRequest): Response<CartDto>

    /**
     * The code is path-encoded, so a code "A B" is sent as cart/coupon/A%20B.
     */
    @DELETE("cart/coupon/{code}")
    suspend fun removeCoupon(@Path("code") code: String): Response<CartDto>

    /**
     * Sends the same SetShippingMethodRequest as selectShippingMethodAlt; the two differ only in
     * path.
     */
    @POST("cart/shipping-method")
    suspend fun selectShippingMethod(@Body request: SetShippingMethodRequest): Response<CartDto>

    /** Alias del endpoint de selección de transporte. */
    @POST("cart/shipping")
    suspend fun selectShippingMethodAlt(@Body request: SetShippingMethodRequest): Response<CartDto>

    // ─── Checkout ─────────────────────────────────────────
    @POST("checkout")
    suspend fun checkout(@Body request: CheckoutRequest): Response<CheckoutResponse>

    // ─── Pedidos ──────────────────────────────────────────

    @GET("orders")
    suspend fun getOrders(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("status") status: String? = null,
        @Query("since") since: String? = null
    ): Response<List<OrderDto>>

    /**
     * The id is a Long, matching the other order and recipient calls.
     */
    @GET("orders/{id}")
    suspend fun getOrderDetail(@Path("id") id: Long): Response<OrderDto>


    /**
     * Returns the order as it stands after the cancel request.
     */
    @POST("orders/{id}/cancel")
    suspend fun cancelOrder(@Path("id") id: Long): Response<OrderDto>

    /**
     * Lives under payment/ unlike the other order calls, yet returns the same OrderDto.
     */
    @POST("payment/orders/{id}/confirm")
    suspend fun confirmOrderPayment(@Path("id") id: Long): Response<OrderDto>

    // ─── Catálogo de envíos ───────────────────────────────

    @GET("payment/shipping-methods")
    suspend fun getShippingMethods(
        @Query("country") country: String? = null,
        @Query("state") state: String? = null,
        @Query("city") city: String? = null,
        @Query("postcode") postcode: String? = null
    ): Response<List<ShippingMethodDto>>

    /**
     * Takes no filters, unlike getShippingMethods, whose country, state, city and postcode are
     * each omitted when null.
     */
    @GET("payment/shipping-zones")
    suspend fun getShippingZones(): Response<ShippingZonesResponseDto>

    // ─── Catálogo de países ───────────────────────────────
    @GET("payment/countries")
    suspend fun getCountries(): Response<List<CountryDto>>

    // ─── Estado de tienda ── 
    @GET("store-status")
    suspend fun getStoreStatus(): Response<StoreStatusDto>

    // ─── Pasarelas de pago del sitio ──────────────────────
    @GET("payment/gateways")
    suspend fun getPaymentGateways(): Response<List<PaymentGatewayDto>>

    // ─── Destinatarios ───────────────────────────────────
    @GET("destinatarios")
    suspend fun getDestinatarios(): Response<DestinatariosResponseDto>

    /**
     * Fetches only the recipient marked principal, wrapped in its own response DTO.
     */
    @GET("destinatarios/principal")
    suspend fun getDestinatarioPrincipal(): Response<DestinatarioPrincipalResponseDto>

    /**
     * Returns a bare DestinatarioDto, while the list and principal calls return wrapper DTOs.
     */
    @GET("destinatarios/{id}")
    suspend fun getDestinatarioDetail(@Path("id") id: Long): Response<DestinatarioDto>

    /**
     * Shares DestinatarioRequestDto with updateDestinatario, so both send the same fields.
     */
    @POST("destinatarios")
    suspend fun createDestinatario(@Body body: DestinatarioRequestDto): Response<DestinatarioMutationResponseDto>

    /**
     * Replaces the recipient with the given id using the same body shape as creation.
     */
    @PUT("destinatarios/{id}")
    suspend fun updateDestinatario(
        @Path("id") id: Long,
        @Body body: DestinatarioRequestDto
    ): Response<DestinatarioMutationResponseDto>

    /**
     * Returns a delete-specific DTO rather than the mutation response.
     */
    @DELETE("destinatarios/{id}")
    suspend fun deleteDestinatario(@Path("id") id: Long): Response<DestinatarioDeleteResponseDto>

    /**
     * Posts with no body; the id in the path alone selects the new principal recipient.
     */
    @POST("destinatarios/{id}/principal")
    suspend fun setDestinatarioPrincipal(@Path("id") id: Long): Response<DestinatarioMutationResponseDto>

    // ─── Ubicaciones ─────────────────────────────────────

    @GET("ubicaciones/provincias")
    suspend fun getProvincias(): Response<ProvinciasResponseDto>

    /**
     * provincia is required and sent as ?provincia=..., with Retrofit encoding spaces and accented
     * letters.
     */
    @GET("ubicaciones/municipios")
    suspend fun getMunicipios(
        @Query("provincia") provincia: String
    ): Response<MunicipiosResponseDto>

    // ─── Pedidos: estado y Zelle ────────────────────────

    @GET("orders/{id}/status")
    suspend fun getOrderStatus(@Path("id") id: Long): Response<OrderStatusDto>

    @POST("orders/{id}/zelle-confirmation")
    suspend fun submitZelleConfirmation(
        @Path("id") orderId: Long,
        @Body body: ZelleConfirmationRequest
    ): Response<ZelleConfirmationResponse>

    /**
     * Posts with no body; only the order id is sent.
     */
    @POST("orders/{id}/zelle-whatsapp-requested")
    suspend fun markWhatsappRequested(
        @Path("id") orderId: Long
    ): Response<ZelleWhatsappResponse>
}
