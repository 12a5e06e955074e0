package com.lorsalia.view.selectWheel;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Shows, for each code in the list, its display text from the map. The list alone sets the count
 * and order.
 */
public class SelectedWheelAdapter extends AbstractWheelTextAdapter {

    private List<String> mList;
    private Map<String,String> mMap;

    /**
     * Constructor
     *
     * @param context the current context
     */
    public SelectedWheelAdapter(Context context) {
        super(context);
    }

    /**
     * Constructor
     *
     * @param context           the current context
     * @param itemResource      the resource ID for a layout file containing a TextView to use when
     *                          instantiating views
     * @param itemTextResource  the resource ID for a text view in the itemResource
     */
    public SelectedWheelAdapter(Context context, int itemResource, int itemTextResource) {
        super(context, itemResource, itemTextResource);
    }

    public void setList(List<String> list) {
        mList = list;
    }

    public void setMap(Map<String, String> map) {
        mMap = map;
    }

    @Override
    public CharSequence getItemText(int index) {
        // A missing list or out-of-range index gives an empty string. A code absent from the map
        // gives null, as Map.get returns.
        String itemText = "";
        if (mList!=null && index >=0 && index<mList.size()) {
            String code = mList.get(index);
            if (mMap != null) {
                itemText = mMap.get(code);
            }
        }
        return itemText;
    }

    @Override
    public int getItemsCount() {
        return mList != null ? mList.size() : 0;
    }

}
