/*
 * Wraps the backend calls for recipients, the principal recipient, and province and municipality
 * lookups, turning each HTTP response into a Kotlin Result. Every method treats a response as
 * usable only when it is successful and has a non-null body. The list and principal reads fold
 * errors into successful results, while the detail, mutation and lookup calls return failures.
 * After a successful create, update, delete or setPrincipal, the repository emits a signal on
 * destinatariosUpdated so collectors can reload.
 */
package com.example.data.repository

import com.example.data.api.BffApiService
import com.example.data.api.NetworkClient
import com.example.data.dto.DestinatarioDeleteResponseDto
import com.example.data.dto.DestinatarioDto
import com.example.data.dto.DestinatarioMutationResponseDto
import com.example.data.dto.DestinatarioRequestDto
import com.example.data.dto.DestinatariosResponseDto
import com.example.data.dto.MunicipioDto
import com.example.data.dto.ProvinciaDto
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * The api parameter defaults to the shared NetworkClient.apiService, and every method sends its
 * request through whichever BffApiService is passed here.
 */
class DestinatariosRepository(
    private val api: BffApiService = NetworkClient.apiService
) {
    /**
     * The flow has no replay, so a signal sent while nothing collects is lost. The single extra
     * buffer slot lets tryEmit succeed without suspending. If a collector has not yet taken an
     * earlier signal, the buffer is full and tryEmit returns false, which drops the new signal.
     */
    private val _destinatariosUpdated = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val destinatariosUpdated: SharedFlow<Unit> = _destinatariosUpdated.asSharedFlow()

    /**
     * The method is public so that callers can request a reload for changes made outside this
     * repository. The Boolean returned by tryEmit is ignored, so a dropped signal goes unnoticed.
     */
    fun notifyDestinatariosChanged() {
        _destinatariosUpdated.tryEmit(Unit)
    }

    // Errors are reported inside a successful result, as an empty list with an error message.
    suspend fun getDestinatarios(): Result<DestinatariosResponseDto> {
        return try {
            val response = api.getDestinatarios()
            val body = response.body()
            // A successful status with an empty body still takes the else branch.
            if (response.isSuccessful && body != null) {
                Result.success(body)
            } else {
                // Callers must read warning to detect an error, because isFailure is never true
                // here and count is 0 just as it is for a real empty list.
                Result.success(
                    DestinatariosResponseDto(
                        destinatarios = emptyList(),
                        count = 0,
                        hasAny = false,
                        warning = NetworkClient.parseError(response)
                    )
                )
            }
        } catch (e: Exception) {
            // The message of an exception can be null, and then this result looks exactly like a
            // successful empty list.
            Result.success(
                DestinatariosResponseDto(
                    destinatarios = emptyList(),
                    count = 0,
                    hasAny = false,
                    warning = e.message
                )
            )
        }
    }

    suspend fun getDestinatario(id: Long): Result<DestinatarioDto> {
        return try {
            val response = api.getDestinatarioDetail(id)
            val body = response.body()
            if (response.isSuccessful && body != null) {
                Result.success(body)
            } else {
                // The non-success response goes to DestinatarioException.fromResponse. The failure
                // it returns carries whatever that factory builds from the response.
                Result.failure(DestinatarioException.fromResponse(response))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun createDestinatario(request: DestinatarioRequestDto): Result<DestinatarioMutationResponseDto> {
        return try {
            val response = api.createDestinatario(request)
            val body = response.body()
            if (response.isSuccessful && body != null) {
                // The signal is sent before this method returns, so collectors may start reloading
                // while the caller is still handling the body.
                notifyDestinatariosChanged()
                Result.success(body)
            } else {
                Result.failure(DestinatarioException.fromResponse(response))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateDestinatario(id: Long, request: DestinatarioRequestDto): Result<DestinatarioMutationResponseDto> {
        return try {
            val response = api.updateDestinatario(id, request)
            val body = response.body()
            if (response.isSuccessful && body != null) {
                notifyDestinatariosChanged()
                Result.success(body)
            } else {
                Result.failure(DestinatarioException.fromResponse(response))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteDestinatario(id: Long): Result<DestinatarioDeleteResponseDto> {
        return try {
            val response = api.deleteDestinatario(id)
            val body = response.body()
            if (response.isSuccessful && body != null) {
                notifyDestinatariosChanged()
                Result.success(body)
            } else {
                Result.failure(DestinatarioException.fromResponse(response))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun setPrincipal(id: Long): Result<DestinatarioMutationResponseDto> {
        return try {
            val response = api.setDestinatarioPrincipal(id)
            val body = response.body()
            if (response.isSuccessful && body != null) {
                notifyDestinatariosChanged()
                Result.success(body)
            } else {
                Result.failure(DestinatarioException.fromResponse(response))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Any failure yields a successful result holding null.
    suspend fun getPrincipal(): Result<DestinatarioDto?> {
        return try {
            val response = api.getDestinatarioPrincipal()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                // Null can mean that the server named no principal or that the request failed.
                // Callers cannot tell these two cases apart.
                Result.success(body.destinatario)
            } else {
                Result.success(null)
            }
        } catch (e: Exception) {
            Result.success(null)
        }
    }

    suspend fun getProvincias(): Result<List<ProvinciaDto>> {
        return try {
            val response = api.getProvincias()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                Result.success(body.provincias)
            } else {
                // The lookup methods wrap the parsed error text in a plain Exception rather than a
                // DestinatarioException, so callers that check the exception type must handle both
                // kinds.
                Result.failure(Exception(NetworkClient.parseError(response)))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The province id is sent as given. An unknown id comes back as a failure that carries the
     * server's parsed error text.
     */
    suspend fun getMunicipios(provinciaId: String): Result<List<MunicipioDto>> {
        return try {
            val response = api.getMunicipios(provinciaId)
            val body = response.body()
            if (response.isSuccessful && body != null) {
                Result.success(body.municipios)
            } else {
                Result.failure(Exception(NetworkClient.parseError(response)))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
