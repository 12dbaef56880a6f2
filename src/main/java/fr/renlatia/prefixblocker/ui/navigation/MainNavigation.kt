/*
 * Shows the app's main shell: a top bar with a settings button, a bottom bar with four tabs and a
 * content area that renders one screen at a time. A single remembered value in MainNavigation
 * decides which screen is shown. Every tab, the settings button and the callbacks handed to the
 * home and settings screens only change that value, and the recomposition that follows swaps the
 * content. The shared prefixManager and the three activity callbacks are passed straight through
 * to the screens that use them.
 */
package fr.renlatia.prefixblocker.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import fr.renlatia.prefixblocker.PrefixManager
import fr.renlatia.prefixblocker.ui.screens.HomeScreen
import fr.renlatia.prefixblocker.ui.screens.InfoScreen
import fr.renlatia.prefixblocker.ui.screens.LogsScreen
import fr.renlatia.prefixblocker.ui.screens.PrefixesScreen
import fr.renlatia.prefixblocker.ui.screens.SettingsScreen

/**
 * The three callbacks are never invoked here; only HomeScreen receives them, so the caller must
 * supply working actions even though navigation itself does not call them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainNavigation(
    prefixManager: PrefixManager,
    onEnableRole: () -> Unit,
    onOpenDefaultApps: () -> Unit,
    onRequestIgnoreBattery: () -> Unit
) {
    // Starts on HOME. Because it is held with remember rather than saved state, it lasts only
    // while this call stays in the composition.
    var currentScreen by remember { mutableStateOf(MainScreen.HOME) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                actions = {
                    IconButton(onClick = { currentScreen = MainScreen.SETTINGS }) {
                        // Settings has no bottom tab, so while it is open none of the four items
                        // below reports itself as selected.
                        Icon(Icons.Default.Settings, contentDescription = "Réglages")
                    }
                }
            )
        },
        bottomBar = {
            NavigationBar {
                // Each item is selected when currentScreen equals its own value, so exactly one
                // item is highlighted for HOME, PREFIXES, LOGS or INFO.
                NavigationBarItem(
                    selected = currentScreen == MainScreen.HOME,
                    onClick = { currentScreen = MainScreen.HOME },
                    icon = { Icon(Icons.Default.Home, contentDescription = null) },
            label = { Text("Accueil") }
                )
                NavigationBarItem(
                    selected = currentScreen == MainScreen.PREFIXES,
                    onClick = { currentScreen = MainScreen.PREFIXES },
                    icon = { Icon(Icons.AutoMirrored.Filled.List, contentDescription = null) },
            label = { Text("Préfixes") }
                )
                NavigationBarItem(
                    selected = currentScreen == MainScreen.LOGS,
                    onClick = { currentScreen = MainScreen.LOGS },
                    icon = { Icon(Icons.Default.DateRange, contentDescription = null) },
            label = { Text("Historique") }
                )
                NavigationBarItem(
                    selected = currentScreen == MainScreen.INFO,
                    onClick = { currentScreen = MainScreen.INFO },
                    icon = { Icon(Icons.Default.Info, contentDescription = null) },
            label = { Text("Infos") }
                )
            }
        }
    ) { innerPadding ->
        Box(modifier = Modifier
            .padding(innerPadding)) {
            // The content sits inside innerPadding so it clears both bars. Switching the value
            // removes the previous screen's branch from the composition, which drops any state it
            // remembered.
            when (currentScreen) {
                // HomeScreen can jump to the prefix list through onNavigateToPrefixes, which sets
                // the same state as the Préfixes tab.
                MainScreen.HOME -> HomeScreen(
                    prefixManager = prefixManager,
                    onEnableRole = onEnableRole,
                    onOpenDefaultApps = onOpenDefaultApps,
                    onRequestIgnoreBattery = onRequestIgnoreBattery,
                    onNavigateToPrefixes = { currentScreen = MainScreen.PREFIXES }
                )
                MainScreen.PREFIXES -> PrefixesScreen(prefixManager)
                MainScreen.LOGS -> LogsScreen(prefixManager)
                MainScreen.INFO -> InfoScreen()
                // Its onBack always returns to HOME, not to whichever tab was open before
                // settings.
                MainScreen.SETTINGS -> SettingsScreen(
                    prefixManager = prefixManager,
                    onBack = { currentScreen = MainScreen.HOME }
                )
            }
        }
    }
}
