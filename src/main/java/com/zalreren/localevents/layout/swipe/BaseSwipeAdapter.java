package com.zalreren.localevents.layout.swipe;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zalreren.localevents.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ArrayAdapter base of the app's lists whose rows may be SwipeLayouts (id "swipe" in the row). It
 * keeps which positions are open across row recycling; in Single mode opening a row closes the
 * others. getView of a swipe list calls bindSwipe for each row.
 */
public abstract class BaseSwipeAdapter<T> extends ArrayAdapter<T> implements SwipeItemManagerInterface, SwipeAdapterInterface {

	private Attributes.Mode mode = Attributes.Mode.Single;
	private final Set<Integer> openPositions = new HashSet<Integer>();
	private final Set<SwipeLayout> shownLayouts = new HashSet<SwipeLayout>();

	public BaseSwipeAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}

	/**
	 * Ties the row's SwipeLayout to this position and shows it open or closed as last left.
	 */
	protected void bindSwipe(SwipeLayout layout, final int position) {
		shownLayouts.add(layout);
		// A recycled row still has the listener of its former position.
		layout.setSwipeListener(null);
		if (openPositions.contains(position))
			layout.open(false);
		else
			layout.close(false);
		layout.setSwipeListener(new SwipeLayout.SwipeListener() {
			@Override
			public void onOpen(SwipeLayout opened) {
				if (mode == Attributes.Mode.Single) {
					openPositions.clear();
					closeAllExcept(opened);
				}
				openPositions.add(position);
			}

			@Override
			public void onClose(SwipeLayout closed) {
				openPositions.remove(position);
			}
		});
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public void notifyDatasetChanged() {
		notifyDataSetChanged();
	}

	@Override
	public void openItem(int position) {
		if (mode == Attributes.Mode.Single)
			openPositions.clear();
		openPositions.add(position);
		notifyDataSetChanged();
	}

	@Override
	public void closeItem(int position) {
		openPositions.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public void closeAllExcept(SwipeLayout layout) {
		for (SwipeLayout shown : new ArrayList<SwipeLayout>(shownLayouts))
			if (shown != layout)
				shown.close();
	}

	@Override
	public void closeAllItems() {
		openPositions.clear();
		for (SwipeLayout shown : new ArrayList<SwipeLayout>(shownLayouts))
			shown.close();
	}

	@Override
	public void removeShownLayouts(SwipeLayout layout) {
		shownLayouts.remove(layout);
	}

	@Override
	public boolean isOpen(int position) {
		return openPositions.contains(position);
	}

	@Override
	public Attributes.Mode getMode() {
		return mode;
	}

	/** Changing the mode closes every open row. */
	@Override
	public void setMode(Attributes.Mode mode) {
		this.mode = mode;
		closeAllItems();
	}

	@Override
	public List<Integer> getOpenItems() {
		return new ArrayList<Integer>(openPositions);
	}

	@Override
	public List<SwipeLayout> getOpenLayouts() {
		List<SwipeLayout> open = new ArrayList<SwipeLayout>();
		for (SwipeLayout shown : shownLayouts)
			if (shown.isOpen())
				open.add(shown);
		return open;
	}
}
