/*
 * Names one card to drop from the user's list by its bank id and card id; myCardUpdate builds
 * these and getJsonByCardId matches and consumes them.
 */
package com.lorsalia.module.mybankcard;

public class BankCardDeletedInfo {
	public String bankId;
	public String cardId;
}
