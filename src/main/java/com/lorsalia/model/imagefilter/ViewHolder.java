/*
 * Caches a filter item's icon, title and edge views; FilterAdapter stores it in each row's tag.
 */
package com.lorsalia.model.imagefilter;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public ImageView mIcon;
	public TextView mTitle;
	public ImageView mEdge;
}
