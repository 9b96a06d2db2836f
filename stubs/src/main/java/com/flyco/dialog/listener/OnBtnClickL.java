// Stand-in for FlycoDialog's button listener: called when a NormalDialog button is clicked.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
