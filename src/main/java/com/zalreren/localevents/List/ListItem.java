package com.zalreren.localevents.List;

/**
 * One row of a list picker: the shown name, the code it stands for and an optional icon.
 */
public class ListItem {
	private String Name = "";
	private String Value = "";
	public int resourceId = 0;
	private boolean selected = false;

	public String getName() { return Name; }
	public void setName(String name) { Name = name; }
	public String getValue() { return Value; }
	public void setValue(String value) { Value = value; }
	public int getResourceId() { return resourceId; }
	public void setResourceId(int resourceId) { this.resourceId = resourceId; }
	public void setSelected(boolean selected) { this.selected = selected; }
}
