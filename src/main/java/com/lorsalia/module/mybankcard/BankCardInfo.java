/*
 * Holds one card of the user as a pair of bank and card-type objects. It can be built from a
 * database row, from a server JSON item, or from two existing objects. It turns back into database
 * values and into a JSON fragment that BankCardSyncManager joins into the upload array.
 */
package com.lorsalia.module.mybankcard;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 已绑定过的银行卡信息类
 * 
 */
public class BankCardInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public BankInfoTransfer bankInfo;
	public BankCardTypeInfoTransfer cardInfo;

	public BankCardInfo() {

	}

	public BankCardInfo(BankInfoTransfer _bankInfo,
			BankCardTypeInfoTransfer _cardInfo) {
		bankInfo = _bankInfo;
		cardInfo = _cardInfo;
	}

	/**
	 * The cursor must be positioned on a row that has all seven columns; getColumnIndex gives -1
	 * for a missing column, and getString then fails.
	 */
	public BankCardInfo(Cursor cs) {
		bankInfo = new BankInfoTransfer();
		cardInfo = new BankCardTypeInfoTransfer();

		cardInfo.cardName = cs.getString(cs.getColumnIndex("cardtype"));
		cardInfo.cardDistinguishNum = cs.getString(cs.getColumnIndex("cardnumber"));
	    cardInfo.id = cs.getString(cs.getColumnIndex("cardid"));
		bankInfo.bankName = cs.getString(cs.getColumnIndex("bankname"));
		bankInfo.bankEnname = cs.getString(cs.getColumnIndex("bankename"));
		bankInfo.id = cs.getString(cs.getColumnIndex("bankid"));
		bankInfo.bankLogo = cs.getString(cs.getColumnIndex("banklogouri"));
		// A null card type is turned into an empty string, so code that reads cardName as text
		// sees a string rather than null.
		if (cardInfo.cardName == null)
			cardInfo.cardName = "";
	}

	public BankCardInfo(JSONObject json) {

		try {
			bankInfo = new BankInfoTransfer();
			cardInfo = new BankCardTypeInfoTransfer();
			// An item with an empty id stands for a followed bank with no card: the card fields
			// are skipped and only focusBank is set to "Y".
			if (!json.getString("id").equals("")) {
				
				cardInfo.cardName = json.getString("cardName");
				cardInfo.cardDistinguishNum = json
						.getString("cardFrontSixNum");
				cardInfo.id = json.getString("id");
				cardInfo.cardLevel = json.getString("cardLevel");
				cardInfo.cardBrand = json.getString("cardBrand");
				cardInfo.cardProduct = json.getString("cardProduct");
			} else {
				bankInfo.focusBank = "Y";
			}

			bankInfo.bankName = json.getString("bankName");
			bankInfo.id = json.getString("bankId");
			bankInfo.bankLogo = json.getString("bankLogo");

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("bankid", bankInfo.id);
		cv.put("bankename", bankInfo.bankEnname);
		cv.put("bankname", bankInfo.bankName);
		cv.put("banklogouri", bankInfo.bankLogo);
		// Only a number of exactly six characters is stored. For example, "622588" is kept, while
		// "-1" or "" is saved as an empty string.
		cv.put(
				"cardnumber",
				cardInfo.cardDistinguishNum.length() == 6 ? cardInfo.cardDistinguishNum
						: "");
		cv.put("cardtype", cardInfo.cardName);
		cv.put("cardid", cardInfo.id);
		return cv;
	}

	/**
	 * Builds one JSON object by joining strings. A distinguishing number of "-1" is sent as "",
	 * and focusBank tells the server whether the entry is a card-less followed bank.
	 */
	public String getJsonfix() {
		return "{"
				+ "\"bankId\":\""
				+ this.bankInfo.id
				+ "\",\"focusBank\":\""
				+ this.bankInfo.focusBank
				+ "\",\"bankcardId\":\""
				+ this.cardInfo.id
				+ "\",\"cardFrontSixNum\":\""
				+ ("-1".equals(this.cardInfo.cardDistinguishNum) ? ""
						: this.cardInfo.cardDistinguishNum) + "\"}";
	}
}
