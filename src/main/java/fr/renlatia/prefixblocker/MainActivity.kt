/*
 * Sets up the app's only screen. It builds a PrefixManager and AndroidSystemActions on this
 * activity, then asks at runtime for whichever of the phone-state and contacts permissions are
 * still missing. It then passes the manager and three system-action callbacks to the Compose
 * navigation inside the app theme. Both lateinit fields are assigned before setContent so the
 * composition can read them.
 */
package fr.renlatia.prefixblocker

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import fr.renlatia.prefixblocker.system.AndroidSystemActions
import fr.renlatia.prefixblocker.ui.navigation.MainNavigation
import fr.renlatia.prefixblocker.ui.theme.PrefixBlockerTheme

class MainActivity : ComponentActivity() {
    private lateinit var prefixManager: PrefixManager
    private lateinit var systemActions: AndroidSystemActions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        
        try {
            prefixManager = PrefixManager(this)
            systemActions = AndroidSystemActions(this)
        } catch (e: Exception) {
            Log.e("PrefixBlocker", "App initialization failed", e)
        }
        
        requestPermissionsIfNeeded()

        setContent {
            PrefixBlockerTheme {
                MainNavigation(
                    prefixManager = prefixManager,
                    onEnableRole = systemActions::requestCallScreeningRole,
                    onOpenDefaultApps = systemActions::openDefaultAppsSettings,
                    onRequestIgnoreBattery = systemActions::requestIgnoreBatteryOptimization
                )
            }
        }
    }

    /**
     * Only ungranted permissions are requested, so no dialog appears when both are already
     * granted. The request is asynchronous, and the UI is set up without waiting for the answer.
     */
    private fun requestPermissionsIfNeeded() {
        val permissionsToRequest = mutableListOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS
        ).filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }

        if (permissionsToRequest.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this, 
                permissionsToRequest.toTypedArray(),
                REQUEST_PHONE_PERMISSIONS
            )
        }
    }

    private companion object {
        const val REQUEST_PHONE_PERMISSIONS = 1001
    }
}
