/*
 * Event that carries a single flag saying whether the bottom tab is shown.
 */
package com.vn.zenrovan.eventbus;

public class ShowHideTabBottom {
    private boolean isShowTab;

    public ShowHideTabBottom(boolean isShowTab){
        this.isShowTab = isShowTab;
    }

    public boolean isShowTab() {
        return isShowTab;
    }

}
