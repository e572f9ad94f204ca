/*
 * Builds the app's home screen in Compose: a title block, three gradient section cards, two plain
 * cards for favorites and downloaded lessons, an info list and a version row with an update check.
 * On first composition, one effect asks Api for the fills, beats and drumless totals and for the
 * remote VersionInfo, and writes each into its own state. The cards show a count once it arrives.
 * The update dialog reads the same remote state that the version row's click checks against
 * BuildConfig. Navigation is left entirely to the four callbacks the caller passes in.
 */
package com.ixvinix.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixvinix.app.BuildConfig
import com.ixvinix.app.data.Api
import com.ixvinix.app.data.VersionInfo

@Composable
fun HomeScreen(
    onOpenSection: (String) -> Unit,
    onOpenDrumless: () -> Unit,
    onOpenOffline: () -> Unit,
    onOpenFavorites: () -> Unit,
) {
    // These values stay null until their request succeeds, so a null count means "not loaded or
    // failed", and SectionCard hides its count line in that case.
    var fillsCount by remember { mutableStateOf<Int?>(null) }
    var beatsCount by remember { mutableStateOf<Int?>(null) }
    var drumlessCount by remember { mutableStateOf<Int?>(null) }
    var remote by remember { mutableStateOf<VersionInfo?>(null) }
    var updateDialog by remember { mutableStateOf(false) }
    // Once set, this message stays on screen for the rest of the composition; nothing resets it to
    // null.
    var checked by remember { mutableStateOf<String?>(null) }
    val uriHandler = LocalUriHandler.current

    // Keyed on Unit, so it runs once per entry into composition, not on recomposition. The four
    // calls run one after another, and each has its own runCatching, so a failing call leaves only
    // its own value null, swallows the exception and still lets the next calls run.
    LaunchedEffect(Unit) {
        runCatching { fillsCount = Api.catalog("fills", 1, 1).total }
        runCatching { beatsCount = Api.catalog("beats", 1, 1).total }
        runCatching { drumlessCount = Api.drumlessTracks(1, 1).total }
        runCatching { remote = Api.version() }
    }
    // updateDialog is only set to true when remote's versionCode beats this build's, so remote is
    // already non-null by then; the extra null check keeps the dialog from reading missing data.
    if (updateDialog && remote != null) {
        // The confirm button prefers a non-blank mirrorApkUrl and falls back to apkUrl. If neither
        // is available, it returns from the lambda without opening anything, but the dialog has
        // already closed. A null or blank changelog is replaced by a generic download prompt.
        AlertDialog(
            onDismissRequest = { updateDialog = false },
            confirmButton = { TextButton({ updateDialog = false; uriHandler.openUri(remote?.mirrorApkUrl?.takeIf { it.isNotBlank() } ?: remote?.apkUrl ?: return@TextButton) }) { Text("Скачать") } },
            dismissButton = { TextButton({ updateDialog = false }) { Text("Отмена") } },
            title = { Text("Доступна версия ${remote?.versionName}") },
            text = { Text(remote?.changelog.orEmpty().ifBlank { "Скачайте новую версию приложения." }, color = drumMuted) },
            containerColor = drumSurface,
        )
    }
    // Modifier order matters here: the background is applied before the scroll and the padding, so
    // it fills the whole screen, and the padding comes after verticalScroll, so it scrolls with
    // the content instead of staying fixed.
    Column(
        Modifier
            .fillMaxSize()
            .background(drumBg)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("IXVINIX", color = drumOrange, style = MaterialTheme.typography.headlineLarge)
        Text("Уроки игры на барабанах", color = drumText, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(6.dp))
        Text(
            "Видеоразборы, ноты и минусовки. Выберите раздел и уровень сложности.",
            color = drumMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(24.dp))

        // The keys "fills" and "beats" handed to onOpenSection are the same strings used for the
        // catalog queries above. The drumless card has its own callback instead of a key.
        SectionCard(
            title = "Заполнения",
            subtitle = "Сбивки и брейки — короткие фразы, которые связывают части песни",
            count = fillsCount,
            colors = listOf(drumOrange, drumRed),
            icon = "▶",
            onClick = { onOpenSection("fills") },
        )
        Spacer(Modifier.height(14.dp))
        SectionCard(
            title = "Ритмы",
            subtitle = "Грувы — основные рисунки, на которых строится песня",
            count = beatsCount,
            colors = listOf(Color(0xFF3F51B5), Color(0xFF9C27B0)),
            icon = "♪",
            onClick = { onOpenSection("beats") },
        )
        Spacer(Modifier.height(14.dp))
        SectionCard(
            title = "Минусовки",
            subtitle = "Песни без барабанов: играйте известные композиции вместе с записью",
            count = drumlessCount,
            colors = listOf(Color(0xFF00897B), Color(0xFF2E7D32)),
            icon = "♫",
            onClick = onOpenDrumless,
        )
        Spacer(Modifier.height(22.dp))
        // clickable is placed on the card's modifier, so the whole card surface opens favorites,
        // not just the text.
        Card(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onOpenFavorites),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = drumSurface),
        ) {
            Text("Избранное", modifier = Modifier.padding(20.dp), color = drumText, style = MaterialTheme.typography.titleLarge)
        }
        Spacer(Modifier.height(10.dp))
        Card(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onOpenOffline),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = drumSurfaceHigh),
        ) {
            Text("Скачанные уроки", modifier = Modifier.padding(20.dp), color = drumText, style = MaterialTheme.typography.titleLarge)
        }

        Spacer(Modifier.height(28.dp))
        Text("Что в каждом уроке", style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(12.dp))
        InfoRow("Видео", "Разбор с ракурса барабанщика — смотрите, как играется рисунок.")
        InfoRow("Ноты", "Схема с нотами: можно приблизить и разобрать удар за ударом.")
        InfoRow("MP3", "Минусовка без барабанов — играйте вместе с записью.")
        Spacer(Modifier.height(28.dp))
        Text(
            "Материалы предоставлены сайтом lessons-site.example. Приложение — удобный просмотр уроков на телефоне.",
            color = drumMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Версия ${BuildConfig.VERSION_NAME}", color = drumMuted, style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.width(12.dp))
            // Offers the update only when the remote versionCode is above this build's. If the
            // version request has not finished or has failed, `remote` is null, which counts as 0,
            // so the "latest version" message is shown instead.
            Text("Проверить обновления", modifier = Modifier.clickable { if ((remote?.versionCode ?: 0) > BuildConfig.VERSION_CODE) updateDialog = true else checked = "У вас последняя версия" }, color = drumOrange, style = MaterialTheme.typography.labelMedium)
        }
        // The spacer is added only together with the message, so there is no empty gap before any
        // check has run.
        checked?.let { Spacer(Modifier.height(4.dp)); Text(it, color = drumMuted, style = MaterialTheme.typography.labelMedium) }
    }
}

