/*
 * Orders contact items by their index string, with null indexes sorted first; two null indexes
 * compare equal, so "b" vs null gives 1 and null vs null gives 0.
 */
package com.draberex.freefi.widget;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface> {
	@Override
	public int compare(ContactItemInterface object1, ContactItemInterface object2) {
		if(object1.getItemForIndex() == null || object2.getItemForIndex() == null) return object1.getItemForIndex() == null ? (object2.getItemForIndex() == null ? 0 : -1) : 1;
		return object1.getItemForIndex().compareTo(object2.getItemForIndex());
	}

}
