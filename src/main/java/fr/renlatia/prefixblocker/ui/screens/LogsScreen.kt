/*
 * Shows PrefixManager's rejected-call log under a title row with a clear button. The list lives in
 * local Compose state and is replaced only by the clear action. Calls logged while the screen
 * stays composed therefore do not appear until the screen is composed again.
 */
package fr.renlatia.prefixblocker.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
 * The rejected-call log, newest first as PrefixManager stores it; read once when the screen opens.
 */
@Composable
fun LogsScreen(prefixManager: PrefixManager) {
    // remember without keys keeps this first read for as long as the screen stays in the
    // composition. Assigning calls is what triggers a redraw.
    var calls by remember { mutableStateOf(prefixManager.getRejectedCalls()) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Appels bloqués", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            // Clearing and then reading back, rather than assigning an empty list, keeps the
            // screen on whatever the store actually holds after clearLog.
            TextButton(onClick = {
                prefixManager.clearLog()
                calls = prefixManager.getRejectedCalls()
            }) {
                Text("Effacer")
            }
        }

        // The empty message is drawn above the LazyColumn, which is still composed with no rows.
        if (calls.isEmpty()) {
            Text("Aucun appel bloqué pour l'instant.", style = MaterialTheme.typography.bodyMedium)
        }
        LazyColumn {
            // Each row shows the stored number and its dateDisplay string as given. No formatting
            // happens here.
            items(calls) { call ->
                ListItem(
                    headlineContent = { Text(call.number) },
                    supportingContent = { Text(call.dateDisplay) }
                )
            }
        }
    }
}
