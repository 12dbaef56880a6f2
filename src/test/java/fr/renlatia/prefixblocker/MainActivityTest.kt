/*
 * Tests MainActivity's start-up permission request, navigation through the bottom bar and the
 * settings screen, and the four settings switches. Each test launches the real activity and then
 * checks the titles on screen or the flags stored in PrefixManager.
 */
package fr.renlatia.prefixblocker

import android.Manifest
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainActivityTest : UiTestBase() {

    @Test
    fun launchAsksOnlyForMissingPermissions() {
        launch()
        // Robolectric records the last requestPermissions call. On a fresh start, phone state and
        // contacts are expected together, in this order.
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions
        assertArrayEquals(arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS), asked)
        compose.onNodeWithText("Activer le filtrage").assertExists()

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS)
        // After both permissions are granted, a new launch should request nothing, so
        // lastRequestedPermission is null.
        launch()
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun barsMoveBetweenScreens() {
        launch()
        val screens = listOf(
            "Préfixes" to "Préfixes bloqués",
            "Historique" to "Appels bloqués",
            "Infos" to "À propos de PrefixBlocker",
            "Accueil" to "Activer le filtrage"
        )
        // Each tab label is clicked and that screen's title is then expected. Accueil comes last,
        // which returns to home.
        for ((tab, title) in screens) {
            compose.onNodeWithText(tab).performClick()
            compose.onNodeWithText(title).assertExists()
        }

        compose.onNodeWithContentDescription("Réglages").performClick()
        compose.onNodeWithText("Réglages avancés").assertExists()
        compose.onNodeWithContentDescription("Retour").performClick()
        compose.onNodeWithText("Activer le filtrage").assertExists()
    }

    @Test
    fun settingsSwitchesStoreTheirFlags() {
        launch()
        compose.onNodeWithContentDescription("Réglages").performClick()
        // These queries are evaluated each time they are used, so every assertion sees the current
        // tree.
        val warning = compose.onNodeWithText("Attention", substring = true)
        val switches = compose.onAllNodes(isToggleable())
        warning.assertDoesNotExist()

        // The expected list pairs switches 0 to 3 with reject mode, logging, block notification
        // and skip system log. From their defaults, one click on each gives false, false, true,
        // false. Turning reject mode off is what shows the warning.
        switches[0].performClick()
        warning.assertExists()
        switches[1].performScrollTo().performClick()
        switches[2].performScrollTo().performClick()
        switches[3].performScrollTo().performClick()
        assertEquals(
            listOf(false, false, true, false),
            listOf(
                prefixManager.isRejectMode(),
                prefixManager.isLoggingEnabled(),
                prefixManager.getShowBlockNotification(),
                prefixManager.getSkipSystemLog()
            )
        )

        // Turning reject mode back on hides the warning again, so the warning follows that one
        // flag.
        switches[0].performScrollTo().performClick()
        warning.assertDoesNotExist()
        assertEquals(true, prefixManager.isRejectMode())
    }
}
