/*
 * Checks under Robolectric that the listed literal resource ids name resources of the expected
 * types, then inflates the primary layout and confirms it holds the four picker buttons whose ids
 * IdResIds gives.
 */
package app.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResIdsTest {

    @Test
    public void literalIdsNameResourcesOfTheirTypeAndThePickerScreenHoldsItsButtons() {
        // getResourceTypeName throws Resources.NotFoundException for an id the app does not
        // define, so a stale literal fails here instead of yielding a wrong name.
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertEquals("layout", resources.getResourceTypeName(LayoutResIds.primaryLayoutId));
        assertEquals("layout", resources.getResourceTypeName(LayoutResIds.secondaryLayoutId));
        assertEquals("raw", resources.getResourceTypeName(RawResIds.rawResourceId));
        assertEquals("dimen", resources.getResourceTypeName(DimenResIds.dimenResourceId));
        assertEquals("string", resources.getResourceTypeName(StringResIds.firstStringResourceId));
        assertEquals("string", resources.getResourceTypeName(StringResIds.secondStringResourceId));
        assertEquals("xml", resources.getResourceTypeName(XmlResIds.xmlResourceId));

        // With a parent given, inflate attaches the layout and returns that FrameLayout, so
        // findViewById searches the whole inflated tree.
        View screen = View.inflate(RuntimeEnvironment.getApplication(), LayoutResIds.primaryLayoutId,
                new FrameLayout(RuntimeEnvironment.getApplication()));
        for (int id : new int[]{IdResIds.imageButtonId, IdResIds.videoButtonId,
                IdResIds.audioButtonId, IdResIds.docButtonId}) {
            assertNotNull(screen.findViewById(id));
        }
    }
}