/**
 * Draws one tappable section banner: an icon and title row, a subtitle and an optional lesson
 * count on a gradient background. The modifiers run in order: clip first, so both the gradient and
 * the click ripple follow the 22dp rounded corners, and padding last, so the padded area is still
 * part of the click target. Brush.linearGradient with no offsets runs diagonally from the top-left
 * corner to the bottom-right corner.
 */
@Composable
private fun SectionCard(
    title: String,
    subtitle: String,
    count: Int?,
    colors: List<Color>,
    icon: String,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(Brush.linearGradient(colors))
            .clickable(onClick = onClick)
            .padding(20.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(icon, color = Color.White, style = MaterialTheme.typography.headlineMedium)
                Spacer(Modifier.width(8.dp))
                Text(title, color = Color.White, style = MaterialTheme.typography.headlineMedium)
            }
            Spacer(Modifier.height(6.dp))
            Text(subtitle, color = Color.White.copy(alpha = 0.9f), style = MaterialTheme.typography.bodyMedium)
            // Only null hides the count line; a total of 0 still shows, as "0 уроков".
            if (count != null) {
                Spacer(Modifier.height(14.dp))
                Text(
                    "$count уроков",
                    color = Color.White.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/**
 * Draws one titled explanation card for the "what's in each lesson" list. The bottom padding sits
 * on the Card's own modifier, so it becomes a 10dp gap outside the card surface, spacing out the
 * cards that are stacked one after another in HomeScreen.
 */
@Composable
private fun InfoRow(title: String, text: String) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = drumSurface),
    ) {
        Column(Modifier.padding(14.dp)) {
            Text(title, color = drumAmber, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(3.dp))
            Text(text, color = drumMuted, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
