/*
 * Renders one Text from an annotated string: the brand word is drawn in MarketPrimary and the next
 * word in white, both bold. The caller's modifier and base style apply to the whole text.
 */
package com.example.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import com.example.ui.theme.MarketPrimary

/**
 * Span weights take precedence over the base style, so both words stay bold even if a caller
 * passes a lighter style.
 */
@Composable
fun MarketDLiciasTwoColorTitle(
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
) {
    Text(
        text = buildAnnotatedString {
            // Color dorado para "MarketDLicias"
            withStyle(style = SpanStyle(color = MarketPrimary, fontWeight = FontWeight.Bold)) {
                // The trailing space sits inside the gold span, which keeps the two words apart
                // when they are joined.
                append("MarketDLicias ")
            }
            // SE MANEJA el color blanco de "Buffet"
            withStyle(style = SpanStyle(color = Color.White, fontWeight = FontWeight.Bold)) {
                append("Buffet")
            }
        },
        modifier = modifier,
        style = style
    )
}
