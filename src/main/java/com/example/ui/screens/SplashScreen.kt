/*
 * Shows an animated splash screen and, after a fixed timed sequence of about 2.8 seconds, hands
 * control back through a navigation callback. One coroutine started on first composition walks
 * through the stages and changes four pieces of state: the door flag, the progress target, the
 * status text and the status icon. Each state change drives a tween or an AnimatedContent
 * transition, so the UI only reacts to state and does no timing of its own. The door progress
 * value flows into ModernStorefrontDoorsView, which stacks a Canvas-drawn awning above a facade
 * whose two ModernGlassDoorPanel leaves fold open with graphicsLayer rotations, revealing a
 * greeting drawn behind them.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.R
import com.example.ui.theme.MarketContainer
import com.example.ui.theme.MarketPrimary
import com.example.ui.theme.MarketPrimaryDark
import com.example.ui.theme.MarketSecondary
import com.example.ui.theme.MarketSlate
import com.example.ui.theme.MarketSlateDark
import com.example.ui.theme.MarketSlateLight
import com.example.ui.theme.MarketWhite
import com.example.util.HapticHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Composes the splash and runs its timeline once. The caller's onNavigateToHome is invoked exactly
 * once, 2.8 s after the screen first enters composition, and never if the screen leaves
 * composition before that.
 */
