/*
 * Tests for the history and info tabs, and for the log's size cap and its age-based statistics.
 * The first two drive MainActivity through the bottom bar; the last works on PrefixManager and its
 * stored preferences directly.
 */
package fr.renlatia.prefixblocker

import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LogsScreenTest : UiTestBase() {

    @Test
    fun listsNewestFirstAndClears() {
        prefixManager.logRejectedCall("+33162000001")
        prefixManager.logRejectedCall("+33162000002")
        launch()
        compose.onNodeWithText("Historique").performClick()
        // The first node containing +33162 must be the second call logged, so the list is newest
        // first.
        compose.onAllNodesWithText("+33162", substring = true)[0].assertTextContains("+33162000002")
        // Both rows are expected to carry the older call's dateDisplay, since the two calls are
        // logged moments apart.
        compose.onAllNodesWithText(prefixManager.getRejectedCalls()[1].dateDisplay, substring = true).assertCountEquals(2)

        compose.onNodeWithText("Effacer").performClick()
        compose.onNodeWithText("+33162000002").assertDoesNotExist()
        compose.onNodeWithText("Aucun appel bloqué pour l'instant.").assertExists()
        assertTrue(prefixManager.getRejectedCalls().isEmpty())
    }

    @Test
    fun infoTabExplainsTheApp() {
        launch()
        compose.onNodeWithText("Infos").performClick()
        compose.onNodeWithText("PrefixBlocker bloque les appels entrants", substring = true).assertExists()
    }

    @Test
    fun logKeepsFiftyNewestAndStatsCountByAge() {
        // Logs 51 calls, from +3316200000 to +33162000050. The cap drops the oldest, leaving 50
        // with the last one logged first.
        repeat(51) { prefixManager.logRejectedCall("+331620000$it") }
        val calls = prefixManager.getRejectedCalls()
        assertEquals(50, calls.size)
        assertEquals("+33162000050", calls.first().number)

        val twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L
        // Overwrites the stored log with one hand-built entry two days old, written as
        // number|millis|display.
        app.getSharedPreferences("prefixes_prefs", Context.MODE_PRIVATE).edit()
            .putString("rejected_log", "+33162000000|$twoDaysAgo|01/01 00:00:00").commit()
        prefixManager.logRejectedCall("+33162000001")
        // With one entry two days old and one new: total is 2, only the new call counts for 24h,
        // and both count for 7 and 30 days.
        assertEquals(mapOf("total" to 2, "24h" to 1, "7j" to 2, "30j" to 2), prefixManager.getStats())
    }
}
