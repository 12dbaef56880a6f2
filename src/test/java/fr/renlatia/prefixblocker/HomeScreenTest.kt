/*
 * Robolectric UI tests for the home screen's protection status, its statistics and its setup
 * steps. Role and battery-exemption state come from shadows of RoleManager and PowerManager. The
 * tests change them between launch and resume so that the screen re-reads them. The tests pin the
 * exact French texts, the toast shown before step 1 is done, and the intent each step starts.
 */
package fr.renlatia.prefixblocker

import android.app.role.RoleManager
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class HomeScreenTest : UiTestBase() {
    /**
     * Shadows of the app's system services. Changing them is how a test grants or withdraws the
     * role and the battery exemption.
     */
    private val roles = shadowOf(app.getSystemService(RoleManager::class.java)!!)
    private val power = shadowOf(app.getSystemService(PowerManager::class.java)!!)

    /**
     * Sets the four conditions the protected status needs: filtering on, the call-screening role
     * held, battery optimisation ignored, and one prefix listed.
     */
    private fun meetAllConditions() {
        prefixManager.setEnabled(true)
        roles.addHeldRole(RoleManager.ROLE_CALL_SCREENING)
        power.setIgnoringBatteryOptimizations(app.packageName, true)
        prefixManager.addPrefix("+33162")
    }

    /**
     * Scrolls first because a setup row can sit below the visible part of the phone-sized screen.
     */
    private fun step(title: String) = compose.onNodeWithText(title).performScrollTo().performClick()

    @Test
    fun statusNeedsSwitchRoleBatteryAndPrefixes() {
        meetAllConditions()
        launch()
        compose.onNodeWithText("VOUS ÊTES PROTÉGÉ").assertExists()

        // Each lambda breaks exactly one condition. The loop restores all four before each one, so
        // every pass checks a single missing condition.
        val breakers = listOf(
            { prefixManager.setEnabled(false) },
            { roles.removeHeldRole(RoleManager.ROLE_CALL_SCREENING) },
            { power.setIgnoringBatteryOptimizations(app.packageName, false) },
            { prefixManager.removePrefix("+33162") }
        )
        for (breakOne in breakers) {
            meetAllConditions()
            breakOne()
            // pause then resume makes the home screen re-read role, battery and store state
            // without a new launch.
            resume()
            compose.onNodeWithText("PROTECTION INCOMPLÈTE").assertExists()
        }
    }

    @Test
    fun switchStoresTheFilterFlag() {
        meetAllConditions()
        launch()
        // onNode needs exactly one toggleable node, so the filter switch must be the only one on
        // the home screen.
        compose.onNode(isToggleable()).performClick()
        assertFalse(prefixManager.isEnabled())
        compose.onNodeWithText("PROTECTION INCOMPLÈTE").assertExists()
    }

    @Test
    fun statisticsCountLoggedCalls() {
        prefixManager.logRejectedCall("+33162000001")
        prefixManager.logRejectedCall("+33162000002")
        launch()
        compose.onNodeWithText("À ce jour, 2 appels filtrés !").assertExists()
        // The test expects exactly three nodes whose whole text is 2, apart from the sentence
        // above that contains the count.
        compose.onAllNodesWithText("2").assertCountEquals(3)
    }

    @Test
    fun setupStepsHandTheUserToTheSystem() {
        launch()
        // Before step 1 has been opened, the role step shows a toast that points to step 1 and
        // starts nothing.
        step("2. Rôle de filtrage d'appels")
        assertEquals("Veuillez sélectionner PrefixBlocker dans \"1. Spam & filtrage d'appels\"", ShadowToast.getTextOfLatestToast())

        step("1. Spam & filtrage d'appels")
        // Opening step 1 both marks the spam setting as verified in the store and starts the
        // default-apps settings screen.
        assertTrue(prefixManager.isSpamVerified())
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, shadowOf(app).nextStartedActivity.action)

        step("3. Désactiver l'optimisation batterie")
        val battery = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.action)
        // The battery request names this app through a package: URI.
        assertEquals("package:${app.packageName}", battery.dataString)

        roles.addHeldRole(RoleManager.ROLE_CALL_SCREENING)
        power.setIgnoringBatteryOptimizations(app.packageName, true)
        resume()
        step("2. Rôle de filtrage d'appels")
        // Once step 1 is verified, the role step starts its request for a result on the activity.
        // That is why it is read from the activity's shadow rather than the application's.
        val role = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(RoleManager.ROLE_CALL_SCREENING, role.getStringExtra("android.intent.extra.ROLE_NAME"))

        // With the exemption already granted, the battery step still reacts and opens a dialog,
        // which Compris closes.
        step("3. Désactiver l'optimisation batterie")
        compose.onNodeWithText("Optimisation batterie").assertExists()
        compose.onNodeWithText("Compris").performClick()
        compose.onNodeWithText("Optimisation batterie").assertDoesNotExist()

        // The prefix step moves to the prefixes screen, found by its title.
        step("4. Liste de préfixes")
        compose.onNodeWithText("Préfixes bloqués").assertExists()
    }
}
