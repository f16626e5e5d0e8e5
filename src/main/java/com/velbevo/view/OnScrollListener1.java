/*
 * Declares three no-argument callbacks, onLeft, onRight and onScroll, for implementers.
 */
package com.velbevo.view;

/**
 * 滚动监听接口
 */
public interface OnScrollListener1 {

	public void onLeft();
	
	public void onRight();

	public void onScroll();

}
