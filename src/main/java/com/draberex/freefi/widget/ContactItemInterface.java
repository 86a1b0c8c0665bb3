/*
 * Contact entry contract: an index string used as sort key, display text, two IDs.
 */
package com.draberex.freefi.widget;

public interface ContactItemInterface {
	String getItemForIndex();
	String getDisplayInfo();
	String getGID();
	String getID();
}
