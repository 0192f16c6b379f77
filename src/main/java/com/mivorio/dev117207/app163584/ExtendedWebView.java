package com.mivorio.dev117207.app163584;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** WebView that can tell whether its content can still be scrolled horizontally in a given direction. */
public class ExtendedWebView extends WebView {

	public ExtendedWebView(Context context) {
		super(context);
	}

	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Negative direction checks scrolling to the left, otherwise to the right. */
	public final boolean canScrollHorizontal(int direction) {
    	int offset = computeHorizontalScrollOffset();
    	// Scroll range is content width minus visible width; 0 means the page fits and cannot
    	// scroll either way.
    	int scrollRange = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
    	if (scrollRange == 0)
    		return false;
    	if (direction < 0)
    		return (offset > 0);
    	else
    		return (offset < (scrollRange-1));
	}
	
}
