/*
 * Declares what a swipe adapter must supply: a swipe layout resource id for each position, and a
 * notification that its data changed.
 */
package com.zalreren.localevents.layout.swipe;

public interface SwipeAdapterInterface {

    public int getSwipeLayoutResourceId(int position);

    public void notifyDatasetChanged();
}
