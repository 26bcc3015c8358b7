package tabs;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import beauty.picshop.crown.heart.emoji.camera.R;

/** Tab icons of the brush screen (brush, eraser, solid, hard, glow) and the tabs' custom views. */
public class TabStyler {
    public static int[] normalIcons = {R.drawable.tools_tab_off, R.drawable.tools_tab_off,
            R.drawable.tools_tab_off, R.drawable.tools_tab_off, R.drawable.tools_tab_off};
    public static int[] selectedIcons = {R.drawable.tools_tab_on, R.drawable.tools_tab_on,
            R.drawable.tools_tab_on, R.drawable.tools_tab_on, R.drawable.tools_tab_on};

    /**
     * Gives every tab a custom view (icon android.R.id.icon over label android.R.id.text1), the
     * label red_main when its tab is selected and main_title_text when not.
     */
    public static void apply(int[] normal, int[] selected, TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            LinearLayout box = new LinearLayout(tabLayout.getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(tabLayout.getContext());
            icon.setId(android.R.id.icon);
            TextView text = new TextView(tabLayout.getContext());
            text.setId(android.R.id.text1);
            text.setTextColor(ContextCompat.getColor(tabLayout.getContext(),
                    tab.isSelected() ? R.color.red_main : R.color.main_title_text));
            box.addView(icon);
            box.addView(text);
            tab.setCustomView(box);
            tab.setIcon(tab.isSelected() ? selected[i] : normal[i]);
        }
    }
}
