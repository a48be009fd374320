package com.example.workers

import android.content.Context
import android.util.Log

import androidx.work.WorkManager

object WorkManagerScheduler {

    /**
     * Programa todos los workers.
     */
    fun scheduleAll(context: Context) {
        OrderStatusWorker.schedule(context)
        NewProductsWorker.schedule(context)
        Log.d("NOTIF", "WorkManagerScheduler: todos programados")
    }

    /**
     * Cancela todos los workers.
     */
    fun cancelAll(context: Context) {
        WorkManager.getInstance(context).apply {
            // Cancelling a name with no matching work changes nothing.
            cancelUniqueWork(OrderStatusWorker.UNIQUE_NAME)
            cancelUniqueWork(NewProductsWorker.UNIQUE_NAME)
        }
        Log.d("NOTIF", "WorkManagerScheduler: todos cancelados")
    }

    /**
     * Ejecuta todos los workers de una vez.
     */
    fun runAllNow(context: Context) {
        OrderStatusWorker.runNow(context)
        NewProductsWorker.runNow(context)
        Log.d("NOTIF", "WorkManagerScheduler: runAllNow encolados")
    }
}
