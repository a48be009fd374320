/*
 * Turns a failed Retrofit response for recipient operations into an exception carrying a code, a
 * user-facing message, the HTTP status and the server's raw message. fromResponse parses the error
 * body as ErrorDto with the Moshi instance from NetworkClient, lowercases the code and picks a
 * message for it. The is* flags let callers branch on that code without comparing strings
 * themselves.
 */
package com.example.data.repository

import com.example.data.api.NetworkClient
import com.example.data.dto.ErrorDto

import retrofit2.Response

/**
 * The code is the server's lowercased code, or "error", "network_error" or "unexpected" when
 * fromResponse has to supply one.
 */
class DestinatarioException(
    val code: String,
    override val message: String,
    val httpStatus: Int? = null,
    val rawMessage: String? = null
) : Exception(message) {

    /**
     * Three server codes count as validation errors, so "invalid_coords" and "validation_error"
     * both make this true.
     */
    val isValidationError: Boolean get() = code == "validation_error" || code == "invalid_ubicacion" || code == "invalid_coords"
    val isLimitReached:    Boolean get() = code == "limit_reached"
    val isHasOrders:       Boolean get() = code == "has_orders"
    val isNotFound:        Boolean get() = code == "not_found"
    val isNoDestinatarios: Boolean get() = code == "no_destinatarios"
    val isDbError:         Boolean get() = code == "db_error"

    companion object {
        /**
         * The status is read before the try block so every branch, including the failure one, can
         * include it.
         */
        fun fromResponse(response: Response<*>): DestinatarioException {
            val httpStatus = response.code()
            return try {
                val errorJson = response.errorBody()?.string()
                if (!errorJson.isNullOrBlank()) {
                    val errorAdapter = NetworkClient.moshi.adapter(ErrorDto::class.java)
                    val errorDto = errorAdapter.fromJson(errorJson)
                    // A missing code or a null ErrorDto becomes "error", which goes to the else
                    // branch; for example {"code":"HAS_ORDERS","message":""} becomes "has_orders"
                    // with the default text.
                    val rawCode = errorDto?.code?.lowercase() ?: "error"
                    val rawMsg  = errorDto?.message ?: ""

                    // For not_found, limit_reached, no_destinatarios and db_error the fixed text
                    // always replaces the server message; the other codes use the server message
                    // when it is not blank. A 422 with no code and a blank message gives "Error
                    // del servidor (422)".
                    val friendlyMessage = when (rawCode) {
                        "validation_error" -> rawMsg.ifBlank { "Datos de destinatario inválidos." }
                        "invalid_ubicacion" -> rawMsg.ifBlank { "El municipio no pertenece a la provincia seleccionada." }
                        "invalid_coords" -> rawMsg.ifBlank { "Las coordenadas ingresadas no son válidas." }
                        "not_found" -> "El destinatario no existe o ya fue eliminado."
                        "has_orders" -> rawMsg.ifBlank { "No se puede eliminar: el destinatario tiene pedidos asociados." }
                        "limit_reached" -> "Has alcanzado el límite máximo de 20 destinatarios."
                        "no_destinatarios" -> "El sistema de destinatarios no está disponible en este momento."
                        "db_error" -> "No se pudo completar la operación. Intenta de nuevo."
                        else -> rawMsg.ifBlank { "Error del servidor ($httpStatus)" }
                    }
                    // rawMsg keeps the server's own text even when the shown message replaced it.
                    DestinatarioException(rawCode, friendlyMessage, httpStatus, rawMsg)
                } else {
                    // A null or blank error body is reported as a connection error with the
                    // status.
                    DestinatarioException("network_error", "Error de conexión con el servidor ($httpStatus).", httpStatus)
                }
            } catch (e: Exception) {
                // Any exception while reading or parsing the body, such as malformed JSON, ends
                // here with code "unexpected".
                DestinatarioException("unexpected", "Ocurrió un error inesperado al procesar la solicitud ($httpStatus).", httpStatus)
            }
        }
    }
}
