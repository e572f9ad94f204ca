/*
 * Renders a centered paging footer with a page label, an item count and a row of previous and next
 * buttons. The caller owns all paging state. This code only shows the numbers it is given and
 * forwards taps through onPrev and onNext, so the caller must recompute page and both flags after
 * each tap.
 */
package com.ixvinix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The button states come only from hasPrev and hasNext, not from page and totalPages. For example,
 * page 1 with hasPrev true still enables Prev.
 */
@Composable
fun PagerBar(
    page: Int,
    totalPages: Int,
    total: Int,
    hasPrev: Boolean,
    hasNext: Boolean,
    onPrev: () -> Unit,
    onNext: () -> Unit,
    unit: String = "элементов"
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = 6.dp, bottom = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Страница $page из $totalPages", color = drumText, style = MaterialTheme.typography.titleMedium)
        // The count is printed as given with the unit appended, so 37 shows "37 элементов" by
        // default, with no plural adjustment.
        Text("$total $unit", color = drumMuted, style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(12.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // While disabled, the button ignores taps, so onPrev never fires on the first page if
            // hasPrev is false.
            OutlinedButton(onPrev, enabled = hasPrev) { Text("← Prev") }
            // RoundedCornerShape(50) is a percentage of size, giving a pill shape.
            Button(
                onClick = onNext,
                enabled = hasNext,
                shape = RoundedCornerShape(50),
                colors = ButtonDefaults.buttonColors(containerColor = drumOrange, contentColor = Color.Black)
            ) { Text("Next →") }
        }
    }
}
