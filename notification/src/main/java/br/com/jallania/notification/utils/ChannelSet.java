/*
 * String set that upper-cases each element on add, so "sms" and "SMS" become one entry.
 */
package br.com.jallania.notification.utils;

import java.util.HashSet;

public class ChannelSet extends HashSet<String> {
	private static final long serialVersionUID = 1L;

	@Override
	  public boolean add(String e) {
	      return super.add(e.toUpperCase());
	  }
}
