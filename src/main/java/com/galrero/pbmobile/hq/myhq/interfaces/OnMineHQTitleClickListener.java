/*
 * Callback through which My quotes passes a tapped tab index to its child board.
 */
package com.galrero.pbmobile.hq.myhq.interfaces;

/**
 * A child board of My quotes (PbWoDeHangQingFragment) is told which of its markets the tapped
 * tab stands for.
 */
public interface OnMineHQTitleClickListener {
    void onMineHQTitleItemClick(int index);
}
