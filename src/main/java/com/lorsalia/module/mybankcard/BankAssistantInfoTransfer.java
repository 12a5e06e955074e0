/*
 * Groups a bank's id and name with its lists of SMS and phone service entries, all held as public
 * fields.
 */
package com.lorsalia.module.mybankcard;

import java.util.List;

public class BankAssistantInfoTransfer {
	public String id ="";
	public String bankName = "";
	
	public List<BankAssistantSMSInfoTransfer> SMSes;
	public List<BankAssistantTelInfoTransfer> tels;
}
