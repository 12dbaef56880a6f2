/*
 * Wraps content in MaterialTheme with the stock light or dark colour scheme, chosen on each
 * composition from the system setting. No custom colours, shapes or typography are set.
 */
package fr.renlatia.prefixblocker.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * The app's MaterialTheme, following the system's light or dark mode.
 */
@Composable
fun PrefixBlockerTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme(),
        content = content
    )
}
