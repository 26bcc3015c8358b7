/*
 * Robolectric test that closeDialog calls the dismiss listener while the fragment is still added,
 * then removes the fragment from its activity. The fragment is added with commitNow so its view
 * exists, and the listener is planted by reflection. The main looper is run so the removal has
 * happened before the final checks.
 */
package crown.heart.emoji.camera.tools.entity.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumDialogFragmentTest {

    @Test
    public void closeDialogTellsTheListenerThenRemovesTheFragment() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PremiumDialogFragment fragment = new PremiumDialogFragment();
        // commitNow attaches synchronously, so getView is already non-null below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertNotNull(fragment.getView());
        assertTrue(activity.getApplication() instanceof AppController);

        List<Boolean> addedWhenHeard = new ArrayList<>();
        // no setter exists for the listener
        Field listener = PremiumDialogFragment.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The listener records isAdded at the moment it runs, which shows it ran before the
        // removal.
        listener.set(fragment, (PremiumDialogFragment.PremiumDismissListener) () -> addedWhenHeard.add(fragment.isAdded()));

        assertTrue(fragment.closeDialog());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), addedWhenHeard);
        assertFalse(fragment.isAdded());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
