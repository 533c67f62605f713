package com.welrovan.smart.android.theme.widget.slidinguppanel

/**
 * Sliding up panel state.
 */
enum class PanelState {
    /**
     * DRAGGING is the only value that names no fixed panel position.
     */
    EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
}
