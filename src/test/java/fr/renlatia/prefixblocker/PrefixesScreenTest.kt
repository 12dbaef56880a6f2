/*
 * Tests the prefixes screen's add, list, remove and bulk-default actions. It then calls
 * PrefixManager's formatting and territory helpers directly. UI steps are checked both on screen
 * and against getBlockedPrefixes.
 */
package fr.renlatia.prefixblocker

import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test

class PrefixesScreenTest : UiTestBase() {

    private fun openPrefixes() {
        launch()
        compose.onNodeWithText("Préfixes").performClick()
    }

    private fun add(entry: String) {
        compose.onNodeWithText("Numéro ou préfixe").performTextInput(entry)
        compose.onNodeWithContentDescription("Ajouter").performClick()
    }

    @Test
    fun addsEntriesInInternationalFormForTheRegion() {
        openPrefixes()
        // A blank entry must leave the store empty and keep the empty-list message on screen.
        add("   ")
        compose.onNodeWithText("Aucun préfixe bloqué pour l'instant.").assertExists()
        assertEquals(emptyList<String>(), prefixManager.getBlockedPrefixes())
        // Under the starting region, 01 62 becomes +33162, captioned France Métropole.
        add("01 62")
        compose.onNodeWithText("+33162").assertExists()
        compose.onNodeWithText("France Métropole").assertExists()

        // Choosing Autre (Pays) shows the country-code field filled with +33, which is then
        // replaced by 32. After that, 0470 becomes +32470 and is listed before +33162.
        compose.onNodeWithText("Autre (Pays)").performScrollTo().performClick()
        compose.onNodeWithText("+33").performTextReplacement("32")
        add("0470")
        assertEquals(listOf("+32470", "+33162"), prefixManager.getBlockedPrefixes())
        assertEquals(AppLocation.CUSTOM, prefixManager.getSelectedLocation())
    }

    @Test
    fun listsNewestFirstAndRemoves() {
        prefixManager.addPrefix("+33162")
        prefixManager.addPrefix("+33163")
        openPrefixes()
        // The later-added +33163 must be the first matching row.
        compose.onAllNodesWithText("+3316", substring = true)[0].assertTextContains("+33163")

        compose.onNodeWithContentDescription("Supprimer +33163").performClick()
        compose.onNodeWithText("+33163").assertDoesNotExist()
        assertEquals(listOf("+33162"), prefixManager.getBlockedPrefixes())
    }

    @Test
    fun arcepDefaultsAreAddedOnce() {
        openPrefixes()
        val button = compose.onNodeWithText("Ajouter les préfixes ARCEP par défaut")
        button.performClick()
        val prefixes = prefixManager.getBlockedPrefixes()
        // One click adds 17 prefixes. A second click leaves the list equal, so nothing is added
        // twice.
        assertEquals(17, prefixes.size)
        assertEquals(true, "+5909475" in prefixes && "+33948" in prefixes)
        compose.onNodeWithText("+2629479").assertExists()

        button.performClick()
        assertEquals(prefixes, prefixManager.getBlockedPrefixes())
    }

    @Test
    fun formattingAndTerritoryRules() {
        // An entry already starting with + keeps its code after trimming. A lone 0 is left
        // unchanged. 09476 gives +5949476 under METROPOLE but +2629476 under MAYOTTE.
        assertEquals("+32470", prefixManager.formatNumberWithLocation(" +32 470", AppLocation.METROPOLE))
        assertEquals("0", prefixManager.formatNumberWithLocation("0", AppLocation.METROPOLE))
        assertEquals("+5949476", prefixManager.formatNumberWithLocation("09476", AppLocation.METROPOLE))
        assertEquals("+2629476", prefixManager.formatNumberWithLocation("09476", AppLocation.MAYOTTE))

        // +2629479 gives Réunion / Mayotte and +3361 gives France Métropole, while +32470 falls
        // back to Manuel / Autre.
        assertEquals("Réunion / Mayotte", prefixManager.getTerritoryForPrefix("+2629479"))
        assertEquals("France Métropole", prefixManager.getTerritoryForPrefix("+3361"))
        assertEquals("Manuel / Autre", prefixManager.getTerritoryForPrefix("+32470"))
    }
}
