/*
 * A checked exception for contact item errors, with or without a message.
 */
package com.draberex.freefi.widget;

public class ContactItemException extends Exception{
	public ContactItemException()
	{ } 

	public ContactItemException(String message)
	{
		super(message);
	} 
}
