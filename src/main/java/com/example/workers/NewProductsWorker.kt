/*
 * Runs the notification repository's new-products check in the background through WorkManager.
 * schedule registers a named periodic request every 6 hours that waits for a network connection
 * and backs off exponentially from 15 minutes; with KEEP, calling it again leaves an existing
 * schedule as it is. runNow enqueues an unnamed one-off run with the same network rule, so each
 * call adds another run. doWork turns an IOException into a retry and any other exception into a
 * failure.
 */
package com.example.workers

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.example.data.repository.AppRepositories
import java.io.IOException
import java.util.concurrent.TimeUnit

class NewProductsWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * Read once when WorkManager builds the worker, so each run uses the repository held at that
     * moment.
     */
    private val repo = AppRepositories.notificationRepository

    companion object {
        const val UNIQUE_NAME = "new_products_worker"

        fun schedule(context: Context) {
            val request = PeriodicWorkRequestBuilder<NewProductsWorker>(6, TimeUnit.HOURS)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.MINUTES)
                .build()

            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                UNIQUE_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
            Log.d("NOTIF", "NewProductsWorker: programado periódicamente cada 6h")
        }

        fun runNow(context: Context) {
            val req = OneTimeWorkRequestBuilder<NewProductsWorker>()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()
            WorkManager.getInstance(context).enqueue(req)
            Log.d("NOTIF", "NewProductsWorker: runNow encolado")
        }
    }

    override suspend fun doWork(): Result {
        return try {
            // The count is only logged; success does not depend on its value.
            val newCount = repo.checkNewProducts()
            Log.d("NOTIF", "NewProductsWorker: comprobación completada, nuevos=$newCount")
            Result.success()
        } catch (e: IOException) {
            Log.w("NOTIF", "NewProductsWorker: sin red, reintentando", e)
            // Periodic runs retry after the 15-minute exponential backoff; the one-off request
            // sets no backoff, so WorkManager's default applies.
            Result.retry()
        } catch (e: Exception) {
            Log.w("NOTIF", "NewProductsWorker: error: ${e.message}")
            Result.failure()
        }
    }
}
