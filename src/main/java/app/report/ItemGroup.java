/*
 * Holds a list of items and a bounding box set from outside; the box fields stay 0 until set, and
 * setItems swaps in the caller's list, which addItem then appends to.
 */
package app.report;

import java.util.ArrayList;

/**
 * A group of items that the HTML writers write as one table, with its bounding box.
 */
public class ItemGroup
{
	private ArrayList items = new ArrayList();
	private int x;
	private int y;
	private int width;
	private int height;

	public ItemGroup(){}

	/**
	 * Returns the live list, so changes made by the caller show in the group.
	 */
	public final ArrayList getItems(){return this.items;}
	public final void setItems(ArrayList items){this.items = items;}
	public final void addItem(ReportItem item){this.items.add(item);}
	public final int getX(){return this.x;}
	public final void setX(int x){this.x = x;}
	public final int getY(){return this.y;}
	public final void setY(int y){this.y = y;}
	public final int getWidth(){return this.width;}
	public final void setWidth(int width){this.width = width;}
	public final int getHeight(){return this.height;}
	public final void setHeight(int height){this.height = height;}
}
