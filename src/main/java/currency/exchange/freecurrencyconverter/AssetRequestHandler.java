package currency.exchange.freecurrencyconverter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.io.InputStream;

/**
 * Serves an image from the app's assets when a file of the requested name is there; every other
 * request is left to Picasso.
 */
public class AssetRequestHandler extends RequestHandler {
    public Context context;

    @Override
    public boolean canHandleRequest(Request data) {
        String name = data.uri.getLastPathSegment();
        if (name == null) return false;
        try {
            context.getAssets().open(name).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        InputStream is = context.getAssets().open(request.uri.getLastPathSegment());
        try {
            return new Result(BitmapFactory.decodeStream(is), Picasso.LoadedFrom.DISK);
        } finally {
            is.close();
        }
    }
}
