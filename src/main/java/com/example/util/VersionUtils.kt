package com.example.util

object VersionUtils {

    /**
     * Compara dos versiones semánticas y devuelve true si remote es mayor que installed.
     * Ejemplo: isNewerVersion("1.4.0", "1.3.2") -> true
     */
    fun isNewerVersion(remote: String, installed: String): Boolean {
        if (remote.isBlank()) return false

        val cleanRemote = remote.trim().removePrefix("v").removePrefix("V")
        val cleanInstalled = installed.trim().removePrefix("v").removePrefix("V")

        // Parsing stops at the first non-numeric segment, so "1.4.0-beta.2" parses as [1, 4].
        val remoteParts = cleanRemote.split(".").map { it.toIntOrNull() }.takeWhile { it != null }.filterNotNull()
        val installedParts = cleanInstalled.split(".").map { it.toIntOrNull() }.takeWhile { it != null }.filterNotNull()

        // An unparsable installed version compares as all zeros.
        if (remoteParts.isEmpty()) return false

        val maxLength = maxOf(remoteParts.size, installedParts.size)
        for (i in 0 until maxLength) {
            // Missing positions count as 0, so "1.3" equals "1.3.0".
            val remoteValue = remoteParts.getOrElse(i) { 0 }
            val installedValue = installedParts.getOrElse(i) { 0 }

            if (remoteValue > installedValue) {
                return true
            } else if (remoteValue < installedValue) {
                return false
            }
        }

        // Si son matemáticamente iguales (e.g., 1.3.0 y 1.3.0), devolvemos false
        return false
    }
}