@Composable
fun SplashScreen(
    onNavigateToHome: () -> Unit
) {
    // Read during composition because the coroutine below cannot read composition locals; the
    // captured context is later passed to the haptic helper.
    val context = LocalContext.current

    // Flipped to true only once and never reset, so the door tween below runs one way only, from 0
    // to 1 over 1400 ms.
    var doorsOpen by remember { mutableStateOf(false) }
    // This text is shown beneath the progress bar and also serves as the icon's content
    // description. It changes together with statusIcon at each stage.
    var progressStatus by remember { mutableStateOf("Preparando nuestro buffet para ti...") }
    // This is paired with progressStatus as the AnimatedContent target, so a new icon alone would
    // also start a slide-and-fade transition.
    var statusIcon by remember { mutableStateOf(Icons.Default.Storefront) }
    // animateFloatAsState takes its first target as its starting value, so the bar appears at 15%
    // (33 dp of the 220 dp track) with no animation, then tweens to 40%, 75% and 100%.
    var targetPercentage by remember { mutableStateOf(0.15f) }

    // Fluidly animated opening of the market entrance windows
    val doorRotationFactor by animateFloatAsState(
        targetValue = if (doorsOpen) 1.0f else 0.0f,
        animationSpec = tween(1400, easing = FastOutSlowInEasing),
        label = "DoorOpeningAnimation"
    )

    // Animate progress bar smoothly between stages
    val smoothProgress by animateFloatAsState(
        targetValue = targetPercentage,
        animationSpec = tween(700, easing = FastOutSlowInEasing),
        label = "SplashScreenProgress"
    )

    // Pulse/glow scale key animations
    val infiniteTransition = rememberInfiniteTransition(label = "PulseHalo")
    // Swings between 0.95 and 1.05 and back, for a full cycle of 2400 ms. Applied to the 340 dp
    // halo, this makes it appear between 323 dp and 357 dp without changing its layout size.
    val pulseScale by infiniteTransition.animateFloat(
        initialValue = 0.95f,
        targetValue = 1.05f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "HaloPulseScale"
    )

    // The Unit key means the effect starts once per entry into composition and is not restarted on
    // recomposition. Stage times from the start are 0.35 s, 0.75 s (haptic), 1.45 s, 2.35 s and
    // navigation at 2.8 s. Leaving composition cancels the coroutine at its next delay.
    LaunchedEffect(Unit) {
        // Step 1: Background task started alongside the splash sequence
        launch {
        }

        // Step 2: Initializing market portal (0.35s)
        delay(350)
        // Set at 0.35 s. The bar tweens from 33 dp to 88 dp over 700 ms.
        targetPercentage = 0.40f
        progressStatus = "Abriendo las puertas de la tienda..."
        // The icon is the same as the initial one. The transition still runs because the text half
        // of the pair changed.
        statusIcon = Icons.Default.Storefront

        // Trigger flip
        doorsOpen = true
        // Both the door tween and this delay start at 0.35 s, so the haptic call lands at 0.75 s,
        // about 400 ms into the 1400 ms door animation.
        delay(400)
        // This is the only side effect outside the UI state, and it runs once per sequence, using
        // the context captured from composition.
        HapticHelper.performAddToCart(context) // Welcoming positive doorbell click

        // Step 3: Loading fresh inventory and store items (0.70s)
        delay(700)
        // Set at 1.45 s, while the door tween is still running; the doors only finish at 1.75 s.
        targetPercentage = 0.75f
        progressStatus = "Cargando los mejores productos y delicias..."
        statusIcon = Icons.Default.Restaurant

        // Step 4: Home is ready (0.90s)
        delay(900)
        // Set at 2.35 s, which starts the final tween of the bar to the full 220 dp.
        targetPercentage = 1.0f
        progressStatus = "¡Todo listo! Bienvenido a TiendaEjemplo"
        statusIcon = Icons.Default.CheckCircle

        // Transition to the main app navigation seamless scene
        delay(450)
        // The screen never removes itself; leaving it depends entirely on what the caller does in
        // this callback.
        onNavigateToHome()
    }

    // High customer appeal visually vibrant gradient backdrop
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFFFFFDF8), // Soft cream top
                        MarketContainer.copy(alpha = 0.6f), // Soft grass green table base
                        MarketContainer, // Warm, friendly yellow accent to secondary color
                        Color(0xFFFFFFFF) // Crisp white bottom
                    )
                )
            )
            .testTag("splash_screen"),
        contentAlignment = Alignment.Center
    ) {
        // Illustrative, glowing market circle ray behind logo
        Box(
            modifier = Modifier
                .size(340.dp)
                .scale(pulseScale)
                .background(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            MarketSecondary.copy(alpha = 0.22f),
                            Color.Transparent
                        )
                    ),
                    shape = CircleShape
                )
        )

        // The parent Box centres both this Column and the halo. The halo is declared first, so it
        // is drawn behind the logo, the doors and the text.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Eye-catching app logo above the door windows
            Box(
                modifier = Modifier.padding(bottom = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                // Background green ring for logo
                Surface(
                    modifier = Modifier.size(86.dp),
                    shape = CircleShape,
                    color = MarketPrimary.copy(alpha = 0.15f)
                ) {}
                // A 76 dp white disc inside the 86 dp tinted disc, which leaves a 5 dp tinted ring
                // on every side, outside the 2.5 dp border.
                Surface(
                    modifier = Modifier
                        .size(76.dp)
                        .testTag("splash_app_logo"),
                    shape = CircleShape,
                    color = Color.White,
                    shadowElevation = 8.dp,
                    border = BorderStroke(2.5.dp, MarketPrimary)
                ) {
                    // Crop fills the whole disc, and the clip trims the image corners to the
                    // circle.
                    AsyncImage(
                        model = R.drawable.app_icon,
                        contentDescription = "TiendaEjemplo Logo",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.clip(CircleShape)
                    )
                }
            }

            // Brand text header
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The name is split across two Text elements so that each half can take its own
                // colour. Both use the same style and sit with no gap between them.
                Text(
                    text = "Tienda",
                    style = MaterialTheme.typography.headlineMedium.copy(
                        color = MarketSlate,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = (-0.5).sp
                    )
                )
                Text(
                    text = "Ejemplo",
                    style = MaterialTheme.typography.headlineMedium.copy(
                        color = MarketPrimaryDark,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = (-0.5).sp
                    )
                )
            }

            // Cute, cozy welcoming public market signage tag
            Surface(
                modifier = Modifier
                    .padding(top = 4.dp, bottom = 22.dp),
                shape = RoundedCornerShape(12.dp),
                color = MarketContainer,
                border = BorderStroke(1.dp, MarketPrimary.copy(alpha = 0.5f))
            ) {
                // Fit keeps the whole image inside the 140 by 40 dp area, with any letterboxing
                // shown in the container colour.
                AsyncImage(
                    model = com.example.R.drawable.splash_logo,
                    contentDescription = "TiendaEjemplo Promo Logo",
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .padding(10.dp)
                        .width(140.dp)
                        .height(40.dp)
                )
            }

            // Modern glass store entrance with scalloped market awning
            ModernStorefrontDoorsView(doorOpenProgress = doorRotationFactor)

            // Modern progress status line with curved border caps
            Spacer(Modifier.height(28.dp))
            // The 3 dp corner radius is half of the 6 dp height, so both ends of the track are
            // fully rounded.
            Box(
                modifier = Modifier
                    .width(220.dp)
                    .height(6.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(Color(0xFFE2E8F0)), // Light grey track
                contentAlignment = Alignment.TopStart
            ) {
                // fillMaxWidth takes smoothProgress as a fraction of the 220 dp track. At 0.75,
                // for example, the fill is 165 dp wide.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(smoothProgress)
                        .clip(RoundedCornerShape(3.dp))
                        .background(
                            brush = Brush.horizontalGradient(
                                listOf(MarketPrimary, MarketPrimaryDark)
                            )
                        )
                )
            }

            // Status descriptive text with fluid transitions
            Spacer(Modifier.height(18.dp))
            // The outgoing content keeps its own destructured pair, so the old text and icon slide
            // up and fade out while the new ones enter from half their height below.
            AnimatedContent(
                targetState = Pair(progressStatus, statusIcon),
                transitionSpec = {
                    (slideInVertically(initialOffsetY = { it / 2 }) + fadeIn())
                        .togetherWith(slideOutVertically(targetOffsetY = { -it / 2 }) + fadeOut())
                },
                label = "StatusTextTransition"
            ) { (status, icon) ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The status string is reused as the icon's content description, so
                    // accessibility services announce the current stage.
                    Icon(
                        imageVector = icon,
                        contentDescription = status,
                        tint = MarketPrimaryDark,
                        modifier = Modifier.size(16.dp)
                    )
                    // Any change to the status string, including a longer one, is animated by the
                    // enclosing AnimatedContent.
                    Text(
                        text = status,
                        style = MaterialTheme.typography.labelMedium.copy(
                            color = MarketSlate,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 0.2.sp
                        )
                    )
                }
            }

            // A fixed tagline that is not tied to any stage of the timeline.
            Spacer(Modifier.height(8.dp))
            // The 0.75 alpha makes this tagline lighter than the status line above it.
            Text(
                "Tu mercado de confianza en Cuba",
                color = MarketSlateLight.copy(alpha = 0.75f),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Animated storefront entrance: a folding glass door view built with Jetpack Compose graphicsLayer
 * to simulate 3D perspective flips, under a striped scalloped awning.
 */
@Composable
private fun ModernStorefrontDoorsView(doorOpenProgress: Float) {
    // The surrounding Column is 32 dp wider, at 280 dp, so the awning overhangs the 248 dp facade
    // by 16 dp on each side.
    val frameWidth = 248.dp
    // The door panels fill this height, so it sets how tall both the glass and the lower plate can
    // be.
    val frameHeight = 210.dp
    // The border is drawn over the facade edge and does not inset the content, so the door panels
    // still span the full 248 dp.
    val borderWidth = 2.5.dp

    // Decorative Soft Awning box in Cuban bright market green and white scallops
    Column(
        modifier = Modifier.width(frameWidth + 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // White scalloped awning with a soft shadow
        ModernStoreAwning(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .shadow(elevation = 6.dp, shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
        )

        // Store Facade building box
        Box(
            modifier = Modifier
                .width(frameWidth)
                .height(frameHeight)
                .clip(RoundedCornerShape(bottomEnd = 12.dp, bottomStart = 12.dp))
                .border(borderWidth, MarketSlate, RoundedCornerShape(bottomEnd = 12.dp, bottomStart = 12.dp))
                .shadow(4.dp, RoundedCornerShape(bottomEnd = 12.dp, bottomStart = 12.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            // Interior background with a warm cream radial wash
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        brush = Brush.radialGradient(
                            listOf(
                                Color(0xFFFFF9EE), // Soft warm sunrise cream
                                Color(0xFFFFECC8),
                                MarketContainer
                            )
                        )
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Customized welcoming greeting for potential clients inside door windows when slightly open
                Column(
                    modifier = Modifier.padding(12.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Three discs of 38, 46 and 38 dp with 10 dp gaps make a row 142 dp wide,
                    // centred in the interior.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // This outer disc matches the one at the other end of the row, giving the
                        // row mirror symmetry.
                        Surface(modifier = Modifier.size(38.dp), shape = CircleShape, color = MarketWhite, shadowElevation = 2.dp, border = BorderStroke(1.dp, MarketPrimary.copy(alpha = 0.5f))) {}
                        // The middle disc is larger and filled with the primary colour, which
                        // makes it the focal point of the row.
                        Surface(modifier = Modifier.size(46.dp), shape = CircleShape, color = MarketPrimary, shadowElevation = 3.dp) {}
                        // This is identical to the first disc.
                        Surface(modifier = Modifier.size(38.dp), shape = CircleShape, color = MarketWhite, shadowElevation = 2.dp, border = BorderStroke(1.dp, MarketPrimary.copy(alpha = 0.5f))) {}
                    }
                    // This gap separates the discs from the greeting text.
                    Spacer(Modifier.height(10.dp))
                    // This greeting is drawn beneath the doors, so it is covered at progress 0 and
                    // only shows as the doors fold away and fade.
                    Text(
                        text = "¡BIENVENIDOS!",
                        style = MaterialTheme.typography.titleMedium.copy(
                            color = MarketSlate,
                            fontWeight = FontWeight.ExtraBold,
                            letterSpacing = 1.2.sp
                        )
                    )
                    // A 2 dp gap keeps the two lines of text visually grouped.
                    Spacer(Modifier.height(2.dp))
                    // The fixed 11 sp size overrides the theme's bodySmall size.
                    Text(
                        text = "Productos frescos y buffet listo",
                        color = MarketSlateLight,
                        style = MaterialTheme.typography.bodySmall.copy(fontSize = 11.sp, fontWeight = FontWeight.Medium)
                    )
                }
            }

            // Doors row wrapper for sliding open animation flips
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // LEFT DOOR GLASS PANEL PANORAMA
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .graphicsLayer {
                            // cameraDistance in graphicsLayer is in pixels, so multiplying by
                            // density keeps the perspective depth the same on any screen density.
                            cameraDistance = 14f * density
                            // Fold up to 84 degrees around the left edge
                            rotationY = -doorOpenProgress * 84f
                            // Each door gets weight 1 of the 248 dp row, or 124 dp, so at full
                            // progress it slides about 59.5 dp outward. The facade's clip hides
                            // whatever moves beyond its bounds.
                            translationX = -doorOpenProgress * (size.width * 0.48f)
                            // The pivot is the middle of the outer left edge, so the door swings
                            // like a hinged leaf instead of spinning about its centre.
                            transformOrigin = TransformOrigin(0.0f, 0.5f)
                            // Fades linearly to 0.8 alpha at full progress, so the greeting shows
                            // faintly through the folded door.
                            alpha = 1f - (0.2f * doorOpenProgress)
                        }
                ) {
                    ModernGlassDoorPanel(isLeft = true, modifier = Modifier.fillMaxSize())
                }

                // RIGHT DOOR GLASS PANEL PANORAMA
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .graphicsLayer {
                            // This uses the same perspective as the left door, so the two leaves
                            // look symmetric.
                            cameraDistance = 14f * density
                            // Reciprocal opposite fold flip logic
                            rotationY = doorOpenProgress * 84f
                            // The sign is mirrored from the left door, so this leaf turns the
                            // other way, out toward the right.
                            translationX = (size.width * 0.48f) * doorOpenProgress
                            // This moves the door outward, to the right, by the same 48% of its
                            // width as the left door moves to the left.
                            transformOrigin = TransformOrigin(1.0f, 0.5f)
                            // The pivot is the middle of the outer right edge, the mirror of the
                            // left door's hinge.
                            alpha = 1f - (0.2f * doorOpenProgress)
                        }
                ) {
                    // isLeft false places the handle on this panel's inner left edge, next to the
                    // other door.
                    ModernGlassDoorPanel(isLeft = false, modifier = Modifier.fillMaxSize())
                }
            }
        }
    }
}

/**
 * A polished glass pane with a lower plate, a modern handle and a soft reflection gradient.
 */
@Composable
private fun ModernGlassDoorPanel(isLeft: Boolean, modifier: Modifier = Modifier) {
    // The frame colour shows only in the 5 dp padding around the glass and the plate. The handle
    // is aligned to the inner edge of each leaf: CenterEnd for the left door and CenterStart for
    // the right, each nudged 4 dp further into the panel.
    Box(
        modifier = modifier
            .background(MarketSlate) // Frame color
            .border(1.5.dp, MarketSlateDark)
            .padding(5.dp)
    ) {
        // The weights 1.35 and 0.65 split the height left after the spacer. On a 210 dp door, for
        // example, 10 dp of padding and the 5 dp spacer leave 195 dp, giving about 131.6 dp of
        // glass and 63.4 dp of plate.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // 1. Glass Middle Gapping brilliant window light sheen
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1.35f)
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(
                                MarketWhite.copy(alpha = 0.85f), // soft reflection glint
                                Color(0xFFFFE0B2).copy(alpha = 0.35f), // warm amber transparency
                                MarketWhite.copy(alpha = 0.65f)
                            ),
                            start = Offset(0f, 0f),
                            end = Offset(200f, 300f)
                        ),
                        shape = RoundedCornerShape(4.dp)
                    )
                    .border(1.dp, MarketWhite.copy(alpha = 0.9f), RoundedCornerShape(4.dp))
            )

            // This fixed gap is taken out of the height before the weights divide the rest.
            Spacer(Modifier.height(5.dp))

            // 2. Lower safety steel plate panel window base window
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(0.65f)
                    .background(MarketSlateLight, RoundedCornerShape(4.dp))
                    .border(1.dp, MarketPrimary.copy(alpha = 0.35f), RoundedCornerShape(4.dp))
            )
        }

        // 3. MODERN LUXURY STEEL HANDLES (Thin, beautifully curved metallic bars)
        Box(
            modifier = Modifier
                .align(if (isLeft) Alignment.CenterEnd else Alignment.CenterStart)
                .offset(x = if (isLeft) (-4).dp else 4.dp)
                .width(5.dp)
                .height(42.dp)
                .background(
                    brush = Brush.verticalGradient(
                        listOf(MarketSecondary, MarketPrimary, MarketPrimaryDark)
                    ),
                    shape = RoundedCornerShape(2.5.dp)
                )
                .shadow(2.dp, RoundedCornerShape(2.5.dp))
        )
    }
}

