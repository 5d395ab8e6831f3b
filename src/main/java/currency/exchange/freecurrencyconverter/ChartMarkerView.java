package currency.exchange.freecurrencyconverter;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

class ChartMarkerView extends MarkerView

{
    private MPPointF offset;
    private TextView content;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        // find your layout components
        content = (TextView) findViewById(R.id.tvContent);
    }

    // callbacks every time the marker is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        content.setText(MyApplication.formatAmount(e.getY()));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
	    // Built once from the size at the first call; later size changes do not move it. A 100x40
	    // marker gets (-50, -40).
	    if (offset == null) {
	        // center the marker horizontally and place it above the entry
	        offset = new MPPointF(-(getWidth() / 2), -getHeight());
	    }
	    return offset;
	}

}
