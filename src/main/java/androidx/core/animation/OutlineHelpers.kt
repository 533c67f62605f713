/*
 * Exposes the View elevation and outline calls of several ConstraintLayout widgets as top-level
 * extension functions, each of which forwards to the inherited View member of the same name.
 * Nothing is stored. invalidateOutline makes a view query its outline provider again, and clipping
 * follows the outline that the provider returns.
 */
package androidx.core.animation

import android.view.ViewOutlineProvider
import androidx.annotation.RequiresApi
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.utils.widget.ImageFilterButton
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.utils.widget.MotionButton
import androidx.constraintlayout.utils.widget.MotionLabel
import androidx.constraintlayout.widget.ConstraintHelper
import androidx.constraintlayout.widget.VirtualLayout

/**
 * Returns the View elevation property. Kotlin prefers members over extensions, so the name inside
 * the body resolves to View and does not call this function again.
 */
fun Layer.elevation() = elevation

fun ConstraintHelper.elevation() = elevation

fun VirtualLayout.elevation() = elevation

/**
 * The API 21 guard matches the level at which View's outline methods first appeared.
 */
@RequiresApi(21)
fun ImageFilterButton.invalidateOutline() = invalidateOutline()

@RequiresApi(21)
fun ImageFilterButton.setOutlineProvider(outlineProvider: ViewOutlineProvider?) {
    // Because Kotlin prefers members, this resolves to View.setOutlineProvider and does not
    // recurse. A null provider leaves the view without an outline.
    this.setOutlineProvider(outlineProvider)
}

@RequiresApi(21)
fun ImageFilterButton.setClipToOutline(clipToOutline: Boolean) = setClipToOutline(clipToOutline)

@RequiresApi(21)
fun ImageFilterView.invalidateOutline() = invalidateOutline()

@RequiresApi(21)
fun ImageFilterView.setOutlineProvider(outlineProvider: ViewOutlineProvider?) {
    this.setOutlineProvider(outlineProvider)
}

@RequiresApi(21)
fun ImageFilterView.setClipToOutline(clipToOutline: Boolean) = setClipToOutline(clipToOutline)

@RequiresApi(21)
fun MotionButton.invalidateOutline() = invalidateOutline()

@RequiresApi(21)
fun MotionButton.setOutlineProvider(outlineProvider: ViewOutlineProvider?) {
    this.setOutlineProvider(outlineProvider)
}

@RequiresApi(21)
fun MotionButton.setClipToOutline(clipToOutline: Boolean) = setClipToOutline(clipToOutline)

@RequiresApi(21)
fun MotionLabel.invalidateOutline() = invalidateOutline()

@RequiresApi(21)
fun MotionLabel.setOutlineProvider(outlineProvider: ViewOutlineProvider?) {
    this.setOutlineProvider(outlineProvider)
}

/**
 * Clipping uses the outline the provider last produced, so call invalidateOutline after the inputs
 * to the provider's shape change.
 */
@RequiresApi(21)
fun MotionLabel.setClipToOutline(clipToOutline: Boolean) = setClipToOutline(clipToOutline)
