/*
 * Holds four float values in a plain mutable bean; each setter stores its argument as given, with
 * no check that relates one field to another, and all four read 0.0 until set.
 */
package com.velbevo.entity;

public class Fanwei {
	private float xxiao;
	private float xda;
	private float yxiao;
	private float yda;
	public float getXxiao() {
		return xxiao;
	}
	public void setXxiao(float xxiao) {
		this.xxiao = xxiao;
	}
	public float getXda() {
		return xda;
	}
	public void setXda(float xda) {
		this.xda = xda;
	}
	public float getYxiao() {
		return yxiao;
	}
	public void setYxiao(float yxiao) {
		this.yxiao = yxiao;
	}
	public float getYda() {
		return yda;
	}
	public void setYda(float yda) {
		this.yda = yda;
	}
}
