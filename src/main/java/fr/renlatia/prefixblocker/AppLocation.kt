package fr.renlatia.prefixblocker

/**
 * Représente une région prédéfinie pour la saisie rapide de préfixes.
 * 
 * Chaque région contient :
 * - [label] : Le nom en français pour l'interface utilisateur
 * - [prefix] : Le préfixe téléphonique associé (ex: +33 pour la France)
 */
enum class AppLocation(val label: String, val prefix: String) {
    /**
     * Prefixes need not be unique: REUNION and MAYOTTE both map to +262, so a prefix cannot
     * identify a single region.
     */
    METROPOLE("Métropole", "+33"),
    MARTINIQUE("Martinique", "+596"),
    GUADELOUPE("Guadeloupe", "+590"),
    REUNION("Réunion", "+262"),
    GUYANE("Guyane", "+594"),
    MAYOTTE("Mayotte", "+262"),
    /**
     * Empty prefix so the user types a country prefix manually.
     */
    CUSTOM("Autre (Pays)", "")
}
