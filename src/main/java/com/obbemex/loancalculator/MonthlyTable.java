/*
 * Passes a balance, interest and principal string unchanged to TableManager, adding nothing.
 */
package com.obbemex.loancalculator;

public class MonthlyTable extends TableManager {

	public MonthlyTable() {
		// leave blank
	}
	
	public MonthlyTable(String balance, String interest, String principal) {
		super(balance, interest, principal);
	}
}
