/*
 * Defines a closed set of account-operation failures, each carrying a user-facing message that
 * AccountRepository picks from server error codes.
 */
package com.example.data.repository

/**
 * Sealed, so a when over these subclasses can be exhaustive; message exposes the constructor text.
 */
sealed class AccountException(override val message: String) : Exception(message) {
    class Generic(msg: String) : AccountException(msg)
    class MissingFields(msg: String) : AccountException(msg)
    class ValidationError(msg: String) : AccountException(msg)
    class SamePassword(msg: String) : AccountException(msg)
    class InvalidCurrentPassword(msg: String) : AccountException(msg)
    class WeakPassword(msg: String) : AccountException(msg)
    class InvalidPassword(msg: String) : AccountException(msg)
    class SameEmail(msg: String) : AccountException(msg)
    class EmailInUse(msg: String) : AccountException(msg)
    class RateLimited(msg: String) : AccountException(msg)
    class NotFound(msg: String) : AccountException(msg)
}
