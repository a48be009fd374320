/*
 * Shows a bordered orange card telling the user the store is closed, with an icon picked from the
 * closure reason, the closure message and an optional opening notice. The first overload unpacks a
 * StoreStatusDto and forwards its fields to the second overload, along with the notice the DTO
 * formats itself. The second overload does all the drawing. When it gets no notice, it builds a
 * temporary StoreStatusDto from its own arguments and asks that object for one.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.dto.StoreStatusDto

/**
 * Banner de tienda cerrada a partir del estado completo de la tienda.
 */
@Composable
fun StoreClosedBanner(
    storeStatus: StoreStatusDto,
    modifier: Modifier = Modifier,
    outerPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
) {
    // The notice is computed here from the full DTO, so the fallback construction in the other
    // overload is never reached from this path.
    StoreClosedBanner(
        message = storeStatus.message,
        reopenDate = storeStatus.reopenDate,
        nextOpen = storeStatus.nextOpen,
        reason = storeStatus.reason,
        openingNotice = storeStatus.getFormattedOpeningNotice(),
        modifier = modifier,
        outerPadding = outerPadding,
    )
}

/**
 * Sobrecarga sin `storeStatus` completo, con strings individuales. Acepta un `reason`
 * opcional para mostrar el icono correcto según el motivo del cierre.
 */
@Composable
fun StoreClosedBanner(
    message: String,
    reopenDate: String? = null,
    nextOpen: String? = null,
    reason: String = "open",
    openingNotice: String? = null,
    modifier: Modifier = Modifier,
    outerPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
) {
    // Any reason not listed, including the default "open", falls back to the storefront icon. For
    // example, "day_off" and "holiday" both map to EventBusy.
    val icon = when (reason) {
        "outside_hours" -> Icons.Filled.Schedule
        "holiday", "day_off" -> Icons.Filled.EventBusy
        else -> Icons.Filled.Storefront
    }
    // This runs only when the caller passed no notice. The temporary DTO mirrors the arguments,
    // with closed set to false. The result may still be null, which the check further down
    // handles.
    val notice = openingNotice ?: StoreStatusDto(
        closed = false,
        message = message,
        reason = reason,
        reopenDate = reopenDate,
        nextOpen = nextOpen,
    ).getFormattedOpeningNotice()
    val shape = RoundedCornerShape(12.dp)
    // These are fixed colors, not theme colors, so the banner looks the same in light and dark
    // themes. The border color is reused as the icon tint.
    val bg = Color(0xFFFFF3E0)
    val fg = Color(0xFFBF360C)
    val border = Color(0xFFE65100)

    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(outerPadding)
            .testTag("store_closed_banner")
            // Alias adicional del tag.
            .testTag("store_close_banner"),
        shape = shape,
        colors = CardDefaults.cardColors(containerColor = bg),
        border = BorderStroke(1.dp, border),
    ) {
        // Top alignment keeps the icon beside the title's first line when the message wraps to
        // several lines.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The content description repeats the visible title. Because the padding sits inside
            // the 24dp size, the glyph is drawn in the lower 22dp, nudging it down to line up with
            // the title text.
            Icon(
                imageVector = icon,
                contentDescription = "Tienda cerrada",
                tint = border,
                modifier = Modifier
                    .size(24.dp)
                    .padding(top = 2.dp),
            )
            Spacer(Modifier.width(10.dp))
            // The weight gives the text column all the width left after the icon and spacer, so
            // long messages wrap inside the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Tienda cerrada",
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                    color = fg,
                    modifier = Modifier,
                )
                // A message that is empty or only whitespace hides both this text and its spacer,
                // leaving just the title.
                if (message.isNotBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = message,
                        style = MaterialTheme.typography.bodySmall.copy(lineHeight = 18.sp),
                        color = Color(0xFF4E342E),
                        modifier = Modifier,
                    )
                }
                // A null or blank notice hides this line and its spacer, so the card shows only
                // the title and message.
                if (!notice.isNullOrBlank()) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = notice,
                        style = MaterialTheme.typography.labelMedium.copy(
                            fontWeight = FontWeight.SemiBold,
                            lineHeight = 17.sp,
                        ),
                        color = fg,
                        modifier = Modifier,
                    )
                }
            }
        }
    }
}
