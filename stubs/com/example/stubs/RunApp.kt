/*
 * The README's run command: starts the stand-in shop server, launches MainActivity under
 * Robolectric (the Android host here), lets the splash hand over to Home, prints the texts on the
 * screen (also into target/run-app.txt) and saves a screenshot to target/home.png. Not a test: surefire runs it only when named
 * with -Dtest=RunApp.
 */
package com.example.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.test.core.app.ActivityScenario
import com.example.BuildConfig
import com.example.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun run() {
        val report = StringBuilder()
        fun say(line: String) { println(line); report.appendLine(line) }
        val server = StubShopServer.ensureStarted(BuildConfig.API_BASE_URL)
        say("Stand-in shop server on http://127.0.0.1:${server.port}")
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(15_000) { rule.onAllNodesWithTag("home_screen").fetchSemanticsNodes().isNotEmpty() }
        rule.waitForIdle()
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        say("Screen texts:")
        texts.forEach { say("  $it") }
        val file = File("target/home.png")
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        say("Screenshot: ${file.absolutePath}")
        File("target/run-app.txt").writeText(report.toString())
    }
}
