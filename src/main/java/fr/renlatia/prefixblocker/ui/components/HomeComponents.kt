/*
 * Small Compose pieces for the home screen: a large header icon, a number-over-label stat box and
 * a setup-step row. ProtectionHeader and StatusRow both draw through the private StatusIcon, so a
 * done state and a to-do state get the same icon and tint choice in both places.
 */
package fr.renlatia.prefixblocker.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The large status graphic above the home screen's title, in the title's green or orange.
 */
@Composable
fun ProtectionHeader(isFullyProtected: Boolean) {
    // The content description follows the same flag as the icon, so a screen reader hears the
    // state that the colour shows.
    StatusIcon(
        isSuccess = isFullyProtected,
        contentDescription = if (isFullyProtected) "Protégé" else "Protection incomplète",
        modifier = Modifier.size(96.dp)
    )
}

/**
 * Draws the check icon with the first tint when isSuccess is true and the warning icon with the
 * second tint otherwise. Callers can only set size and placement through modifier.
 */
@Composable
private fun StatusIcon(isSuccess: Boolean, contentDescription: String, modifier: Modifier = Modifier) {
    Icon(
        imageVector = if (isSuccess) Icons.Filled.CheckCircle else Icons.Filled.Warning,
        contentDescription = contentDescription,
        tint = if (isSuccess) Color(0xFF2E7D32) else Color(0xFFEF6C00),
        modifier = modifier
    )
}

/**
 * Shows value centred above label. The Int is printed unchanged, so 0 or a negative count appears
 * as it is.
 */
@Composable
fun StatMiniBox(label: String, value: Int) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text("$value", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(label, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * One setup step of the home screen. A step that is done only reacts to a click when
 * alwaysClickable is set.
 */
@Composable
fun StatusRow(
    title: String,
    isSuccess: Boolean,
    failureDescription: String? = null,
    successDescription: String? = null,
    onAction: () -> Unit,
    alwaysClickable: Boolean = false
) {
    // Only one of the two descriptions is used at a time. When the chosen one is null,
    // supportingContent is null and the row has no second line.
    val description = if (isSuccess) successDescription else failureDescription
    // With isSuccess true and alwaysClickable false, the click is disabled and onAction never
    // runs. A step that is not done is always clickable.
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = description?.let { { Text(it) } },
        leadingContent = { StatusIcon(isSuccess, if (isSuccess) "Fait" else "À faire") },
        modifier = Modifier.clickable(enabled = !isSuccess || alwaysClickable, onClick = onAction)
    )
}
