/*
 * Lists the pack names from ShopFragment.listPacks. A tap returns RESULT_OK with that name under
 * "is_use_sticker" and "is_download_completed" set to true, then finishes.
 */
package crown.heart.emoji.camera.loader.builder;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import beauty.picshop.crown.heart.emoji.camera.R;
import shop.ShopFragment;

/** Lists the sticker packs the app holds; the chosen one goes back to the caller. */
public class ShopActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // The same list backs both the adapter and the click handler, so list positions match
        // names.
        List<String> names = ShopFragment.listPacks(this, new ArrayList<>());
        ListView list = findViewById(R.id.shop_packs);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("is_use_sticker", names.get(position))
                    .putExtra("is_download_completed", true));
            finish();
        });
    }
}
