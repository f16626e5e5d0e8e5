/*
 * Receives dialog events; DialogView3 calls only onLeftBtnClick and onRightBtnClick of these five
 * methods.
 */
package com.velbevo.view;

public interface PickDialogListener {

    public void onLeftBtnClick();

    public void onRightBtnClick();

    public void onListItemClick(int position, String text);

    public void onListItemLongClick(int position, String text);

    public void onCancel();
}
