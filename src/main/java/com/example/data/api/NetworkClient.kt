/*
 * Builds and holds, as a process-wide singleton, the shared Moshi instance, a session manager and
 * the Retrofit services the data layer calls. init must run once with a Context before any getter
 * or property is used; until then each getter throws IllegalStateException. Requests pass through
 * an OkHttp chain that adds auth handling, rewrites blank successful bodies into JSON and logs,
 * and Retrofit then decodes the result with the shared Moshi. When a call fails, parseError turns
 * the error body into a Spanish message for the user, mapping session-related and known error
 * codes to fixed texts.
 */
package com.example.data.api

import android.content.Context

import com.example.BuildConfig
import com.example.data.dto.ErrorDto
import com.example.data.dto.PaymentInstructionsAdapter
import com.example.data.dto.SafeUserAddressAdapter
import com.example.data.session.SessionManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object NetworkClient {
    /**
     * Filled by init and null until then; the getters below turn a null here into an
     * IllegalStateException.
     */
    private var sessionManagerInstance: SessionManager? = null
    private var apiServiceInstance: BffApiService? = null
    private var customContentApiInstance: CustomContentApi? = null

    /**
     * The JVM name keeps this property's generated getter apart from the explicit getMoshi
     * function. The custom adapters are registered first so they are used before the reflective
     * Kotlin factory, which addLast keeps at the end of the lookup order for types the others do
     * not handle.
     */
    @get:JvmName("moshiInstance")
    val moshi: Moshi = Moshi.Builder()
        .add(SafeBooleanAdapter())
        .add(SafeStringMapAdapter())
        .add(SafeDoubleAdapter())
        .add(SafeUserAddressAdapter())
        .add(PaymentInstructionsAdapter())
        .addLast(KotlinJsonAdapterFactory())
        .build()

    /**
     * Built once from the shared Moshi and reused by parseError for every error body.
     */
    private val errorAdapter = moshi.adapter(ErrorDto::class.java)

    fun getMoshi(): Moshi = moshi

    /**
     * Each part is created only while still null, so repeated calls keep the first instances. The
     * application context is stored rather than the one passed in, so an Activity passed here is
     * not held by the singleton. The session manager is set up first because both auth
     * interceptors fetch it through getSessionManager, which would throw otherwise.
     */
    fun init(context: Context) {
        if (sessionManagerInstance == null) {
            sessionManagerInstance = SessionManager(context.applicationContext)
        }

        if (apiServiceInstance == null) {
            val logging = HttpLoggingInterceptor().apply {
                // Debug builds log full headers and bodies; other builds log only the request and
                // response lines.
                level = if (BuildConfig.DEBUG) {
                    HttpLoggingInterceptor.Level.BODY
                } else {
                    HttpLoggingInterceptor.Level.BASIC
                }
            }

            // For successful responses the body is read in full and rebuilt, because string()
            // consumes the stream and the original body cannot be read again by the converter.
            // Error responses pass through untouched, so parseError still sees their body.
            val emptyBodyInterceptor = Interceptor { chain ->
                val request = chain.request()
                var response = chain.proceed(request)
                
                // Only successful responses get their body rewritten
                if (response.isSuccessful) {
                    val body = response.body
                    val rawString = body?.string() ?: ""
                    // A response with no body or no content type is given JSON with UTF-8, so the
                    // converter still decodes it.
                    val contentType = body?.contentType() ?: "application/json; charset=utf-8".toMediaTypeOrNull()
                    
                    if (rawString.isBlank()) {
                        // Blank bodies become an empty list or object depending on the endpoint
                        val path = response.request.url.encodedPath
                        // Example: a blank 200 from a path ending in /countries becomes [] and
                        // decodes to an empty list; a blank 200 from any other path not matched
                        // here becomes {} and decodes as an object.
                        val isListEndpoint = path.contains("shipping-methods") || 
                                            path.endsWith("/gateways") || 
                                            path.endsWith("/countries")
                        
                        val fallback = if (isListEndpoint) "[]" else "{}"
                        val newBody = fallback.toResponseBody(contentType)
                        response = response.newBuilder().body(newBody).build()
                    } else {
                        val newBody = rawString.toResponseBody(contentType)
                        response = response.newBuilder().body(newBody).build()
                    }
                }
                response
            }

            // Application interceptors run in the order added on the way out and in reverse on the
            // way back, so logging sees the raw network response before emptyBodyInterceptor
            // rewrites it, and both auth interceptors see the rewritten one.
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(AuthInterceptor(getSessionManager()))
                .addInterceptor(AuthErrorInterceptor(getSessionManager()))
                .addInterceptor(emptyBodyInterceptor)
                .addInterceptor(logging)
                .build()

            // Both services share this client, so they share its timeouts and interceptor chain.
            val retrofit = Retrofit.Builder()
                .baseUrl(BuildConfig.API_BASE_URL)
                .client(client)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()

            apiServiceInstance = retrofit.create(BffApiService::class.java)
            customContentApiInstance = retrofit.create(CustomContentApi::class.java)
        }
    }

    // Property forms of the getters below; the JVM names keep them apart from those functions.
    val sessionManager: SessionManager @JvmName("sessionManagerProperty") get() = getSessionManager()
    val apiService: BffApiService @JvmName("apiServiceProperty") get() = getApiService()
    val customContentApi: CustomContentApi @JvmName("customContentApiProperty") get() = getCustomContentApi()

    /**
     * Throws until init has run; the property forms above and both auth interceptors depend on
     * this.
     */
    fun getSessionManager(): SessionManager {
        return sessionManagerInstance ?: throw IllegalStateException("NetworkClient must be initialized with Context first")
    }

    fun getApiService(): BffApiService {
        return apiServiceInstance ?: throw IllegalStateException("NetworkClient must be initialized with Context first")
    }

    fun getCustomContentApi(): CustomContentApi {
        return customContentApiInstance ?: throw IllegalStateException("NetworkClient must be initialized with Context first")
    }

    /**
     * Reads the error body once, since errorBody().string() consumes it, so a second call on the
     * same response finds no body. Any exception while reading or parsing, such as malformed JSON,
     * yields a generic message carrying the HTTP status.
     */
    fun parseError(response: retrofit2.Response<*>): String {
        return try {
            val errorBodyStr = response.errorBody()?.string()
            val isErrorFormatInvalid = errorBodyStr.isNullOrBlank()
            if (!isErrorFormatInvalid) {
                val errorDto = errorAdapter.fromJson(errorBodyStr)
                // Codes are lowercased so EMPTY_CART and empty_cart reach the same branch; a DTO
                // without a message falls back to a text holding the status, e.g. 500.
                val code = errorDto?.code?.lowercase()
                val rawMessage = errorDto?.message ?: "Error del servidor (${response.code()})"

                // Status 401, or any session-related code or message, wins over the per-code table
                // below; e.g. a 403 with code rest_forbidden gives the session-expired text.
                if (response.code() == 401 || 
                    code == "invalid_app_password" || 
                    code == "rest_forbidden" || 
                    code == "rest_not_logged_in" ||
                    code == "unauthorized" ||
                    code == "expired_token" ||
                    rawMessage.contains("contraseña de aplicación", ignoreCase = true) ||
                    rawMessage.contains("application password", ignoreCase = true)) {
                    "Tu sesión ha expirado. Por favor inicia sesión de nuevo."
                } else {
                    // Example: a 400 with code invalid_email returns the fixed email text whatever
                    // message the server sent. The store_closed and pickup-date cases instead keep
                    // the server's message and use the fixed text only when that message is blank.
                    when (code) {
                        "empty_cart" -> "Tu carrito está vacío."
                        "invalid_payment" -> "Método de pago no disponible."
                        "missing_billing" -> "Completa tus datos de facturación."
                        "missing_shipping" -> "Completa la dirección de envío."
                        "invalid_email" -> "El email no es válido."
                        "invalid_destinatario" -> "El destinatario ya no está disponible."
                        "invalid_method" -> "Método de envío no disponible para esta dirección."
                        "no_shipping" -> "No hay métodos de envío disponibles."
                        "rate_limited" -> "Demasiados intentos. Espera un momento."
                        "invalid_phone" -> "El teléfono no tiene un formato válido"
                        "invalid_postcode" -> "El código postal debe tener 5 dígitos"
                        "invalid_first_name" -> "El nombre es demasiado largo"
                        "invalid_last_name" -> "Los apellidos son demasiado largos"
                        "missing_confirmation" -> "Por favor introduce el número de confirmación."
                        "invalid_confirmation" -> "El formato del número de confirmación no es válido."
                        "confirmation_too_long" -> "El número de confirmación es demasiado largo."
                        "already_confirmed" -> "Este pedido ya cuenta con una confirmación registrada."
                        "invalid_status" -> "El pedido no se encuentra en un estado válido para confirmar el pago."
                        "not_found" -> "Pedido no encontrado, vuelve a la lista de pedidos."
                        "store_closed" -> rawMessage.takeIf { it.isNotBlank() } ?: "La tienda está cerrada temporalmente. No es posible realizar pedidos en este momento."
                        "missing_pickup_date" -> rawMessage.takeIf { it.isNotBlank() } ?: "Este pedido requiere fecha y hora de recogida. Por favor, selecciona una fecha válida."
                        "invalid_pickup_date" -> rawMessage.takeIf { it.isNotBlank() } ?: "La fecha de recogida no cumple con la antelación mínima requerida."
                        else -> {
                            // Codes outside the table may still carry a known code inside the
                            // message text, so the message is searched for a few of them in this
                            // order and the first match wins.
                            if (rawMessage.contains("invalid_phone", ignoreCase = true)) {
                                "El teléfono no tiene un formato válido"
                            } else if (rawMessage.contains("invalid_postcode", ignoreCase = true)) {
                                "El código postal debe tener 5 dígitos"
                            } else if (rawMessage.contains("invalid_first_name", ignoreCase = true)) {
                                "El nombre es demasiado largo"
                            } else if (rawMessage.contains("invalid_last_name", ignoreCase = true)) {
                                "Los apellidos son demasiado largos"
                            } else if (rawMessage.contains("missing_confirmation", ignoreCase = true)) {
                                "Por favor introduce el número de confirmación."
                            } else if (rawMessage.contains("invalid_confirmation", ignoreCase = true)) {
                                "El formato del número de confirmación no es válido."
                            } else if (rawMessage.contains("already_confirmed", ignoreCase = true)) {
                                "Este pedido ya cuenta con una confirmación registrada."
                            } else {
                                // Anything unmatched is shown as the server sent it, or as the
                                // status fallback built above.
                                rawMessage
                            }
                        }
                    }
                }
            } else {
                // With no body only the status is left: 401 means the session expired, and any
                // other code is reported as a connection error.
                if (response.code() == 401) {
                    "Tu sesión ha expirado. Por favor inicia sesión de nuevo."
                } else {
                    "Error de conexión. Intenta de nuevo."
                }
            }
        } catch (e: Exception) {
            "Ocurrió un error inesperado (${response.code()})"
        }
    }
}
