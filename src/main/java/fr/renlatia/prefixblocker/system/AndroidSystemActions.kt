package fr.renlatia.prefixblocker.system

import android.app.Activity
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Hands the user to the system screens behind the home screen's setup steps.
 */
class AndroidSystemActions(private val activity: Activity) {

    /**
     * Started for a result because the system's role dialog needs a calling activity.
     */
    fun requestCallScreeningRole() {
        val roleManager = activity.getSystemService(Context.ROLE_SERVICE) as RoleManager
        activity.startActivityForResult(
            roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING),
            REQUEST_CALL_SCREENING_ROLE
        )
    }

    /**
     * Opens the general default-apps list, where the user picks the screening app.
     */
    fun openDefaultAppsSettings() {
        activity.startActivity(Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS))
    }

    fun requestIgnoreBatteryOptimization() {
        // The package: data URI names this app alone as the one to exempt. HomeScreenTest checks
        // the exact "package:" plus package name string.
        activity.startActivity(
            Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${activity.packageName}"))
        )
    }

    private companion object {
        /**
         * Request code for the role dialog's result. Keep it distinct from any other request code
         * this activity uses.
         */
        const val REQUEST_CALL_SCREENING_ROLE = 1002
    }
}
