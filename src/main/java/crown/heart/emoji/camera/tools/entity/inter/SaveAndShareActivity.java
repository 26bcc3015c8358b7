package crown.heart.emoji.camera.tools.entity.inter;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;

import beauty.picshop.crown.heart.emoji.camera.R;

/** Shows the saved picture (KEY_CHOOSE) and shares it. */
public class SaveAndShareActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_share);
        Uri uri = Uri.parse(getIntent().getStringExtra("KEY_CHOOSE"));
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ((ImageView) findViewById(R.id.save_share_image)).setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
        findViewById(R.id.save_share_share).setOnClickListener(v -> startActivity(Intent.createChooser(
                new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), getString(R.string.screens_share))));
    }
}
