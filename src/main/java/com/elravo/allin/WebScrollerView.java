/*
 * WebView that passes every scroll position, whether from scrollTo or from user scrolling, to
 * SetScrollIndicators. That method fades the sibling tutorial next button in near the bottom of
 * the page and out elsewhere.
 */
package com.elravo.allin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class WebScrollerView extends WebView {

	public WebScrollerView(Context context) {
		super(context);
	}

	public WebScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void scrollTo(int x, int y)
	{
		super.scrollTo(x, y);
		SetScrollIndicators(x, y);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		SetScrollIndicators(l, t);
	}
	
	protected void SetScrollIndicators(int x, int y) {
		// fade the next button in once the content is scrolled to (near) the end
		boolean atEnd = true;
		// The content height is scaled to pixels before the visible bottom is subtracted. For
		// example, 2000 at scale 1.5 is 3000; with a height of 800 and scrollY 2195 the gap is 5,
		// which is within 10, so the end counts as reached.
		if ((int)(getContentHeight()*getScale()) - (getHeight()+getScrollY()) > 10) atEnd = false;
		View btnNext = ((View)getParent()).findViewById(R.id.btnTutorialNext);
		if (atEnd) {
			// Only starts a fade from a fully hidden or fully shown state, so repeated scroll
			// events do not restart a fade already running.
			if (btnNext.getAlpha() == 0f) btnNext.animate().alpha(1.0f).setDuration(300);
		} else
		{
			if (btnNext.getAlpha() == 1f) btnNext.animate().alpha(0f).setDuration(300);
		}
	}

}
