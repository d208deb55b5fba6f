/*
 * A vertical LinearLayoutManager that remembers a selected item position together with the first
 * visible position at the moment it was set, so the list can later be scrolled back to the same
 * place. setSelectPosition records both values. initSelectPosition picks a default when nothing is
 * selected. scrollToSelectPosition restores the view from the stored pair.
 */
package com.brasavo.lifelog.history;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.logging.AppLogger;

public final class doLayoutMgr extends LinearLayoutManager {

    public doLayoutMgr(Context _context){
        // false keeps the items in normal, non-reversed order.
        super(_context, LinearLayoutManager.VERTICAL, false);                                     // 縦方向
    }

    //-----------------------------------//
    public int firstVisiblePos;
    /**
     * -1 means nothing is selected; scrollToSelectPosition does nothing in that state.
     */
    public int selectPosition = -1;
    //-----------------------------------//

    //-----------------------------------//
    public void scrollToSelectPosition(){
        AppLogger.INSTANCE.info("mSelectPosition=" + selectPosition);
        if (selectPosition != -1) {
            int offset = 0;
            // For example, selecting 7 while item 5 is first visible gives an offset of 2, and
            // scrollToPositionWithOffset(5, 2) puts item 5 two pixels below the top edge.
            offset = (selectPosition - firstVisiblePos); //先頭アイテムと選択中の番号の差分
            // 記憶した先頭アイテムへオフセット付きでスクロールする
            scrollToPositionWithOffset(firstVisiblePos, offset);
        }
    }
    //-----------------------------------//
    public void initSelectPosition(){
        AppLogger.INSTANCE.info("pos=" + selectPosition);
        if (selectPosition == -1){                            // 未選択
            // This local shadows the field, so the field firstVisiblePos is left unchanged here.
            // If no item is visible, findFirstVisibleItemPosition returns -1, giving a selection
            // of 0.
            int firstVisiblePos = findFirstVisibleItemPosition();                      //先頭のアイテムの番号
            selectPosition = firstVisiblePos + 1;                      //選択中の番号の初期値を設定
        }
    }
    //-----------------------------------//
    public void setSelectPosition(int _selectPos){

        AppLogger.INSTANCE.info("pos=" + _selectPos);
        selectPosition = _selectPos;                            // 選択番号を記憶
        firstVisiblePos = findFirstVisibleItemPosition();
    }

}
