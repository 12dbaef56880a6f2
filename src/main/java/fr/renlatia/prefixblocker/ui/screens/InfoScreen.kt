/*
 * Static about page: a scrolling column of fixed French text that explains what gets blocked and
 * lists four setup steps. It takes no parameters and reads no state, so nothing on it changes with
 * the app's settings.
 */
package fr.renlatia.prefixblocker.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun InfoScreen() {
    // verticalScroll comes after padding, so the padding stays fixed around the viewport while the
    // text scrolls inside it. This keeps the last steps reachable on short screens.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // MainActivityTest recognises the Infos tab by this exact title.
        Text("À propos de PrefixBlocker", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        // LogsScreenTest finds this screen by the opening words of this sentence, so rewording its
        // start breaks that test.
        Text("PrefixBlocker bloque les appels entrants dont le numéro commence par un préfixe de votre liste. Les numéros enregistrés dans vos contacts passent toujours.")
        Text("Les tranches de démarchage téléphonique définies par l'ARCEP (métropole et outre-mer) s'ajoutent en une fois depuis l'écran Préfixes.")
        Text("Mise en place", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
        Text("1. Spam & filtrage d'appels : choisissez PrefixBlocker comme application de filtrage dans les applications par défaut.")
        Text("2. Rôle de filtrage d'appels : accordez le rôle qui permet à Android de confier chaque appel entrant à PrefixBlocker.")
        Text("3. Optimisation batterie : exemptez PrefixBlocker pour que le filtrage ne soit pas interrompu.")
        Text("4. Liste de préfixes : ajoutez les préfixes à bloquer.")
    }
}
