/*
 * Stores the blocker's settings, its ordered list of blocked prefixes and a capped log of rejected
 * calls in one private SharedPreferences file, and answers a few device checks. Prefixes are kept
 * twice: a string set holds membership and a comma-joined string holds order, and addPrefix and
 * removePrefix update both in one edit. Local numbers pass through formatNumberWithLocation before
 * storage, turning a leading 0 into an international prefix. The log is one semicolon-joined
 * string that logRejectedCall writes, getRejectedCalls parses and getStats counts by age.
 */
package fr.renlatia.prefixblocker

import android.content.Context

class PrefixManager(context: Context) {
    private val appContext = context.applicationContext
    /**
     * Setters use apply, which writes asynchronously; getters fall back to defaults: enabled,
     * reject mode, logging and skip-system-log on, spam-verified and block notification off.
     */
    private val prefs = appContext.getSharedPreferences("prefixes_prefs", Context.MODE_PRIVATE)

    fun isEnabled(): Boolean = prefs.getBoolean("is_enabled", true)

    fun setEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("is_enabled", enabled).apply()
    }

    fun isSpamVerified(): Boolean = prefs.getBoolean("is_spam_verified", false)

    fun setSpamVerified(verified: Boolean) {
        prefs.edit().putBoolean("is_spam_verified", verified).apply()
    }

    /**
     * METROPOLE is used when nothing is stored, but a stored name matching no AppLocation constant
     * makes valueOf throw.
     */
    fun getSelectedLocation(): AppLocation {
        val name = prefs.getString("selected_location", AppLocation.METROPOLE.name)
        return AppLocation.valueOf(name ?: AppLocation.METROPOLE.name)
    }

    fun setSelectedLocation(location: AppLocation) {
        prefs.edit().putString("selected_location", location.name).apply()
    }

    fun getCustomCountryCode(): String {
        return prefs.getString("custom_country_code", "+33") ?: "+33"
    }

    fun setCustomCountryCode(code: String) {
        prefs.edit().putString("custom_country_code", code).apply()
    }

    fun isRejectMode(): Boolean = prefs.getBoolean("is_reject_mode", true)

    fun setRejectMode(isReject: Boolean) {
        prefs.edit().putBoolean("is_reject_mode", isReject).apply()
    }

    fun getShowBlockNotification(): Boolean = prefs.getBoolean("show_block_notification", false)

    fun setShowBlockNotification(enabled: Boolean) {
        prefs.edit().putBoolean("show_block_notification", enabled).apply()
    }

    fun getSkipSystemLog(): Boolean = prefs.getBoolean("skip_system_log", true)

    fun setSkipSystemLog(skip: Boolean) {
        prefs.edit().putBoolean("skip_system_log", skip).apply()
    }

    /**
     * When an order string exists it decides order and content: set members absent from it are
     * omitted, and names in it but not in the set are dropped. Since addPrefix prepends, adding
     * "A" then "B" gives "B,A". With no order string, the set's iteration order is returned.
     */
    fun getBlockedPrefixes(): List<String> {
        val prefixesSet = prefs.getStringSet("blocked_prefixes_list", emptySet()) ?: emptySet()
        val order = prefs.getString("prefixes_order", "") ?: ""
        if (order.isEmpty()) {
            return prefixesSet.toList()
        }
        val orderedList = order.split(",").filter { it.isNotEmpty() }
        return orderedList.filter { prefixesSet.contains(it) }
    }

    fun addPrefix(prefix: String) {
        val current = (prefs.getStringSet("blocked_prefixes_list", emptySet()) ?: emptySet()).toMutableSet()
        // add returns false for a duplicate, so an existing prefix keeps its position and nothing
        // is written.
        if (current.add(prefix)) {
            val order = prefs.getString("prefixes_order", "") ?: ""
            val newOrder = if (order.isEmpty()) prefix else "$prefix,$order"
            prefs.edit()
                .putStringSet("blocked_prefixes_list", current)
                .putString("prefixes_order", newOrder)
                .apply()
        }
    }

    fun removePrefix(prefix: String) {
        val current = (prefs.getStringSet("blocked_prefixes_list", emptySet()) ?: emptySet()).toMutableSet()
        // A prefix not in the set leaves both stored forms untouched.
        if (current.remove(prefix)) {
            val order = prefs.getString("prefixes_order", "") ?: ""
            val newOrder = order.split(",").filter { it != prefix && it.isNotEmpty() }.joinToString(",")
            prefs.edit()
                .putStringSet("blocked_prefixes_list", current)
                .putString("prefixes_order", newOrder)
                .apply()
        }
    }

    /**
     * Spaces are removed, and input already starting with + comes back unchanged. Otherwise a
     * leading 0 becomes the target country prefix: with CUSTOM and a stored code "33", "06 12"
     * becomes "+33612". A lone "0", or input with no leading 0, comes back only stripped of
     * spaces.
     */
    fun formatNumberWithLocation(input: String, location: AppLocation = getSelectedLocation()): String {
        var cleanInput = input.trim().replace(" ", "")
        if (cleanInput.startsWith("+")) {
            return cleanInput
        }
        
        // Détection automatisée de la région d'outre-mer
        var detectedLocation = location
        // Remapping happens only from METROPOLE, so an explicitly chosen overseas or custom
        // location is never overridden by the number's digits.
        if (location == AppLocation.METROPOLE) {
            when {
                cleanInput.startsWith("09475") || cleanInput.startsWith("9475") -> detectedLocation = AppLocation.GUADELOUPE
                cleanInput.startsWith("09476") || cleanInput.startsWith("9476") -> detectedLocation = AppLocation.GUYANE
                cleanInput.startsWith("09477") || cleanInput.startsWith("9477") -> detectedLocation = AppLocation.MARTINIQUE
                cleanInput.startsWith("09478") || cleanInput.startsWith("09478") || cleanInput.startsWith("09479") || cleanInput.startsWith("9479") -> detectedLocation = AppLocation.REUNION
            }
        }
        
        val targetPrefix = when (detectedLocation) {
            AppLocation.CUSTOM -> {
                var cp = getCustomCountryCode()
                // The custom code may be stored without +, so one is added here.
                if (!cp.startsWith("+")) cp = "+$cp"
                cp
            }
            else -> detectedLocation.prefix
        }
        
        if (cleanInput.startsWith("0") && cleanInput.length > 1) {
            cleanInput = targetPrefix + cleanInput.substring(1)
        }
        
        return cleanInput
    }

    /**
     * Narrow prefix checks run before the country-code fallback: "+2629478..." gives "Réunion /
     * Mayotte", and "+44..." gives "Manuel / Autre".
     */
    fun getTerritoryForPrefix(prefix: String): String {
        // Codes spécifiques de France Métropolitaine (ARCEP)
        if (prefix.startsWith("+33162") || prefix.startsWith("+33163") || 
            prefix.startsWith("+3327") || prefix.startsWith("+3337") || 
            prefix.startsWith("+3342") || prefix.startsWith("+3356") ||
            prefix.startsWith("+33948") || prefix.startsWith("+33949")) {
            return "France Métropole"
        }
        // Codes ARCEP régionaux d'outre-mer (ex: +596947...)
        if (prefix.startsWith("+5969477")) return "Martinique"
        if (prefix.startsWith("+5909475")) return "Guadeloupe"
        if (prefix.startsWith("+5949476")) return "Guyane"
        if (prefix.startsWith("+2629478") || prefix.startsWith("+2629479")) return "Réunion / Mayotte"

        return when {
            prefix.startsWith("+33") -> "France Métropole"
            prefix.startsWith("+596") -> "Martinique"
            prefix.startsWith("+590") -> "Guadeloupe"
            prefix.startsWith("+594") -> "Guyane"
            prefix.startsWith("+262") -> "Réunion / Mayotte"
            else -> "Manuel / Autre"
        }
    }

    /**
     * Each code is formatted with its own listed location rather than the selected one. addPrefix
     * skips codes already present, so a second call adds nothing.
     */
    fun addDefaultArcepPrefixes() {
        val allArcep = mapOf(
            AppLocation.METROPOLE to listOf("0162", "0163", "0270", "0271", "0377", "0378", "0424", "0425", "0568", "0569", "0948", "0949"),
            AppLocation.GUADELOUPE to listOf("09475"),
            AppLocation.GUYANE to listOf("09476"),
            AppLocation.MARTINIQUE to listOf("09477"),
            AppLocation.REUNION to listOf("09478", "09479")
        )

        for ((loc, rawPrefixes) in allArcep) {
            for (raw in rawPrefixes) {
                addPrefix(formatNumberWithLocation(raw, loc))
            }
        }
    }

    /**
     * Counts come from the capped log, so total is at most 50. Windows use strict less-than, so a
     * call exactly 24 hours old falls outside "24h".
     */
    fun getStats(): Map<String, Int> {
        val all = getRejectedCalls()
        val now = System.currentTimeMillis()
        val dayMs = 24L * 60 * 60 * 1000
        
        return mapOf(
            "total" to all.size,
            "24h" to all.count { now - it.timestamp < dayMs },
            "7j" to all.count { now - it.timestamp < dayMs * 7 },
            "30j" to all.count { now - it.timestamp < dayMs * 30 }
        )
    }

    fun isLoggingEnabled(): Boolean = prefs.getBoolean("is_logging_enabled", true)

    fun setLoggingEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("is_logging_enabled", enabled).apply()
    }

    /**
     * Entries are number|epoch millis|formatted date, prepended with ";" so the newest comes
     * first. Only the first 50 are kept.
     */
    fun logRejectedCall(number: String) {
        if (!isLoggingEnabled()) return
        val timestamp = System.currentTimeMillis()
        val sdf = java.text.SimpleDateFormat("dd/MM HH:mm:ss", java.util.Locale.getDefault())
        val dateStr = sdf.format(java.util.Date(timestamp))
        
        val currentLog = prefs.getString("rejected_log", "") ?: ""
        val newEntry = "$number|$timestamp|$dateStr"
        val newLog = if (currentLog.isEmpty()) newEntry else "$newEntry;$currentLog"
        
        val truncated = newLog.split(";").take(50).joinToString(";")
        prefs.edit().putString("rejected_log", truncated).apply()
    }

    fun getRejectedCalls(): List<RejectedCall> {
        val log = prefs.getString("rejected_log", "") ?: ""
        if (log.isEmpty()) return emptyList()
        // Items without exactly three |-separated fields are skipped.
        return log.split(";").mapNotNull { item ->
            val parts = item.split("|")
            if (parts.size == 3) {
                RejectedCall(parts[0], parts[1].toLong(), parts[2])
            } else null
        }
    }

    fun clearLog() {
        prefs.edit().remove("rejected_log").apply()
    }

    /**
     * Returns false without READ_CONTACTS permission or when the query returns no cursor;
     * otherwise any matching PhoneLookup row counts as a contact.
     */
    fun isContact(phoneNumber: String): Boolean {
        if (appContext.checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            return false
        }
        val uri = android.net.Uri.withAppendedPath(
            android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            android.net.Uri.encode(phoneNumber)
        )
        val projection = arrayOf(android.provider.ContactsContract.PhoneLookup._ID)
        appContext.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            return cursor.moveToFirst()
        }
        return false
    }

    fun isCallScreeningRoleHeld(): Boolean {
        val roleManager = appContext.getSystemService(Context.ROLE_SERVICE) as? android.app.role.RoleManager
        // A missing RoleManager yields false.
        return roleManager?.isRoleHeld(android.app.role.RoleManager.ROLE_CALL_SCREENING) == true
    }

    fun isBatteryOptimizationIgnored(): Boolean {
        val powerManager = appContext.getSystemService(Context.POWER_SERVICE) as? android.os.PowerManager
        // If PowerManager is unavailable, the check counts as passed.
        return powerManager?.isIgnoringBatteryOptimizations(appContext.packageName) ?: true
    }

    fun isFullyProtected(): Boolean {
        return isEnabled() && isCallScreeningRoleHeld() && isBatteryOptimizationIgnored()
    }
}
