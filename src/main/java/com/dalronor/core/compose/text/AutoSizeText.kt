package com.dalronor.core.compose.text

import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp

/**
 * Text that shrinks its font step by step until it fits its bounds within [maxLines]; it is drawn
 * only once it fits (or reached the smallest size, then ellipsized).
 */
@Composable
fun AutoSizeText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
    minFontSize: TextUnit = 8.sp
) {
    val style = LocalTextStyle.current
    var fontSize by remember(text) { mutableStateOf(if (style.fontSize.isSpecified) style.fontSize else 16.sp) }
    var fits by remember(text) { mutableStateOf(false) }
    Text(
        text = text,
        modifier = modifier.drawWithContent { if (fits) drawContent() },
        color = color,
        fontSize = fontSize,
        textAlign = textAlign,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
        style = style,
        onTextLayout = { layout ->
            if (layout.hasVisualOverflow && fontSize.value * SHRINK_FACTOR >= minFontSize.value) {
                fontSize = (fontSize.value * SHRINK_FACTOR).sp
            } else {
                fits = true
            }
        }
    )
}

private const val SHRINK_FACTOR = 0.9f
