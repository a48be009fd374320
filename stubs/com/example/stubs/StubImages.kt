/*
 * STAND-IN, NOT THE REAL BACKEND: product images for the stub shop, each a small PNG of one solid
 * colour picked from its name, so different products look different.
 */
package com.example.stubs

import java.io.ByteArrayOutputStream
import java.util.zip.CRC32
import java.util.zip.Deflater

object StubImages {
    private val palette = listOf(0xE53935, 0x43A047, 0x1E88E5, 0xFDD835, 0x8E24AA, 0xFB8C00, 0x00897B, 0x6D4C41)

    fun png(name: String, size: Int = 64): ByteArray {
        val rgb = palette[Math.floorMod(name.hashCode(), palette.size)]
        val row = ByteArray(1 + size * 3)
        for (x in 0 until size) {
            row[1 + x * 3] = (rgb shr 16).toByte()
            row[2 + x * 3] = (rgb shr 8).toByte()
            row[3 + x * 3] = rgb.toByte()
        }
        val raw = ByteArrayOutputStream().apply { repeat(size) { write(row) } }.toByteArray()
        val deflater = Deflater().apply { setInput(raw); finish() }
        val compressed = ByteArrayOutputStream().apply {
            val buf = ByteArray(4096)
            while (!deflater.finished()) write(buf, 0, deflater.deflate(buf))
        }.toByteArray()
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        val header = ByteArrayOutputStream().apply {
            writeInt(size); writeInt(size); write(8); write(2); write(0); write(0); write(0)
        }.toByteArray()
        chunk(out, "IHDR", header)
        chunk(out, "IDAT", compressed)
        chunk(out, "IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        out.writeInt(data.size)
        val typed = type.toByteArray() + data
        out.write(typed)
        out.writeInt(CRC32().apply { update(typed) }.value.toInt())
    }

    private fun ByteArrayOutputStream.writeInt(v: Int) {
        write(v ushr 24); write(v ushr 16); write(v ushr 8); write(v)
    }
}
