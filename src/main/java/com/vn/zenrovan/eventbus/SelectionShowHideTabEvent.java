/*
 * Event that carries a single flag saying whether the tab should be shown.
 */
package com.vn.zenrovan.eventbus;

public class SelectionShowHideTabEvent {
    private boolean isShowTab;

    public SelectionShowHideTabEvent(boolean isShowTab){
        this.isShowTab = isShowTab;
    }

    public boolean isShowTab() {
        return isShowTab;
    }

}
