/*
 * Declares the contract for tracking which swipe items are open, by position or by SwipeLayout
 * instance, and for opening and closing them one at a time or all together under a Single or
 * Multiple Mode.
 */
package com.zalreren.localevents.layout.swipe;

import java.util.List;

public interface SwipeItemManagerInterface {

    public void openItem(int position);
    public void closeItem(int position);

    public void closeAllExcept(SwipeLayout layout);
    public void closeAllItems();

    public void removeShownLayouts(SwipeLayout layout);
    public boolean isOpen(int position);

    public Attributes.Mode getMode();
    public void setMode(Attributes.Mode mode);

    public List<Integer> getOpenItems();
    public List<SwipeLayout> getOpenLayouts();
}
