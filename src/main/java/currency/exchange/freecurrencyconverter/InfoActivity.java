/*
 * Shows details of the currency picked on one side of the converter: its localized name and
 * description, code, sign, and a swipeable gallery of banknote and coin images. onCreate sorts the
 * config's image records by "pos", groups them into denomination sections per main tab in the
 * static galleryData, and sizes the pager. The main tab (banknotes or coins) picks a section list,
 * and a second row of denomination tabs picks a section. The pager adapter and its fragments read
 * those static tab hosts and data each time they build, so every tab change must be followed by
 * notifyDataSetChanged. Tapping an image opens InfoZoomActivity for it.
 */
package currency.exchange.freecurrencyconverter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends LocaleActivity {
    private ImagePagerAdapter galleryAdapter;
    private ViewPager galleryPager;
    /**
     * Holds two arrays, index 0 for banknotes and 1 for coins, each a list of sections {"n":
     * denomination, "i": images}. It is static so the static ImageFragment can read it.
     */
    static JSONArray galleryData;
    private String currencyKey;
    /**
     * Screen width in pixels, reset in onCreate; image heights in the data are laid out against a
     * 640-pixel design width.
     */
    static int screenWidth = 640;
    /**
     * Reset to 300 in onCreate, raised to the tallest image height, then scaled to the screen, so
     * the pager is never shorter than 300 design pixels.
     */
    static int imageHeight = 300;
    /**
     * Ratio of screen width to 640. It stays null until onCreate sets it, and fragments multiply
     * stored heights by it.
     */
    static Double scale;
    /**
     * The main tabs (0 banknotes, 1 coins) and the denomination tabs; their current indexes are
     * what the adapter and fragments use to address galleryData.
     */
    static TabHost mainTabHost, imageTabHost;
    static public Context baseContext;
    /**
     * Currency id from the config, appended to whole-unit tab labels; it stays empty if the config
     * lookup fails.
     */
    String currencyCode = "";
    HorizontalScrollView tabScroll;

    /**
     * Rebuilds the denomination tab row for the selected main tab. Existing tab views are reused,
     * relabelled and shown, new ones are added only when there are more sections than tabs, and
     * surplus tabs are hidden. Any failure, including a null pager or gallery data, is caught and
     * only printed.
     */
    void updateTabs() {
        try {
            // Counts the sections in the current main tab; with one section or none, no tab row is
            // needed, so every denomination tab is hidden.
            int count = galleryData.getJSONArray(mainTabHost.getCurrentTab()).length();
            if (count < 2) {
                for (int i = 0; i < imageTabHost.getTabWidget().getTabCount(); i++)
                    imageTabHost.getTabWidget().getChildTabViewAt(i).setVisibility(View.GONE);
            } else {
                int i=0;
                for (i=0; i < galleryData.getJSONArray(mainTabHost.getCurrentTab()).length(); i++) {
                    // Whole units get the code and fractions show cents: 5.0 with code EUR gives
                    // "5 EUR", and 0.25 gives "25".
                    Double value = galleryData.getJSONArray(mainTabHost.getCurrentTab()).getJSONObject(i).getDouble("n");
                    String label;
                    if (value >= 1.0)
                        label = String.format("%.0f %s", value, currencyCode);
                    else
                        label = String.format("%.0f", value * 100);
                    // Tabs are only added, never removed, so the widget can hold more tabs than
                    // sections. New tabs all share the same tag and content view.
                    if (i >= imageTabHost.getTabWidget().getTabCount()) {
                        TabHost.TabSpec spec = imageTabHost.newTabSpec("tag1");
                        spec.setContent(R.id.ntab1);
                        spec.setIndicator(label);
                        imageTabHost.addTab(spec);
                    } else {
                        ((TextView)imageTabHost.getTabWidget().getChildTabViewAt(i)
                                .findViewById(android.R.id.title)).setText(label);
                        imageTabHost.getTabWidget().getChildTabViewAt(i).setVisibility(View.VISIBLE);
                    }
                }
                // Here i equals the section count, so tabs left over from the other main tab,
                // which had more sections, are hidden.
                for (; i < imageTabHost.getTabWidget().getTabCount(); i++)
                    imageTabHost.getTabWidget().getChildTabViewAt(i).setVisibility(View.GONE);
            }
            // setCurrentTab fires no change listener when tab 0 is already selected, so the pager
            // is refreshed here directly; otherwise it would keep the pages of the previous main
            // tab.
            imageTabHost.setCurrentTab(0);
            tabScroll.scrollTo(0,0);
            galleryPager.getAdapter().notifyDataSetChanged();
            galleryPager.setCurrentItem(0);
            // Restyles every tab, hidden ones included, then tints the selected one.
            for (int i = 0; i < imageTabHost.getTabWidget().getChildCount(); i++) {
                imageTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_bg);
                ((TextView) imageTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.parseColor("#ffffff"));
            }
            imageTabHost.getTabWidget().getChildAt(imageTabHost.getCurrentTab()).setBackgroundColor(getResources().getColor(R.color.duaTabTint));
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        baseContext = getBaseContext();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tabScroll = (HorizontalScrollView)findViewById(R.id.tabScroll);
        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        // setup() must come before addTab for a TabHost that is found by id.
        tabHost.setup();
        TabHost.TabSpec spec = tabHost.newTabSpec("tag1");
        spec.setContent(R.id.tab1);
        spec.setIndicator(getResources().getString(R.string.Banknotes));
        tabHost.addTab(spec);
        spec = tabHost.newTabSpec("tag2");
        spec.setContent(R.id.tab2);
        spec.setIndicator(getResources().getString(R.string.Coins));
        tabHost.addTab(spec);
        mainTabHost = tabHost;
        // The listener fires only on a real change. It re-highlights the chosen main tab and
        // rebuilds the denomination tabs for it.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    for (int i = 0; i < mainTabHost.getTabWidget().getChildCount(); i++) {
                        mainTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_bg);
                        ((TextView) mainTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.parseColor("#ffffff"));
                    }
                    mainTabHost.getTabWidget().getChildAt(mainTabHost.getCurrentTab()).setBackgroundColor(getResources().getColor(R.color.duaTabTint));
                    updateTabs();
                }
        });
        // The first addTab already selected tab 0 before the listener existed, so this call fires
        // nothing and the highlight is applied by hand below.
        tabHost.setCurrentTab(0);
        for (int i = 0; i < mainTabHost.getTabWidget().getChildCount(); i++) {
            mainTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_bg);
            ((TextView) mainTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.parseColor("#ffffff"));
        }
        mainTabHost.getTabWidget().getChildAt(mainTabHost.getCurrentTab()).setBackgroundColor(getResources().getColor(R.color.duaTabTint));

        // Info is for the target currency when forToCurrency is set, otherwise for the source.
        // Every "x" is removed from the key before it is looked up under config "c".
        if (app.forToCurrency)
            currencyKey = app.toCurrency;
        else
            currencyKey = app.fromCurrency;
        currencyKey = currencyKey.replace("x","");
        try {
            TextView infoTextView = (TextView)findViewById(R.id.infoTextView);
            // The first missing field stops the remaining labels from being filled, and the
            // exception is only printed.
            infoTextView.setText(app.getLocalizedString(app.config.getJSONObject("c").getJSONObject(currencyKey), "text"));
            TextView currencyName = (TextView)findViewById(R.id.currencyName);
            currencyName.setText(app.getLocalizedString(app.config.getJSONObject("c").getJSONObject(currencyKey), "name"));
            currencyCode = app.config.getJSONObject("c").getJSONObject(currencyKey).getString("id");
            TextView codeText = (TextView)findViewById(R.id.code);
            codeText.setText(currencyCode);
            TextView signText = (TextView)findViewById(R.id.signText);
            TextView signValue = (TextView)findViewById(R.id.sign);
            signValue.setText(app.config.getJSONObject("c").getJSONObject(currencyKey).getString("sign"));
            // An empty sign hides both the sign value and its caption.
            if (signValue.getText().length() == 0) {
                signValue.setVisibility(View.GONE);
                signText.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Picasso.Builder builder = new Picasso.Builder(this);
        AssetRequestHandler assetRequestHandler = new AssetRequestHandler();
        assetRequestHandler.context = this;
        builder.addRequestHandler(assetRequestHandler);
        builder.build();

        if (!app.showGdprConsentIfNeeded(this, false, findViewById(R.id.root_view)))
            app.showAd();

        // Denomination tabs start with a single unlabeled tab; updateTabs relabels, adds or hides
        // tabs to match the sections.
        tabHost = (TabHost) findViewById(R.id.ntabHost);
        tabHost.setup();
        spec = tabHost.newTabSpec("tag1");
        spec.setContent(R.id.ntab1);
        spec.setIndicator("");
        tabHost.addTab(spec);
        imageTabHost = tabHost;
        // Switching denomination only changes which section the pages read, so the pager is
        // refreshed and sent back to its first page.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                for (int i = 0; i < imageTabHost.getTabWidget().getChildCount(); i++) {
                    imageTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_bg);
                    ((TextView) imageTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.parseColor("#ffffff"));
                }
                imageTabHost.getTabWidget().getChildAt(imageTabHost.getCurrentTab()).setBackgroundColor(getResources().getColor(R.color.duaTabTint));
                galleryPager.getAdapter().notifyDataSetChanged();
                galleryPager.setCurrentItem(0);
            }
        });
        // As with the main tabs, this selection fires no listener, so the highlighting is done
        // below.
        tabHost.setCurrentTab(0);
        for (int i = 0; i < imageTabHost.getTabWidget().getChildCount(); i++) {
            imageTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_bg);
            ((TextView) imageTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.parseColor("#ffffff"));
        }
        imageTabHost.getTabWidget().getChildAt(imageTabHost.getCurrentTab()).setBackgroundColor(getResources().getColor(R.color.duaTabTint));

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080-pixel-wide screen gives a scale of 1080 / 640 = 1.6875.
        scale = screenWidth * 1.0 / 640;
        imageHeight = 300;
        try {
            // Both lists are ordered by "pos" first, because the grouping below joins only
            // neighbouring images of equal value.
            JSONArray data = sortByPosition(app.config.getJSONObject("c").getJSONObject(currencyKey).getJSONArray("imgs"));

            JSONArray coinData = sortByPosition(app.config.getJSONObject("c").getJSONObject(currencyKey).getJSONArray("imgs_coin"));

            // Group consecutive images of the same denomination ("n") into sections, per tab
            galleryData = new JSONArray("[[],[]]");
            // A section starts whenever "n" differs from the previous image's value: values 5, 5,
            // 10, 5 give three sections, 5 with two images, then 10, then 5. The first section
            // starts with n 0, so leading images with n 0 fall into it, and sections with no
            // images are never added.
            for (int tabN = 0; tabN < 2; tabN++) {
                Double imageValue = 0.0;
                JSONObject sectionObject = new JSONObject();
                JSONArray suitableImages = new JSONArray();
                sectionObject.put("n", 0);
                sectionObject.put("i", suitableImages);
                JSONArray pages = data;
                if (tabN == 1)
                    pages = coinData;
                for (int i = 0; i < pages.length(); i++) {
                    JSONObject imageData = pages.getJSONObject(i);
                    // Coins are laid out two per page, so their height counts at half toward the
                    // pager height.
                    int h = imageData.getInt("h");
                    if (tabN == 1)
                        h /= 2;
                    if (h > imageHeight) {
                        imageHeight = h;
                    }
                    Double imageValue2 = imageData.getDouble("n");
                    if (!imageValue2.equals(imageValue)) {
                        imageValue = imageValue2;
                        if (suitableImages.length() > 0)
                            galleryData.getJSONArray(tabN).put(sectionObject);
                        sectionObject = new JSONObject();
                        suitableImages = new JSONArray();
                        sectionObject.put("n", imageValue);
                        sectionObject.put("i", suitableImages);
                    }
                    suitableImages.put(imageData);
                }
                if (suitableImages.length() > 0)
                    galleryData.getJSONArray(tabN).put(sectionObject);
            }

            galleryAdapter = new ImagePagerAdapter(getSupportFragmentManager());
            galleryPager = (ViewPager)findViewById(R.id.galleryPager);
            galleryPager.setAdapter(galleryAdapter);
            // Keeps up to three pages on each side of the current one alive.
            galleryPager.setOffscreenPageLimit(3);
            // Example: a tallest image of 400 at scale 1.6875 gives a 675-pixel pager.
            imageHeight = (int)(imageHeight * scale);
            if (galleryData.length() > 0)
                galleryPager.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, imageHeight));
            UnderlinePageIndicator indicator = (UnderlinePageIndicator)findViewById(R.id.indicators);
            indicator.setFades(false);
            indicator.setViewPager(galleryPager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called by hand because the initial main-tab selection fired no listener. It fills the
        // denomination row and shows the first section.
        updateTabs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up or home returns RESULT_OK with an empty intent and closes the activity; the item is
        // still passed to the superclass.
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
        // Clears the title on every resume.
        setTitle("");
    }

    /**
     * Returns a new array ordered by ascending "pos". If either object lacks an int "pos", the
     * pair compares as equal, and Collections.sort keeps equal elements in their input order.
     */
    public static JSONArray sortByPosition(JSONArray a) throws JSONException {
        List<JSONObject> objects = new ArrayList<JSONObject>();
        for(int i = 0; i< a.length(); ++i)
            objects.add(a.getJSONObject(i));

        Collections.sort(objects, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a2, JSONObject b) {
                int posA = 0, posB = 0;
                try {
                    posA = a2.getInt("pos");
                    posB = b.getInt("pos");
                    // Ascending order: pos 3 sorts before pos 7 because 3 - 7 is negative.
                    return posA - posB;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
        return new JSONArray(objects);
    }

    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments hold only their page index and read the data from the activity's statics
            // when their view is made.
            return ImageFragment.newInstance(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE; // pages are recreated on every data change
        }

        @Override
        public int getCount() {
            try {
                // Page count of the selected section; 5 coins give 2 pages. A failed lookup, such
                // as an empty section list, gives zero pages.
                int ti = mainTabHost.getCurrentTab();
                int len = galleryData.getJSONArray(ti).getJSONObject(imageTabHost.getCurrentTab()).getJSONArray("i").length();
                // coins are shown two per page
                if (ti == 1)
                    len /= 2;
                return len;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    public static class ImageFragment extends Fragment {

        /**
         * The page index is kept in the arguments so it survives when FragmentStatePagerAdapter
         * recreates the fragment.
         */
        public static ImageFragment newInstance(int position) {
            ImageFragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_img, container, false);
            final ImageView imgView = (ImageView) rootView.findViewById(R.id.img);
            ImageView imgView2 = (ImageView) rootView.findViewById(R.id.img2);
            int position = getArguments().getInt("section_number");
            try {
                int ti = mainTabHost.getCurrentTab();

                int gn = imageTabHost.getCurrentTab();
                // For coins, page p shows images 2p and 2p+1; for example, page 1 shows images 2
                // and 3.
                int gi = position;
                if (ti == 1)
                    gi *= 2;
                JSONObject imageData = galleryData.getJSONArray(ti).getJSONObject(gn).getJSONArray("i").getJSONObject(gi);
                int h = imageData.getInt("h");
                // Coins are drawn at half width, with the scaled height divided by 2.1: h 200 at
                // scale 1.6875 gives 337.5, then 160 pixels.
                Double height = h * scale;
                int w = screenWidth;
                if (mainTabHost.getCurrentTab() == 1) {
                    height = height / 2.1;
                    w = w / 2;
                }
                int resultHeight = (int)(double)height;
                final String imageName = imageData.getString("img");

                imgView.setLayoutParams(new LinearLayout.LayoutParams(w, resultHeight));
                imgView.setClickable(true);
                imgView.setFocusable(true);
                // Each image opens InfoZoomActivity with its file name as extra "i".
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(baseContext, InfoZoomActivity.class);
                        i.putExtra("i", imageName);
                        startActivity(i);
                    }
                });
                // The image is fetched from the server's uploads/xe path through the shared
                // Picasso instance.
                Picasso.get().load(((LocaleActivity) getActivity()).app.serverUrl + "/uploads/xe/" + imageName).into(imgView);
                imgView2.setVisibility(View.GONE);

                // For banknotes the second view stays hidden.
                if (ti == 0) {
                    imgView2.setVisibility(View.GONE);
                } else {
                    // Second coin of the pair, sized and wired the same way as the first.
                    JSONObject imageData2 = galleryData.getJSONArray(ti).getJSONObject(gn).getJSONArray("i").getJSONObject(gi + 1);
                    h = imageData2.getInt("h");
                    height = h * scale;
                    height = height / 2.1;
                    resultHeight = (int) (double) height;
                    imgView2.setLayoutParams(new LinearLayout.LayoutParams(w, resultHeight));
                    final String imageName2 = imageData2.getString("img");
                    imgView2.setClickable(true);
                    imgView2.setFocusable(true);
                    imgView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(baseContext, InfoZoomActivity.class);
                            i.putExtra("i", imageName2);
                            startActivity(i);
                        }
                    });
                    Picasso.get().load(((LocaleActivity) getActivity()).app.serverUrl + "/uploads/xe/" + imageName2).into(imgView2);
                    imgView2.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rootView;
        }
    }
}
