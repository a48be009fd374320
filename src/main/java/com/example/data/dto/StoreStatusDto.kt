package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// DTO for store closure / opening state.
@JsonClass(generateAdapter = true)
data class StoreStatusDto(
    @Json(name = "closed") val closed: Boolean = false,
    @Json(name = "message") val message: String = "",
    @Json(name = "reason") val reason: String = "open",
    @Json(name = "reopen_date") val reopenDate: String? = null,
    @Json(name = "next_open") val nextOpen: String? = null,
    @Json(name = "mode") val mode: String = "schedule"
) {
    // Returns the epoch time in milliseconds of next_open, or null if not available / invalid
    fun getNextOpenEpochMillis(): Long? {
        // Null, empty or whitespace-only next_open yields null before any parsing.
        val raw = nextOpen?.trim()
        if (raw.isNullOrBlank()) return null
        return try {
            // 1) Try ISO-8601 WITH offset or Z (e.g. 2026-07-01T11:00:00Z or 2026-07-01T11:00:00+02:00)
            val inst = java.time.OffsetDateTime.parse(raw).toInstant()
            inst.toEpochMilli()
        } catch (_: Throwable) {
            try {
                // 2) Try ISO-8601 with explicit offset
                val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", java.util.Locale.US)
                val d = sdf.parse(raw)
                d?.time
            } catch (_: Throwable) {
                try {
                    // 3) Try ISO-8601 WITHOUT offset (e.g. 2026-07-01T11:00:00) in the default time zone
                    val cleaned = if (raw.length >= 19) raw.substring(0, 19) else raw
                    val sdf2 = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
                    val d = sdf2.parse(cleaned)
                    d?.time
                } catch (_: Throwable) {
                    // Null here only when every pattern fails.
                    null
                }
            }
        }
    }

    // Format next_open for user display, e.g. "miércoles 1 de julio a las 11:00"
    fun formatNextOpen(): String? {
        val raw = nextOpen?.trim()
        if (raw.isNullOrBlank()) return null
        // Once next_open is non-blank this never returns null, and unparseable text comes back
        // unchanged.
        return try {
            // 1) Try ISO-8601 WITH offset or Z
            val odt = java.time.OffsetDateTime.parse(raw)
            val formatter = java.time.format.DateTimeFormatter.ofPattern("EEEE d 'de' MMMM 'a las' HH:mm", java.util.Locale("es", "ES"))
            // Keeps the wall-clock time written in the string instead of converting it to local
            // time. "2026-07-01T11:00:00Z" gives "miércoles 1 de julio a las 11:00".
            odt.format(formatter)
        } catch (_: Throwable) {
            try {
                // 2) Try ISO-8601 with explicit offset
                val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", java.util.Locale("es", "ES"))
                val d = sdf.parse(raw)
                if (d != null) {
                    val out = java.text.SimpleDateFormat("EEEE d 'de' MMMM 'a las' HH:mm", java.util.Locale("es", "ES"))
                    out.timeZone = sdf.timeZone
                    out.format(d)
                } else raw
            } catch (_: Throwable) {
                try {
                    // 3) Try ISO-8601 WITHOUT offset
                    val cleaned = if (raw.length >= 19) raw.substring(0, 19) else raw
                    val sdf2 = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale("es", "ES"))
                    val d = sdf2.parse(cleaned)
                    if (d != null) {
                        val out = java.text.SimpleDateFormat("EEEE d 'de' MMMM 'a las' HH:mm", java.util.Locale("es", "ES"))
                        out.format(d)
                    } else raw
                } catch (_: Throwable) {
                    raw
                }
            }
        }
    }

    // Format reopen_date for user display: "29 de junio de 2026"
    fun formatReopenDate(): String? {
        val raw = reopenDate?.trim()
        if (raw.isNullOrBlank()) return null
        // Only Exception is caught here, unlike the Throwable catches above.
        return try {
            val sdf = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale("es", "ES"))
            val d = sdf.parse(raw)
            if (d != null) {
                val out = java.text.SimpleDateFormat("d 'de' MMMM 'de' yyyy", java.util.Locale("es", "ES"))
                // "2026-06-29" gives "29 de junio de 2026".
                out.format(d)
            } else raw
        } catch (_: Exception) {
            raw
        }
    }

    // Returns a nicely formatted opening time/date notice
    fun getFormattedOpeningNotice(): String? {
        // next_open takes precedence, even when it is unparseable and falls back to its raw text.
        val next = formatNextOpen()
        if (!next.isNullOrBlank()) return "Próxima apertura: $next"

        val reopen = formatReopenDate()
        if (!reopen.isNullOrBlank()) return "Reapertura: $reopen"

        return null
    }
}
