/*
 * Serializable record of one bank, with its names, logo, selection flag and a follow marker that
 * starts as "N".
 */
package com.lorsalia.module.mybankcard;

import java.io.Serializable;

/**
 * 卡中银行数据传输类
 * */
public class BankInfoTransfer implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String id="";
	public String bankName="";
	public String bankEnname="";
	public String bankLogo="";
	public String flag="0";
	public boolean isSelected;
	public String focusBank = "N";//默认没关注
}
