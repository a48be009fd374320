/*
 * Saves the product-notification switch straight to preferences, with no other effects.
 */
package com.example.ui.screens

import com.example.data.local.NotificationPreferences

internal suspend fun setProductNotifications(
    preferences: NotificationPreferences,
    isChecked: Boolean
) {
    preferences.setProductNotifEnabled(isChecked)
}
