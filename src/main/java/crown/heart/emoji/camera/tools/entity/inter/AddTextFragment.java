/*
 * Builds the text editor: the input is prefilled from arguments, a row of colour swatches is added
 * in code, and Done returns the current text and colour through callback.
 */
package crown.heart.emoji.camera.tools.entity.inter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import beauty.picshop.crown.heart.emoji.camera.R;

/**
 * The add-text editor: type a text, pick its colour, and Done hands it back through callback.
 */
public class AddTextFragment extends Fragment {
    /**
     * The swatch colours in display order; the first is the default.
     */
    static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFFE53935, 0xFFFFEB3B, 0xFF43A047, 0xFF1E88E5};
    /**
     * Must be set by the host before Done is tapped.
     */
    TextDataCallback callback;
    private int color = COLORS[0];

    static AddTextFragment newInstance(TextData data) {
        AddTextFragment fragment = new AddTextFragment();
        Bundle args = new Bundle();
        // With null data the arguments are empty, so the editor opens with empty text and
        // COLORS[0].
        if (data != null) {
            args.putString("text", data.text);
            args.putInt("color", data.color);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.stickers_add_text, container, false);
        EditText input = root.findViewById(R.id.add_text_input);
        color = getArguments().getInt("color", color);
        input.setText(getArguments().getString("text", ""));
        input.setTextColor(color);
        // A pick changes both the colour returned on Done and the input's preview colour.
        IntCallback pick = pos -> {
            color = COLORS[pos];
            input.setTextColor(color);
        };
        LinearLayout colors = root.findViewById(R.id.add_text_colors);
        int size = getResources().getDimensionPixelSize(R.dimen.stickers_swatch_size);
        for (int i = 0; i < COLORS.length; i++) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(COLORS[i]);
            final int pos = i;
            swatch.setOnClickListener(v -> pick.accept(pos));
            colors.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        root.findViewById(R.id.add_text_done).setOnClickListener(v -> {
            TextData data = new TextData();
            data.text = input.getText().toString();
            data.color = color;
            // Done builds a new TextData on each tap.
            callback.accept(data);
        });
        return root;
    }
}
