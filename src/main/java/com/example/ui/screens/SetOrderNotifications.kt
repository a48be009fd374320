/*
 * Saves the order-notification switch straight to preferences, with no other effects.
 */
package com.example.ui.screens

import com.example.data.local.NotificationPreferences

internal suspend fun setOrderNotifications(
    preferences: NotificationPreferences,
    isChecked: Boolean
) {
    preferences.setOrderNotifEnabled(isChecked)
}
