package currency.exchange.freecurrencyconverter;

import android.content.Context;
import android.widget.TextView;

import b.b.a.a.c.h;
import b.b.a.a.d.i;

class ChartMarkerView extends h

{
    private b.b.a.a.j.d_2 offset;
    private TextView content;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        // find your layout components
        content = (TextView) findViewById(R.id.tvContent);
    }

    // callbacks every time the marker is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void a(i e, b.b.a.a.f.c_2 highlight) {
        content.setText(MyApplication.formatAmount(e.c()));
        super.a(e, highlight);
    }

    @Override
    public b.b.a.a.j.d_2 getOffset() {
	    // Built once from the size at the first call; later size changes do not move it. A 100x40
	    // marker gets (-50, -40).
	    if (offset == null) {
	        // center the marker horizontally and place it above the entry
	        offset = new b.b.a.a.j.d_2(-(getWidth() / 2), -getHeight());
	    }
	    return offset;
	}

}
