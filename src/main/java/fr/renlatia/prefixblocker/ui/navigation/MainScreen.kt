package fr.renlatia.prefixblocker.ui.navigation

/**
 * The screens MainNavigation switches between; SETTINGS is opened from the top bar, the others
 * from the bottom bar.
 */
enum class MainScreen {
    HOME,
    PREFIXES,
    LOGS,
    INFO,
    /**
     * SETTINGS has no bottom-bar tab. It is opened from the top bar and left with Retour.
     */
    SETTINGS
}