/**
 * Bright green and solid white scalloped awning, drawn on a Canvas.
 */
@Composable
private fun ModernStoreAwning(modifier: Modifier = Modifier) {
    // Canvas sizes are in pixels, so every fixed number below (the 8 px scallop strip, the 1 px
    // overlap and the 3 px rail) is in pixels rather than dp.
    Canvas(modifier = modifier) {
        // This is the full width of the 280 dp column, in pixels.
        val w = size.width
        // This is the 48 dp height given by the caller, in pixels.
        val h = size.height
        // With an odd count, stripes 0 and 8 are both even, so both ends of the awning are in the
        // primary colour: five primary stripes and four white.
        val numStripes = 9
        // Divides the width evenly, so a 900 px awning, for example, gets stripes 100 px wide.
        val dx = w / numStripes

        // Draw high contrast stripe backgrounds
        for (i in 0 until numStripes) {
            // Even indices are primary and odd ones white.
            val isPrimaryStripe = i % 2 == 0
            // Each stripe is drawn 1 px wider than dx, so it overlaps its right neighbour. The
            // stripes stop 8 px above the bottom to leave room for the scallops.
            val stripeColor = if (isPrimaryStripe) MarketPrimary else MarketWhite
            
            // Draw solid striped body awning
            drawRect(
                color = stripeColor,
                topLeft = Offset(i * dx, 0f),
                size = Size(dx + 1f, h - 8f)
            )
        }

        // Draw filled half-circle scallops under the awning
        val scallopHeight = 8f
        // Each scallop sits under the stripe with the same index and uses the same colour, so the
        // stripe appears to end in a rounded tab.
        for (i in 0 until numStripes) {
            // This is the same parity rule as the stripe loop, so the colours line up with the
            // stripes above.
            val isPrimaryStripe = i % 2 == 0
            // The colour is picked the same way as the stripe's, so the scallop and its stripe
            // form one piece.
            val patchColor = if (isPrimaryStripe) MarketPrimary else MarketWhite
            
            // The box is dx wide and 16 px tall, with its top at h minus 16. Its centre line is
            // therefore at h minus 8, where the stripes end. Sweeping 180 degrees clockwise from
            // zero draws the lower half, and useCenter fills that half, which covers the last 8 px
            // down to h.
            drawArc(
                color = patchColor,
                startAngle = 0f,
                sweepAngle = 180f,
                useCenter = true,
                topLeft = Offset(i * dx, h - scallopHeight - scallopHeight),
                size = Size(dx, scallopHeight * 2f)
            )
        }

        // Sharp top solid rail strap frame for an organized architectural market grid outline
        drawRect(
            color = MarketSlate,
            topLeft = Offset(0f, 0f),
            size = Size(w, 3f)
        )
    }
}
