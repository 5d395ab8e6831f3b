/*
 * Shows one gallery image, named by the "i" extra from InfoActivity, in a zoomable PhotoView
 * loaded from the server's uploads/xe path. Home returns RESULT_OK and closes it, and the title is
 * cleared on each resume.
 */
package currency.exchange.freecurrencyconverter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

public class InfoZoomActivity extends LocaleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_zoom);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Intent intent = getIntent();
        // File name of the image on the gallery page that was tapped.
        final String imageName = intent.getStringExtra("i");

        Picasso.Builder builder = new Picasso.Builder(this);
        AssetRequestHandler assetRequestHandler = new AssetRequestHandler();
        assetRequestHandler.context = this;
        builder.addRequestHandler(assetRequestHandler);

        PhotoView photoView = (PhotoView) findViewById(R.id.photo_view);
        Picasso.get().load(app.serverUrl + "/uploads/xe/" + imageName).into(photoView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After finishing, the item still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
        setTitle("");
    }
}
