/*
 * Builds the ordered list of currency codes for a selector screen from the "c" object in
 * app.config and binds each code to a row with its code, localized name, round-cropped flag and a
 * favourite toggle. The constructor calls buildList, which fills codes and points visibleCodes at
 * it; getCount, getItem and getView all read visibleCodes. The Filter replaces visibleCodes with a
 * matching subset, and the favourite button rebuilds the list and re-runs the last filter. The
 * filtering flag and favoriteCount together decide where section headers appear. The hosting
 * activity must be a CurrencySelector, since getView casts it for favourite checks and toggles.
 */
package currency.exchange.freecurrencyconverter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CurrencyListAdapter extends BaseAdapter implements ListAdapter,  Filterable {

    /**
     * Used for the layout inflater, resources, assets and the CurrencySelector casts; only read in
     * getView.
     */
    private final Activity activity;
    /**
     * Full ordered list from the latest buildList; the empty-filter case hands this same list back
     * as visibleCodes.
     */
    private ArrayList<String> codes;
    /**
     * List the adapter actually shows: either the same list as codes or a filtered copy.
     */
    private ArrayList<String> visibleCodes;
    private MyApplication app;
    private boolean favoritesOnly;
    /**
     * Size of the favourites group at the front of codes, so rows 0 to favoriteCount-1 are
     * favourites when no filter is active.
     */
    private int favoriteCount;
    /**
     * True while a non-empty filter is active; getView then hides all section headers because row
     * positions no longer match the groups.
     */
    public boolean filtering;
    /**
     * Last non-empty constraint, kept so the favourite toggle can re-apply it after rebuilding the
     * list.
     */
    String filterText=""; 

    public CurrencyListAdapter(Activity activity, boolean favoritesOnly) {
        super();
        visibleCodes = new ArrayList<String>();
        this.favoritesOnly=favoritesOnly;
        this.filtering=false;
        // app must be assigned before buildList, which reads app.config and the favourite and
        // recent lists; buildList does not use activity.
        this.app = (MyApplication)activity.getApplicationContext();
        buildList(); 
        this.activity = activity;

    }

    @Override
    public int getCount() {
        return visibleCodes.size();
    }

    @Override
    public String getItem(int pos) {
        return visibleCodes.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Row position doubles as the id, so ids change whenever the list is rebuilt or filtered.
        return pos;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps the whole list reference instead of copying, so an empty constraint makes
                // visibleCodes the same list as codes.
                visibleCodes = (ArrayList<String>) results.values; // has the filtered values
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence filterval) {
                FilterResults results = new FilterResults();
                ArrayList<String> filteredCodes = new ArrayList<String>();

                // An empty or null constraint clears the filtering state and returns the full
                // list, so section headers come back.
                if (filterval == null || filterval.length() == 0) {
                    filterText="";
                    filtering = false;
                    results.values = codes;
                    results.count = codes.size();
                } else {
                    filtering = true;
                    filterText = filterval.toString();
                    // match the code or the localized name, ignoring case

                    filterval = filterval.toString().toLowerCase();
                    for (String code : codes) {
                        String name="";
                        try {
                            // Names are looked up per code on every filter pass; if the lookup
                            // throws, name stays empty and only the code is matched.
                            name = app.getLocalizedString(app.config.getJSONObject("c").getJSONObject(code), "name").toLowerCase();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Substring match in lower case, e.g. the constraint "eu" keeps a code
                        // such as "EUR" and any code whose name contains "eu".
                        if (code.toLowerCase().contains(filterval) ||name.contains(filterval)) {
                            filteredCodes.add(code);
                        }

                    }
                    results.values = filteredCodes;
                    results.count = filteredCodes.size();
                }
                return results;
            }
        };

        return filter;
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        final ViewHolder currentHolder;
        Log.d("a", "Pos: "+position);
        View rowView = vi;

        if (rowView == null) {

            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.currency_list, parent, false);

            // configure view holder
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) rowView.findViewById(R.id.title);
            viewHolder.subtitle = (TextView) rowView.findViewById(R.id.subTitle);
            viewHolder.section = (TextView)rowView.findViewById(R.id.section);
            viewHolder.flag = (ImageView)rowView.findViewById(R.id.img);
            viewHolder.favButton = (ImageButton)rowView.findViewById(R.id.favButton);

            rowView.setTag(viewHolder);
        }

        currentHolder = (ViewHolder) rowView.getTag();

        try {
            // Row data comes from the per-code object under "c"; if it throws, the holder keeps
            // whatever a recycled row last set.
            JSONObject data = app.config.getJSONObject("c").getJSONObject(getItem(position));
            // The displayed code has every "x" removed, while holder.code keeps the raw id used
            // for the flag asset and favourites.
            currentHolder.title.setText(data.getString("id").replace("x",""));
            currentHolder.subtitle.setText(app.getLocalizedString(data, "name"));
            currentHolder.code = data.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Hidden first because a recycled row may still show a header from an earlier position.
        currentHolder.section.setVisibility(View.GONE);
        if (!filtering) {
            // Row 0 starts the favourites group; with favoriteCount 0 there is no favourites
            // header at all.
            if (position == 0 && favoriteCount > 0) {
                currentHolder.section.setVisibility(View.VISIBLE);
                currentHolder.section.setText(activity.getResources().getString(R.string.Favorites));
            }
        }
        if (!filtering) {
            // With favoriteCount 3, row 3 is the first non-favourite and gets the "Currencies"
            // header; rows 1 and 2 get none.
            if (position == favoriteCount && favoriteCount>0) {
                currentHolder.section.setVisibility(View.VISIBLE);
                currentHolder.section.setText(activity.getResources().getString(R.string.Currencies));
            }
        }

        // Get bitmap from assets folder
        try {
            String assetName=currentHolder.code+".png";

            // Flags are loaded from assets as app_images/<code>.png, decoded on every bind; a
            // missing file falls through to the launcher icon.
            InputStream is = activity.getAssets().open("app_images/"+assetName);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            currentHolder.flag.setImageBitmap(circleCrop(bitmap));
            is.close();

        } catch (IOException ex) {
            ex.printStackTrace();
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
            currentHolder.flag.setImageBitmap(circleCrop(bitmap));
        }

	// The icon shows remove for favourites and add otherwise, based on the activity's current
	// favourite state.
	if (((CurrencySelector) activity).isFavorite(currentHolder.code))  {
            currentHolder.favButton.setImageResource(R.drawable.ic_remove_circle_outline_black_24dp);}
        else {
            currentHolder.favButton.setImageResource(R.drawable.ic_add_circle_outline_black_24dp);}

        currentHolder.favButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((CurrencySelector) activity).toggleFavorite(currentHolder.code);
		// buildList resets visibleCodes to the full list, so an active filter is re-run below to
		// restore the filtered view.
		buildList();
		notifyDataSetChanged();
		if (filtering) {
                    getFilter().filter(filterText);
		}
            }
        });

        return rowView;
    }


    /**
     * Keeps entries whose "c" flag equals 1 exactly when favoritesOnly is true, ordered by "pos"
     * then code. Order: entries in favoriteCurrencies, then recentCurrencies reversed (not in
     * favoritesOnly mode), then entries in neither. favoriteCount is the size of the first group.
     * If an exception is thrown, visibleCodes keeps its previous list.
     */
    private void buildList() {

        codes = new ArrayList<String>();

        try {
            JSONArray jArray = app.config.getJSONObject("c").names();

            Map<String, Integer> unsorted = new HashMap<String, Integer>();

            for (int i = 0; i < jArray.length(); i++) {
                String code = jArray.getString(i);
                int set = app.config.getJSONObject("c").getJSONObject(code).getInt("c");
                boolean set2 = (set == 1);
                if (set2 == favoritesOnly) {

                    unsorted.put(code, app.config.getJSONObject("c").getJSONObject(code).getInt("pos"));
                }
            }

            List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(unsorted.entrySet());
            // Sorted by the "pos" value, ties broken by code, so the groups built below keep that
            // order.
            Collections.sort(entries, new EntryComparator<String, Integer>());

            // add the favorites first
            for(int k = 0; k < entries.size(); k++) {
                String ccode = entries.get(k).getKey();
                if (app.favoriteCurrencies.contains(ccode)) {
                    codes.add(ccode);
                }
            }

            // Counted before recents are appended, so the number covers only the favourites group.
            favoriteCount = codes.size();

            if (!favoritesOnly) {
                // then the currencies from recentCurrencies in reverse order
                ArrayList<String> reverse = new ArrayList<String>(app.recentCurrencies);
                Collections.reverse(reverse);
                for (String code : reverse) {
                    codes.add(code);
                }
            }

            for(int k = 0; k < entries.size(); k++) {
                String ccode = entries.get(k).getKey();
                // Codes already placed as favourites or recents are skipped, so the tail holds
                // only the remaining sorted entries.
                if (!app.favoriteCurrencies.contains(ccode) && !app.recentCurrencies.contains(ccode) ) {
                    codes.add(ccode);
                }
            }

            // Assigned only after the whole list is built, so a thrown exception leaves the
            // previous visibleCodes in place.
            visibleCodes=codes;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Orders map entries by value, then by key when values are equal, e.g. ("B",1) before ("A",2),
     * and ("A",2) before ("C",2).
     */
    public class EntryComparator<K extends Comparable<? super K>, V extends Comparable<? super V>> implements Comparator<Map.Entry<K, V>> {

        @Override
        public int compare(final Map.Entry<K, V> first, final Map.Entry<K, V> second) {

            int dif = first.getValue().compareTo(second.getValue());

            if (dif != 0) {
                return dif;
            }
            else {
                return first.getKey().compareTo(second.getKey());
            }
        }
    }

    /**
     * Cached in each row view's tag so findViewById runs only when a row is first inflated; code
     * links the row to its currency for the button.
     */
    static class ViewHolder {
        public TextView title;
        public TextView subtitle;
        public TextView section;
        public ImageView flag;
        String code;
        public ImageButton favButton;
    }


    /**
     * Returns a new bitmap of the same size where only a circle of radius 20 pixels around the
     * centre keeps the source pixels, the rest transparent; e.g. a 64x64 flag becomes a 40-pixel
     * disc centred at (32,32), independent of the bitmap's size.
     */
    public Bitmap circleCrop(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, 20, paint);
        // SRC_IN keeps source pixels only where the circle was already drawn, which is what cuts
        // the flag to that shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }


}
