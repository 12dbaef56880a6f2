/*
 * Edits the blocked-prefix list and the region used to turn typed numbers into international form.
 * Three pieces of state mirror PrefixManager: the list, the selected location and the custom
 * country code, each read once on entry. The typed entry lives only here. Region and country-code
 * changes are written to the store at once. Adds, removals and the bulk default add go through
 * PrefixManager, and then the list is reloaded with getBlockedPrefixes.
 */
package fr.renlatia.prefixblocker.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import fr.renlatia.prefixblocker.AppLocation
import fr.renlatia.prefixblocker.PrefixManager

/**
 * Fills the block list: every change goes to prefixManager first and the list is then read back
 * from it, so what is shown is what is stored.
 */
@Composable
fun PrefixesScreen(prefixManager: PrefixManager) {
    // These are held with remember and no key, so the reads happen on first composition only.
    // Every handler that changes the store's list must reassign prefixes, or the screen shows
    // stale rows.
    var prefixes by remember { mutableStateOf(prefixManager.getBlockedPrefixes()) }
    var location by remember { mutableStateOf(prefixManager.getSelectedLocation()) }
    var countryCode by remember { mutableStateOf(prefixManager.getCustomCountryCode()) }
    // The typed text is never stored. It is cleared only after a non-blank add.
    var entry by remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Préfixes bloqués", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)

        Text("Région", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // There is one chip per AppLocation entry, in declaration order. The chip equal to
            // location is shown selected. A click sets local state before the store, so the chip
            // redraws at once and both hold the same value afterwards.
            AppLocation.entries.forEach { option ->
                FilterChip(
                    selected = option == location,
                    onClick = {
                        location = option
                        prefixManager.setSelectedLocation(option)
                    },
                    label = { Text(option.label) }
                )
            }
        }

        // The country-code field only shows for CUSTOM. countryCode is not cleared when another
        // region is picked, so switching back shows the same code again.
        if (location == AppLocation.CUSTOM) {
            // Every keystroke is saved, including partial or empty codes. PrefixesScreenTest
            // replaces the text with 32 here and then sees 0470 stored as +32470.
            OutlinedTextField(
                value = countryCode,
                onValueChange = {
                    countryCode = it
                    prefixManager.setCustomCountryCode(it)
                },
                label = { Text("Indicatif du pays (ex : +32)") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the field take the width of the row left over after the add button.
            OutlinedTextField(
                value = entry,
                onValueChange = { entry = it },
                label = { Text("Numéro ou préfixe") },
                singleLine = true,
                modifier = Modifier.weight(1f)
            )
            IconButton(onClick = {
                // A blank entry adds nothing; otherwise it is stored in international form.
                if (entry.isNotBlank()) {
                    // formatNumberWithLocation gets only the entry, so the region comes from the
                    // store. In the tests, 01 62 under the starting region becomes +33162.
                    prefixManager.addPrefix(prefixManager.formatNumberWithLocation(entry))
                    entry = ""
                    prefixes = prefixManager.getBlockedPrefixes()
                }
            }) {
                Icon(Icons.Default.Add, contentDescription = "Ajouter")
            }
        }

        // Adding the defaults a second time leaves the list unchanged, as PrefixesScreenTest
        // checks after a second click.
        OutlinedButton(
            onClick = {
                prefixManager.addDefaultArcepPrefixes()
                prefixes = prefixManager.getBlockedPrefixes()
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Ajouter les préfixes ARCEP par défaut")
        }

        if (prefixes.isEmpty()) {
            Text("Aucun préfixe bloqué pour l'instant.", style = MaterialTheme.typography.bodyMedium)
        }
        // weight(1f) gives the list the space left below the controls, so it scrolls inside the
        // column instead of pushing past it.
        LazyColumn(modifier = Modifier.weight(1f)) {
            // Rows follow the order of getBlockedPrefixes, which the tests show as newest first.
            // Each caption is computed by getTerritoryForPrefix during composition: for example
            // +2629479 gives Réunion / Mayotte and +32470 gives Manuel / Autre.
            items(prefixes) { prefix ->
                ListItem(
                    headlineContent = { Text(prefix) },
                    supportingContent = { Text(prefixManager.getTerritoryForPrefix(prefix)) },
                    trailingContent = {
                        IconButton(onClick = {
                            prefixManager.removePrefix(prefix)
                            prefixes = prefixManager.getBlockedPrefixes()
                        }) {
                            // The description carries the prefix so that each delete button can be
                            // told apart, as the tests do with Supprimer +33163.
                            Icon(Icons.Default.Delete, contentDescription = "Supprimer $prefix")
                        }
                    }
                )
            }
        }
    }
}
