/*
 * Holds one SMS service entry for a bank: a summary, a title and the phone number.
 */
package com.lorsalia.module.mybankcard;

public class BankAssistantSMSInfoTransfer {
	public String summary="";
	public String title="";
	public String phone = "";
}
