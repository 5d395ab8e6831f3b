/*
 * Robolectric tests of GraphActivity opened from MainActivity's graph action. One run against
 * TestSupport's server checks the plotted history and a touched value, one against a local address
 * where the request fails checks the empty chart, and one checks the marker's text and placement.
 */
package currency.exchange.freecurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphActivityTest {

    private GraphActivity openFromConverter() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onGraph is called directly, and the intent it starts then builds the graph screen.
        main.onGraph(null);
        return Robolectric.buildActivity(GraphActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void plotsThePairsHistoryAndShowsATouchedValue() throws Exception {
        TestSupport.pointAt(TestSupport.server());
        GraphActivity graph = openFromConverter();
        final LineChart chart = (LineChart) graph.findViewById(R.id.chart);
        // The reply arrives asynchronously, so the test waits up to ten seconds for data.
        assertTrue(TestSupport.waitFor(() -> chart.getData() != null, 10000));
        assertEquals(View.GONE, graph.findViewById(R.id.progressBarGraph).getVisibility());

        LineDataSet days = chart.getData().getDataSetByIndex(0);
        assertEquals(14, days.getEntryCount());
        assertEquals(0.9227, days.getEntryForIndex(0).getY(), 1e-6);
        assertEquals(0.9093, days.getEntryForIndex(13).getY(), 1e-6);

        long t = SystemClock.uptimeMillis();
        // A touch at the right edge selects the last point, 0.9093, which the marker shows rounded
        // to two decimals as 0.91.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, chart.getWidth(), 10, 0));
        assertEquals("0.91", ((TextView) chart.getMarker().findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void aServerErrorLeavesAnEmptyChart() throws Exception {
        // A request to this address fails, so the error path must still hide the progress bar and
        // leave the chart without data.
        TestSupport.pointAt("http://127.0.0.1:9");
        final GraphActivity graph = openFromConverter();
        assertTrue(TestSupport.waitFor(() -> graph.findViewById(R.id.progressBarGraph).getVisibility() == View.GONE, 10000));
        assertNull(((LineChart) graph.findViewById(R.id.chart)).getData());
    }

    @Test
    public void theMarkerSitsCentredAboveThePoint() {
        // The graph screen only serves as a context here; its own request plays no part.
        TestSupport.pointAt("http://127.0.0.1:9");
        GraphActivity graph = openFromConverter();
        ChartMarkerView marker = new ChartMarkerView(graph, R.layout.chart_marker);
        marker.refreshContent(new Entry(0, 1234.5f), null);
        assertEquals("1 234.50", ((TextView) marker.findViewById(R.id.tvContent)).getText().toString());
        MPPointF offset = marker.getOffset();
        assertTrue(marker.getWidth() > 0);
        // An offset of minus half the width and minus the height puts the marker's bottom centre
        // on the touched point; width / 2 is integer division.
        assertEquals(-(marker.getWidth() / 2), offset.x, 0);
        assertEquals(-marker.getHeight(), offset.y, 0);
    }
}
