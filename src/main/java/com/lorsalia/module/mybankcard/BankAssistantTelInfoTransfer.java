/*
 * Holds one phone service entry for a bank: a title and the number to call.
 */
package com.lorsalia.module.mybankcard;

public class BankAssistantTelInfoTransfer {
	public String title = "";
	public String phone = "";
}
