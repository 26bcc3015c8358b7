/*
 * Robolectric tests for ImageOptionAdapter's selection. A click repaints the old and new rows and
 * reports either the row position or the drawable value. Each test lays out a three-row
 * RecyclerView in a set-up activity so view holders exist to inspect, and reads each row's
 * selection from its container background colour.
 */
package crown.heart.emoji.camera.tools.entity.inter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import beauty.picshop.crown.heart.emoji.camera.R;

@RunWith(RobolectricTestRunner.class)
public class ImageOptionAdapterTest {

    private final int[] values = {R.drawable.pattern_g1_01, R.drawable.pattern_g2_01, R.drawable.pattern_g3_01};
    /**
     * Gets what each click reports: positions when useValues is false and drawable ids when it is
     * true.
     */
    private final List<Integer> heard = new ArrayList<>();
    private RecyclerView list;

    private ImageOptionAdapter show(boolean useValues) {
        // Gray marks unselected rows and red the selected one; the final flag is false in both
        // tests.
        ImageOptionAdapter adapter = new ImageOptionAdapter(values, heard::add, Color.GRAY, Color.RED, useValues, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        settle();
        return adapter;
    }

    /**
     * Runs queued main-looper work, then measures and lays out at 500x1000 so that all three rows
     * are bound and findViewHolderForAdapterPosition finds them.
     */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(500, 1000);
        list.layout(0, 0, 500, 1000);
    }

    private int color(int row) {
        ImageOptionAdapter.ImageOptionViewHolder holder =
                (ImageOptionAdapter.ImageOptionViewHolder) list.findViewHolderForAdapterPosition(row);
        return ((ColorDrawable) holder.container.getBackground()).getColor();
    }

    @Test
    public void clickSelectsRowRepaintsOldAndNewAndReportsPosition() {
        ImageOptionAdapter adapter = show(false);
        assertEquals(3, list.getChildCount());
        assertEquals(Color.RED, color(0));

        list.getChildAt(2).performClick();
        settle();
        assertEquals(List.of(2), heard);
        assertEquals(Color.GRAY, color(0));
        assertEquals(Color.RED, color(2));

        // clearSelection sets the position to -1; after notifyDataSetChanged and a relayout, the
        // formerly selected row 2 draws gray and a new click still works.
        adapter.clearSelection();
        assertEquals(-1, adapter.selectedPosition);
        adapter.notifyDataSetChanged();
        settle();
        assertEquals(Color.GRAY, color(2));
        list.getChildAt(1).performClick();
        settle();
        assertEquals(List.of(2, 1), heard);
        assertEquals(Color.RED, color(1));
    }

    @Test
    public void clickReportsTheValueWhenUseValuesIsSet() {
        // There is no settle after the click: the listener runs during performClick itself, with
        // the drawable id for row 1.
        show(true);
        list.getChildAt(1).performClick();
        assertEquals(List.of(values[1]), heard);
    }
}
