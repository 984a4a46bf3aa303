// Stand-in for GestureImageView, com.polites.android.GestureImageView (not served by any registry here): an
// ImageView for layouts; the store map dialog only sets its image.
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
