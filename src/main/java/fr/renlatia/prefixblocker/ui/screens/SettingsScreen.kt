/*
 * Renders an advanced settings screen in Jetpack Compose that shows four boolean preferences held
 * by PrefixManager as switches. Each switch keeps a local Compose state that is filled once from
 * the manager's getter. A toggle writes the new value to that local state and then passes it to
 * the matching manager setter, so the switch and the stored flag change together. The reject-mode
 * flag also decides whether a warning banner appears under its switch. Leaving the screen is
 * handed to the caller through onBack.
 */
package fr.renlatia.prefixblocker.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import fr.renlatia.prefixblocker.PrefixManager

/**
 * The caller supplies the manager, so every read and write goes through that instance; onBack runs
 * only when the back arrow is tapped.
 */
@Composable
fun SettingsScreen(
    prefixManager: PrefixManager,
    onBack: () -> Unit
) {
    // remember has no key, so each getter runs once when the screen enters composition and later
    // recompositions reuse the stored value. A change made to the manager elsewhere while the
    // screen stays shown does not appear in these switches, and passing a different prefixManager
    // does not re-read the flags.
    var isRejectMode by remember { mutableStateOf(prefixManager.isRejectMode()) }
    var showBlockNotification by remember { mutableStateOf(prefixManager.getShowBlockNotification()) }
    var skipSystemLog by remember { mutableStateOf(prefixManager.getSkipSystemLog()) }
    var isLoggingEnabled by remember { mutableStateOf(prefixManager.isLoggingEnabled()) }

    // padding comes before verticalScroll, so the 16 dp inset stays fixed around the scrolling
    // area instead of moving with the content; spacedBy puts 16 dp between the header row and each
    // card.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()), // Allow scrolling if content is long
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Top Bar - Custom simple row
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                // The contentDescription is the label screen readers announce for the back button.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour")
            }
            Text("Réglages avancés", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        }

        // Section 1: Comportement
        Card(modifier = Modifier.fillMaxWidth()) {
            // Each card uses a 16 dp inner padding and 12 dp spacing, which the second card
            // repeats so both sections line up.
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text("Comportement du blocage", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
                
                // On toggle, setting isRejectMode first triggers a recomposition that shows or
                // hides the banner below; setRejectMode then receives the same value.
                ListItem(
                    headlineContent = { Text("Mode Rejet (Silencieux)") },
                    supportingContent = { 
                        Text("Ferme la connexion immédiatement sans notifier l'appelant qu'un blocage a eu lieu. Recommandé pour la sécurité.") 
                    },
                    trailingContent = {
                        Switch(
                            checked = isRejectMode,
                            onCheckedChange = { 
                                isRejectMode = it 
                                prefixManager.setRejectMode(it)
                            }
                        )
                    }
                )
                
                // The banner reads the local isRejectMode rather than asking the manager again, so
                // it shows up in the same recomposition in which the switch turns off. For
                // example, switching reject mode off makes the 200 OK warning appear at once, and
                // switching it back on removes it.
                if (!isRejectMode) {
                     Surface(
                        color = MaterialTheme.colorScheme.tertiaryContainer,
                        shape = MaterialTheme.shapes.small
                    ) {
                        Text(
                            "Attention : En mode Blocage, l'IP source reçoit une confirmation 200 OK (fausse). Moins sécurisé car prouve l'existence de la cible.",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onTertiaryContainer,
                            modifier = Modifier.padding(8.dp)
                        )
                    }
                }

                // This row is informational only: trailingContent is an empty lambda, so it has no
                // control and changes no setting.
                ListItem(
                    headlineContent = { Text("Gestion des URI") },
                    supportingContent = { 
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // A null contentDescription makes accessibility services skip the icon
                            // and read only the error text next to it.
                            Icon(Icons.Default.Warning, null, tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(16.dp))
                            Spacer(Modifier.width(4.dp))
                            Text("Tout type d'URI (sip:, tel:) interdit pour l'instant.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                        }
                    },
                    trailingContent = {
                    }
                )
            }
        }

        // Section 2: Notifications & Privacy
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The heading uses titleMedium in the primary color, matching the first card's
                // heading.
                Text("Notifications & Privacy", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
                
                // The logging switch is independent of skipSystemLog below; each writes only its
                // own prefixManager flag. This screen does not disable one based on the other.
                ListItem(
                    headlineContent = { Text("Activer les logs (Débogage)") },
                    supportingContent = { Text("Enregistre les appels bloqués dans l'historique.") },
                    trailingContent = {
                        Switch(
                            checked = isLoggingEnabled,
                            onCheckedChange = { 
                                isLoggingEnabled = it
                                prefixManager.setLoggingEnabled(it)
                            }
                        )
                    }
                )

                // The local showBlockNotification flips first so the switch moves right away, then
                // setShowBlockNotification stores the value; this screen does not post any
                // notification itself.
                ListItem(
                    headlineContent = { Text("Notifications système") },
                    supportingContent = { Text("Afficher une notification pour chaque appel bloqué.") },
                    trailingContent = {
                        Switch(
                            checked = showBlockNotification,
                            onCheckedChange = { 
                                showBlockNotification = it
                                prefixManager.setShowBlockNotification(it)
                            }
                        )
                    }
                )

                // Like the other switches, this stores the flag straight through
                // prefixManager.setSkipSystemLog; how the flag is used is not decided here.
                ListItem(
                    headlineContent = { Text("Ignorer les logs système") },
                    supportingContent = { Text("Ne pas enregistrer les appels provenant d'IP du réseau local (LAN).") },
                    trailingContent = {
                        Switch(
                            checked = skipSystemLog,
                            onCheckedChange = { 
                                skipSystemLog = it
                                prefixManager.setSkipSystemLog(it)
                            }
                        )
                    }
                )
            }
        }
    }
}
