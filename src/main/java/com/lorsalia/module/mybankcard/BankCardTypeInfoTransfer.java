/*
 * Serializable record of one card type, holding its details, first six card digits and the
 * isSelected and isClicked flags the list adapter reads.
 */
package com.lorsalia.module.mybankcard;

import java.io.Serializable;

/**
 * 卡种信息类
 * */

public class BankCardTypeInfoTransfer implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String id = "";
	public String cardName = "全部卡种";//默认
	public boolean isClicked; //判断是否输入
	public String cardDistinguishNum = "";//卡前6位数
	public String cardLevel = "";
	public String cardBrand = "";
	public String cardProduct ="";
	public boolean isSelected;
	public String flag="0";
}
