/*
 * Sealed event type whose only case, Success, carries the updated UserDto after an email change.
 */
package com.example.ui.screens.account

import com.example.data.dto.UserDto

sealed interface ChangeEmailEvent {
    data class Success(val user: UserDto) : ChangeEmailEvent
}
