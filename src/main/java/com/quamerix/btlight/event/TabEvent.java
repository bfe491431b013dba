package com.quamerix.btlight.event;

/**
 * Asks TabActivity to show the tab at this index (0 light, 1 music, 2 timer, 3 about) when it
 * resumes.
 */
public class TabEvent {

    private int tabIndex;

    /**
     * Any int is kept as given; nothing is range checked here.
     */
    public TabEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
