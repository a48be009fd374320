/*
 * Sealed event type whose only case, Success, carries the backend's ChangePasswordResponse.
 */
package com.example.ui.screens.account

import com.example.data.dto.ChangePasswordResponse

sealed interface ChangePasswordEvent {
    data class Success(val response: ChangePasswordResponse) : ChangePasswordEvent
}
