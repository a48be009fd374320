package com.example.ui.theme

import androidx.compose.material3.Typography

/**
 * Material3's default type scale.
 */
val Typography = Typography()
