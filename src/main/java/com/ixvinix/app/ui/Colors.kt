package com.ixvinix.app.ui

import androidx.compose.ui.graphics.Color

// Светлая палитра: приложение не задаёт MaterialTheme, поэтому текст без цвета рисуется
// тёмным цветом Material по умолчанию и должен читаться на этом фоне.
val drumBg = Color(0xFFFAF6F0)
val drumSurface = Color(0xFFFFFFFF)
val drumSurfaceHigh = Color(0xFFEDE4D8)
val drumText = Color(0xFF1E1A16)
val drumMuted = Color(0xFF5E5750)
// Оранжевый достаточно тёмный для крупного текста на фоне и светлый для чёрного текста на кнопках.
val drumOrange = Color(0xFFEF6C00)
val drumAmber = Color(0xFF9A5B00)
val drumRed = Color(0xFFC62828)
val drumGreen = Color(0xFF2E7D32)
val drumBlue = Color(0xFF1565C0)
val drumTeal = Color(0xFF00796B)
