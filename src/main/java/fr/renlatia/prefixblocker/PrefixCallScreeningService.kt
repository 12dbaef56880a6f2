/*
 * Screens each incoming call against settings held by a PrefixManager created in onCreate. A call
 * passes untouched when screening is switched off or the caller is a contact. Otherwise the number
 * is stripped of spaces, hyphens and parentheses and compared with every blocked prefix. A match
 * is logged and then either rejected or let through silenced, depending on reject mode, and every
 * path ends with exactly one respondToCall.
 */
package fr.renlatia.prefixblocker

import android.telecom.Call
import android.telecom.CallScreeningService
import android.util.Log

class PrefixCallScreeningService : CallScreeningService() {

    private lateinit var prefixManager: PrefixManager

    override fun onCreate() {
        super.onCreate()
        prefixManager = PrefixManager(this)
        Log.e("PrefixBlocker", "PrefixCallScreeningService créé et PrefixManager initialisé")
    }

    override fun onScreenCall(callDetails: Call.Details) {
        if (!prefixManager.isEnabled()) {
            Log.e("PrefixBlocker", "Service désactivé, appel ignoré")
            respondToCall(callDetails, CallResponse.Builder().setDisallowCall(false).build())
            return
        }
        
        Log.e("PrefixBlocker", "onScreenCall déclenché")
        
        val blockedPrefixes = prefixManager.getBlockedPrefixes()
        val handle = callDetails.handle
        
        val phoneNumber = handle?.schemeSpecificPart ?: ""
        
        Log.e("PrefixBlocker", "Numéro entrant (schemeSpecificPart): $phoneNumber")
        Log.e("PrefixBlocker", "Handle Uri: $handle")
        
        // For example, "+33 (6) 12-34-56-78" becomes "+33612345678", which then matches the prefix
        // "+33".
        val cleanNumber = phoneNumber.replace(Regex("[\\s\\-()]"), "")
        Log.e("PrefixBlocker", "Numéro nettoyé: $cleanNumber")

        // Lookup Contacts (Prioritaire)
        if (prefixManager.isContact(phoneNumber)) {
            Log.e("PrefixBlocker", "Numéro présent dans les contacts, on laisse passer.")
            respondToCall(callDetails, CallResponse.Builder().setDisallowCall(false).build())
            return
        }
        
        // This is a plain text prefix test: "+262" catches both Réunion and Mayotte numbers, while
        // a national form such as "0612..." does not start with "+33".
        val shouldBlock = blockedPrefixes.any { prefix -> 
            cleanNumber.startsWith(prefix)
        }
        
        Log.e("PrefixBlocker", "shouldBlock = $shouldBlock")

        val response = if (shouldBlock) {
            // The call is logged on every match, including in silence mode where it is still let
            // through.
            prefixManager.logRejectedCall(phoneNumber)
            // Reject and silence are mutually exclusive: reject mode ends the call, otherwise it
            // is allowed and only rings silently. For a rejected call, the notification is skipped
            // when showBlockNotification is off; an allowed call can skip neither log nor notification.
            val rejectMode = prefixManager.isRejectMode()
            CallResponse.Builder()
                .setDisallowCall(rejectMode)
                .setRejectCall(rejectMode)
                .setSilenceCall(!rejectMode)
                .setSkipCallLog(rejectMode && prefixManager.getSkipSystemLog())
                .setSkipNotification(rejectMode && !prefixManager.getShowBlockNotification())
                .build()
        } else {
            CallResponse.Builder()
                .setDisallowCall(false)
                .setRejectCall(false)
                .build()
        }
        
        respondToCall(callDetails, response)
    }
}
