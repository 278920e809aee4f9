/*
 * Draws a Material Text. After each layout that overflows, it cuts the font by a tenth, which
 * recomposes and lays out again. This repeats until the text fits or the size is no longer above
 * minFontSize. From 24 sp the steps are 21.6, 19.44, 17.5 and so on.
 */
package com.dalronor.core.compose.text

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * A text that shrinks its font, step by step down to [minFontSize], until it fits its bounds
 * within [maxLines].
 */
@Composable
fun AutoSizeText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
    fontSize: TextUnit = 24.sp,
    minFontSize: TextUnit = 10.sp
) {
    // Keyed on text alone, so a new text starts again from fontSize, while the shrunk size stays
    // as long as the text is unchanged.
    var size by remember(text) { mutableStateOf(fontSize) }
    Text(
        text = text,
        modifier = modifier,
        color = color,
        textAlign = textAlign,
        maxLines = maxLines,
        fontSize = size,
        softWrap = true,
        onTextLayout = { layout ->
            if (layout.hasVisualOverflow && size.value > minFontSize.value) size = (size.value * 0.9f).sp
        }
    )
}
