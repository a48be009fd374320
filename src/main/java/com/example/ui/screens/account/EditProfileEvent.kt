/*
 * Sealed event type whose only case, Success, carries a UserDto.
 */
package com.example.ui.screens.account

import com.example.data.dto.UserDto

sealed interface EditProfileEvent {
    data class Success(val user: UserDto) : EditProfileEvent
}
