/*
 * Builds a vertical list of sections, each added as two views in order: a parent row, then its
 * child row. setRenderer must run before addSection, because each section is inflated from the
 * stored layout ids and drawn by the stored renderer. The same renderer is told of every later
 * toggle through updateState.
 */
package com.welrovan.smart.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical list of sections, each a parent row over a child row. The child row shows only while
 * its section is expanded, and a tap on the parent row toggles it.
 */
public class ExpandableLayout extends LinearLayout {

    public static class Section<P, C> {
        public P parent;
        public C children;
        public boolean expanded;
    }

    public interface Renderer<P, C> {
        void renderParent(View view, P model, boolean isExpanded, int parentPosition);

        void renderChild(View view, C model, int parentPosition);

        void updateState(int parentPosition, boolean isExpanded, View view);
    }

    private int parentLayout;
    private int childLayout;
    private Renderer renderer;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public <P, C> void setRenderer(int parentLayout, int childLayout, Renderer<P, C> renderer) {
        this.parentLayout = parentLayout;
        this.childLayout = childLayout;
        this.renderer = renderer;
    }

    @SuppressWarnings("unchecked")
    public <P, C> void addSection(final Section<P, C> section) {
        // Each section adds exactly two views, so half the child count is the new section's
        // zero-based index; after three sections there are 6 views and the next gets position 3. A
        // view added by any other means would shift every later index.
        final int position = getChildCount() / 2;
        // Captured now, so a later setRenderer does not change which renderer handles this
        // section's taps.
        final Renderer<P, C> r = renderer;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View parentView = inflater.inflate(parentLayout, this, false);
        final View childView = inflater.inflate(childLayout, this, false);
        r.renderParent(parentView, section.parent, section.expanded, position);
        r.renderChild(childView, section.children, position);
        childView.setVisibility(section.expanded ? VISIBLE : GONE);
        parentView.setOnClickListener(v -> {
            section.expanded = !section.expanded;
            childView.setVisibility(section.expanded ? VISIBLE : GONE);
            r.updateState(position, section.expanded, parentView);
        });
        addView(parentView);
        addView(childView);
    }
}
