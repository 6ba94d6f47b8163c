// Stand-in for the OverScrollLayout library's OnOverScrollListener: which edge was over-scrolled.
package com.wcy.overscroll;

public interface OnOverScrollListener {

	void onTopOverScroll();

	void onBottomOverScroll();

	void onLeftOverScroll();

	void onRightOverScroll();
}
