package com.example

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import com.example.data.api.NetworkClient
import com.example.data.repository.AppRepositories
import com.example.lifecycle.AppLifecycleObserver
import com.example.notifications.NotificationChannels
import com.example.workers.WorkManagerScheduler

/**
 * Process start: repositories, notification channels, the foreground check of orders and new
 * products, and the background workers when a session is already open.
 */
class DeliciasApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppRepositories.init(this)
        NotificationChannels.createChannels(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver())
        if (NetworkClient.sessionManager.isSessionValid()) {
            WorkManagerScheduler.scheduleAll(this)
        }
    }
}
