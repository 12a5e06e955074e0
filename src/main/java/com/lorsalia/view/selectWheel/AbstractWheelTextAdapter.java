/*
 * Builds wheel rows from text. getItem checks the index, reuses the convert view or creates one,
 * finds the text view inside it and sets getItemText, using an empty string for null. Subclasses
 * supply the item count and the text. The constructor used decides between a TextView made in code
 * and an inflated layout.
 */
package com.lorsalia.view.selectWheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter that shows getItemText(index) in a text view: either a plain TextView made here, or
 * the text view itemTextResource inside the layout itemResource. Empty positions show the same
 * view with no text, so every row has the same height.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** No item layout: a TextView is made in code. */
    private static final int NO_RESOURCE = 0;
    /**
     * These three defaults style only the TextView made in code. An inflated layout keeps its own
     * styling.
     */
    private static final int DEFAULT_TEXT_SIZE_SP = 18;
    private static final int DEFAULT_TEXT_COLOR = 0xFF101010;
    private static final int DEFAULT_PADDING_DIPS = 8;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    /**
     * Observers are only kept in this list here.
     */
    private List<DataSetObserver> datasetObservers = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context) {
        this(context, NO_RESOURCE, NO_RESOURCE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    /**
     * The text shown at index.
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes give null. WheelView then asks getEmptyItem for that slot, so the
        // wheel still gets a row there.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A convert view must come from the same adapter setup, because getTextView searches or
        // casts it by this adapter's resource ids.
        View view = convertView != null ? convertView : createView(parent);
        CharSequence text = getItemText(index);
        getTextView(view).setText(text == null ? "" : text);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : createView(parent);
        getTextView(view).setText("");
        return view;
    }

    private View createView(ViewGroup parent) {
        if (itemResourceId != NO_RESOURCE) {
            return inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP);
        textView.setTextColor(DEFAULT_TEXT_COLOR);
        // Padding is given in dp and turned into pixels. At density 2.0, 8 dp becomes 16 px above
        // and below the text.
        int padding = (int) (DEFAULT_PADDING_DIPS * context.getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        // One line keeps code-made rows the same height. WheelView takes the first row's height
        // for every row.
        textView.setLines(1);
        return textView;
    }

    private TextView getTextView(View view) {
        if (itemTextResourceId != NO_RESOURCE) {
            // The text view is looked up by id inside the inflated row. If the layout lacks that
            // id, this returns null and setText throws.
            return (TextView) view.findViewById(itemTextResourceId);
        }
        // Without a text id the row itself must be a TextView, which is what createView makes when
        // no layout is set.
        return (TextView) view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        datasetObservers.remove(observer);
    }
}
