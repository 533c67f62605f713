/*
 * Checks under Robolectric that the OutlineHelpersKt helpers act on real views: the clip and
 * outline-provider setters must show up in the view's own getters, and elevation must read back
 * what setElevation stored on a Layer.
 */
package androidx.core.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewOutlineProvider;

import androidx.constraintlayout.helper.widget.Layer;
import androidx.constraintlayout.utils.widget.ImageFilterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OutlineHelpersTest {
    @Test
    public void helpersReachTheView() {
        Application app = RuntimeEnvironment.getApplication();
        ImageFilterView view = new ImageFilterView(app);
        OutlineHelpersKt.setClipToOutline(view, true);
        assertTrue(view.getClipToOutline());
        OutlineHelpersKt.setOutlineProvider(view, ViewOutlineProvider.BOUNDS);
        assertSame(ViewOutlineProvider.BOUNDS, view.getOutlineProvider());

        Layer layer = new Layer(app);
        // A nonzero value, so a read that returned 0 without looking at the view could not pass;
        // the 0 delta requires an exact float match.
        layer.setElevation(7f);
        assertEquals(7f, OutlineHelpersKt.elevation(layer), 0f);
    }
}
