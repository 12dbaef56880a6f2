/*
 * Shows the home status screen of a call-blocking app. It reads the enabled flag, the
 * call-screening role, the battery-optimization exemption, the prefix list and the call stats from
 * PrefixManager, and combines them into one "fully protected" flag. It then lists the four
 * required settings, each with an action. Every value that depends on the system is re-read
 * whenever the hosting lifecycle resumes, through a counter that keys each cached read. Navigation
 * and system-settings requests go to the caller's lambdas; the screen itself only writes the
 * enabled and spam-verified flags and owns the battery dialog state.
 */
package fr.renlatia.prefixblocker.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import fr.renlatia.prefixblocker.PrefixManager
import fr.renlatia.prefixblocker.ui.components.ProtectionHeader
import fr.renlatia.prefixblocker.ui.components.StatMiniBox
import fr.renlatia.prefixblocker.ui.components.StatusRow

@Composable
fun HomeScreen(
    prefixManager: PrefixManager,
    onEnableRole: () -> Unit,
    onOpenDefaultApps: () -> Unit,
    onRequestIgnoreBattery: () -> Unit,
    onNavigateToPrefixes: () -> Unit
) {
    // The counter's value is only used as a remember key; each increment invalidates the cached
    // reads below, so they run again against PrefixManager.
    var refreshTrigger by remember { mutableIntStateOf(0) }
    // Keyed on refreshTrigger, so a resume reloads the stored value; between resumes it is local
    // state that the switch sets directly, with no re-read after each toggle.
    var isEnabled by remember(refreshTrigger) { mutableStateOf(prefixManager.isEnabled()) }
    var showBatteryWarningDialog by remember { mutableStateOf(false) }
    val context = LocalContext.current

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner: if the owner changes, onDispose removes the old observer before a
    // new one is added, so no observer is left on a stale lifecycle.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Coming back from system settings such as default apps or the battery exemption
                // raises ON_RESUME, so the status rows pick up whatever the user changed there.
                refreshTrigger++
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // These checks are cached per counter value rather than run on every recomposition; they run
    // again only when the counter moves, for example from 0 to 1.
    val isCallScreeningRoleHeld = remember(refreshTrigger) { prefixManager.isCallScreeningRoleHeld() }
    val isBatteryOptimizationIgnored = remember(refreshTrigger) { prefixManager.isBatteryOptimizationIgnored() }
    val hasPrefixes = remember(refreshTrigger) { prefixManager.getBlockedPrefixes().isNotEmpty() }
    val stats = remember(refreshTrigger) { prefixManager.getStats() }

    // All four conditions must hold: enabled, role held and exemption granted, but with an empty
    // prefix list, still gives the incomplete header and the orange title.
    val isFullyProtected = isEnabled && isCallScreeningRoleHeld && isBatteryOptimizationIgnored && hasPrefixes

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Graphique
        ProtectionHeader(isFullyProtected = isFullyProtected)

        // Title status
        Text(
            text = if (isFullyProtected) "VOUS ÊTES PROTÉGÉ" else "PROTECTION INCOMPLÈTE",
            color = if (isFullyProtected) Color(0xFF2E7D32) else Color(0xFFEF6C00),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium
        )

        // Main switch
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = if (isEnabled) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f) else MaterialTheme.colorScheme.surfaceVariant
            ),
            border = BorderStroke(1.dp, if (isEnabled) MaterialTheme.colorScheme.primary.copy(alpha=0.5f) else Color.Transparent)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Activer le filtrage", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text("Bloquer les appels des préfixes listés", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                }
                // Local state is set first so the switch moves at once, then the new value is
                // persisted through setEnabled.
                Switch(checked = isEnabled, onCheckedChange = { isEnabled = it; prefixManager.setEnabled(it) })
            }
        }

        // Stats card
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f))
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Keys missing from the stats map fall back to 0, so an empty map shows 0 in the
                // total and in all three boxes.
                Text(
                    text = "À ce jour, ${stats["total"] ?: 0} appels filtrés !",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium
                )
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                    StatMiniBox("Dernières 24h", stats["24h"] ?: 0)
                    StatMiniBox("Semaine passée", stats["7j"] ?: 0)
                    StatMiniBox("Mois passé", stats["30j"] ?: 0)
                }
            }
        }

        HorizontalDivider()
        Text("Réglages requis", modifier = Modifier.fillMaxWidth(), style = MaterialTheme.typography.titleMedium)

        // Actions
        val onSpamClick = remember(prefixManager, onOpenDefaultApps) {
            {
                // Sets the spam-verified flag before opening the default apps settings; the role
                // status shown here is only re-read on the next resume.
                prefixManager.setSpamVerified(true)
                onOpenDefaultApps()
            }
        }
        StatusRow(
            title = "1. Spam & filtrage d'appels",
            isSuccess = isCallScreeningRoleHeld,
            failureDescription = "Choisissez PrefixBlocker dans les options de Spams",
            successDescription = "Réglage bien configuré!",
            onAction = onSpamClick
        )

        // The lambda reads isCallScreeningRoleHeld, so that value is a remember key; without it,
        // the cached lambda would keep deciding with the value from an earlier refresh.
        val onRoleClick = remember(isCallScreeningRoleHeld, onEnableRole, context) {
            {
                // Without the role, step 2 does not call onEnableRole and instead shows a toast
                // pointing the user back to step 1.
                if (!isCallScreeningRoleHeld) {
                    Toast.makeText(context, "Veuillez sélectionner PrefixBlocker dans \"1. Spam & filtrage d'appels\"", Toast.LENGTH_LONG).show()
                } else {
                    onEnableRole()
                }
            }
        }
        // alwaysClickable gets the same value as isSuccess, so the row's action is also offered
        // once the role is held.
        StatusRow(
            title = "2. Rôle de filtrage d'appels",
            isSuccess = isCallScreeningRoleHeld,
            onAction = onRoleClick,
            alwaysClickable = isCallScreeningRoleHeld
        )

        // isBatteryOptimizationIgnored is a key for the same reason as in onRoleClick: the branch
        // must follow the latest resume.
        val onBatteryClick = remember(isBatteryOptimizationIgnored, onRequestIgnoreBattery) {
            {
                if (!isBatteryOptimizationIgnored) {
                    onRequestIgnoreBattery()
                } else {
                    // When the exemption is already granted, nothing is requested again; the click
                    // only opens the explanatory dialog below.
                    showBatteryWarningDialog = true
                }
            }
        }
        StatusRow(
            title = "3. Désactiver l'optimisation batterie",
            isSuccess = isBatteryOptimizationIgnored,
            onAction = onBatteryClick,
            alwaysClickable = isBatteryOptimizationIgnored
        )

        // This is the only row that navigates inside the app; its success state becomes true once
        // getBlockedPrefixes returns a non-empty list after a resume.
        StatusRow(
            title = "4. Liste de préfixes",
            isSuccess = hasPrefixes,
            failureDescription = "Ajoutez des préfixes à bloquer", successDescription = "Préfixes configurés!",
            onAction = onNavigateToPrefixes
        )
    }

    // The dialog sits outside the scrolling Column and is driven only by showBatteryWarningDialog;
    // both dismissing it and the confirm button clear the flag.
    if (showBatteryWarningDialog) {
        AlertDialog(
            onDismissRequest = { showBatteryWarningDialog = false },
            confirmButton = {
                TextButton(onClick = { showBatteryWarningDialog = false }) {
                    Text("Compris")
                }
            },
            title = { Text("Optimisation batterie") },
            text = { Text("L'optimisation batterie est déjà désactivée pour PrefixBlocker.") }
        )
    }
}
