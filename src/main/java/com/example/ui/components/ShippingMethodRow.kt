/*
 * Shows an order's shipping methods as a column with one row per method, each holding the method's
 * name and, when allowed, its price. An order with no methods gets a single placeholder line
 * instead. The text alignment inside each row follows the column's horizontal alignment.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.data.dto.OrderDto
import java.util.Locale

@Composable
fun ShippingMethodRow(
    order: OrderDto,
    modifier: Modifier = Modifier,
    showCost: Boolean = true,
    horizontalAlignment: Alignment.Horizontal = Alignment.End
) {
    val multiple = order.shippingMethods
    // Any alignment other than End, including CenterHorizontally, maps to TextAlign.Start.
    val textAlign = if (horizontalAlignment == Alignment.End) TextAlign.End else TextAlign.Start

    if (multiple.isEmpty()) {
        Text(
            text = "Sin método de envío",
            fontWeight = FontWeight.SemiBold,
            textAlign = textAlign,
            style = MaterialTheme.typography.bodyMedium,
            modifier = modifier
        )
        // Returning here keeps the empty case from also drawing the Column below.
        return
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = horizontalAlignment
    ) {
        multiple.forEach { method ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(
                    text = method.name,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = textAlign,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.weight(1f, fill = false)
                )
                // A total of zero or less shows no price, so such a method shows only its name.
                if (showCost && method.total > 0) {
                    Text(
                        text = "$" + String.format(Locale.US, "%.2f", method.total),
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                        softWrap = false,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}
