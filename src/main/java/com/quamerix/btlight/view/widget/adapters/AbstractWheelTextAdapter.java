package com.quamerix.btlight.view.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract wheel adapter that shows its items as text in an inflated item layout.
 * The current item is drawn with the max text size, all the others with the min text size.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    private final LayoutInflater inflater;
    private final int itemResource;
    private int itemTextResource;
    private int currentIndex;
    private final int maxsize;
    private final int minsize;
    /**
     * Each TextView is listed once, by identity. The list only grows and keeps every view for the
     * adapter's life.
     */
    private final ArrayList<View> textViews = new ArrayList<>();
    private final List<DataSetObserver> observers = new ArrayList<>();

    /**
     * Constructor
     * @param context the current context
     * @param itemResource the item layout resource id
     * @param itemTextResource the id of the TextView inside the item layout, 0 if the item
     *                         layout itself is the TextView
     * @param currentItem the index of the item shown with the max text size
     * @param maxsize the text size of the current item, in sp
     * @param minsize the text size of the other items, in sp
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentItem, int maxsize, int minsize) {
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentIndex = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    /**
     * Sets the id of the TextView inside the item layout, 0 if the item layout is the TextView
     */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /**
     * Sets the index of the item shown with the max text size
     */
    public void setCurrentIndex(int currentIndex) {
        // Only views filled after this call get the new sizes; views already shown keep theirs.
        this.currentIndex = currentIndex;
    }

    /**
     * @return every TextView this adapter has filled in, each one once
     */
    public ArrayList<View> getTestViews() {
        return textViews;
    }

    /**
     * Returns the text of the item with the given index
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An index outside 0 to getItemsCount() - 1 gives null.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            // A recycled view is reused as it is; a new one is inflated only when none is given.
            convertView = inflater.inflate(itemResource, parent, false);
        }
        TextView textView = getTextView(convertView);
        CharSequence text = getItemText(index);
        // Null text shows as an empty item.
        textView.setText(text == null ? "" : text);
        // The one-argument setTextSize is in sp. The size is set on every fill, since a recycled
        // view may carry the other size.
        textView.setTextSize(index == currentIndex ? maxsize : minsize);
        // contains scans the whole list on every fill, which keeps each view listed once.
        if (!textViews.contains(textView)) {
            textViews.add(textView);
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(itemResource, parent, false);
        }
        // The empty item's text size is left alone, so a recycled view keeps whatever size it had.
        getTextView(convertView).setText("");
        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    private TextView getTextView(View view) {
        // An id of 0 means the item layout itself is the TextView.
        View textView = itemTextResource == 0 ? view : view.findViewById(itemTextResource);
        // instanceof is also false for null, so an id missing from the layout throws here too.
        if (!(textView instanceof TextView)) {
            throw new IllegalStateException(
                    "AbstractWheelTextAdapter requires the item text resource to be a TextView");
        }
        return (TextView) textView;
    }
}
