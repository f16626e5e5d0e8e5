/*
 * Shows handwritten characters as text: each entry of pathInfo.zi becomes exactly one character,
 * an image span for a drawn glyph, a space for an empty array and a newline for PathInfo.HUANHANG,
 * so the list and the text stay one-to-one. bind routes the pad's finished characters and the
 * space, newline and delete buttons through addZi and deleteZi.
 */
package com.velbevo.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.velbevo.entity.PathInfo;

/**
 * 显示手写的字：每个字是一个图片 span，空格和换行照常显示。不接受键盘输入。
 */
public class FingerEditText extends EditText {
	private PathInfo pathInfo = new PathInfo();

	public FingerEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With no key listener, typing is blocked and the text changes only through these methods.
		setKeyListener(null);
	}

	public PathInfo getPathInfo() {
		return pathInfo;
	}

	public void setPathInfo(PathInfo pathInfo) {
		this.pathInfo = pathInfo;
		// Clearing before the replay keeps the text aligned with the new list.
		setText("");
		for (float[][] zi : pathInfo.zi) {
			show(zi);
		}
	}

	public void addZi(float[][] zi) {
		pathInfo.zi.add(zi);
		show(zi);
	}

	/** 删掉最后一个字 */
	public void deleteZi() {
		int n = pathInfo.zi.size();
		if (n > 0) {
			pathInfo.zi.remove(n - 1);
			// Removing one trailing character is enough because every entry added exactly one.
			getText().delete(getText().length() - 1, getText().length());
		}
	}

	private void show(float[][] zi) {
		// Compared by identity, so only the shared HUANHANG instance means a newline.
		if (zi == PathInfo.HUANHANG) {
			append("\n");
		} else if (zi.length == 0) {
			append(" ");
		} else {
			SpannableString ss = new SpannableString("1");
			// The glyph image is a square twice the line height.
			ss.setSpan(new ImageSpan(getContext(), FingerView2.renderZi(zi, getLineHeight() * 2, Color.BLACK)), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			append(ss);
		}
	}

	/** 手写板写好的字、空格、换行、删除键都写进这里 */
	public void bind(FingerView2 pad, View kongge, View huanhang, View schu) {
		pad.setOnZiListener(new FingerView2.OnZiListener() {
			@Override
			public void onZi(float[][] zi) {
				addZi(zi);
			}
		});
		kongge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addZi(PathInfo.KONGGE);
			}
		});
		huanhang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addZi(PathInfo.HUANHANG);
			}
		});
		schu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteZi();
			}
		});
	}
}
