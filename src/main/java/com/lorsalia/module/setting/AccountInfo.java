package com.lorsalia.module.setting;

import com.lorsalia.model.BaseType;

import java.io.Serializable;

/**
 * 账号信息类
 */
public class AccountInfo implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final String MALE = "1";
	public static final String FEMALE = "2";
	
	private String m_userId = "";
	private String m_userName = "";
	private String m_nickName = "";
	private String m_avatar = "";
	private String m_sex = "";
	private String m_location1Code = "";
	private String m_location2Code = "";
	private String m_cardsCount = "0";
	
	public static String getSexCode(String sex) {
		return sex.equals("男") ? MALE : (sex.equals("女") ? FEMALE : "0");
	}
	
	public void setCardCount(int cardCount) {
		cardCount = cardCount < 0 ? 0 : cardCount;
		m_cardsCount = "" + cardCount;
	}
	
	public void setCardsCount(String cardsCount) {
		m_cardsCount = (cardsCount.equals("null") || cardsCount.isEmpty()) ? "0" : cardsCount;
	}
	
	public String getCardCount() {
		return m_cardsCount;
	}
	
	/**
	 * @return the avatar
	 */
	public String getAvatar() {
		return m_avatar;
	}
	/**
	 * @param avatarUrl the avatar to set
	 */
	public void setAvatar(String avatarUrl) {
		// an address with a query string gets the suffix as one more parameter
		m_avatar = avatarUrl + (avatarUrl != null && avatarUrl.contains("?") ? "&" : "?") + "rad=" + (Math.random() * 10000);
	}
	/**
	 * @return the sex
	 */
	public String getSex() {
		return m_sex;
	}
	
	public String getSexString() {
		if (m_sex.equals(MALE)) {
			return "男";
		} else if (m_sex.equals(FEMALE)) {
			return "女";
		}
		
		return "";
	}
	
	/**
	 * @param sex the sex to set
	 */
	public void setSex(String sex) {
		this.m_sex = sex;
	}
	
	/**
	 * @return the userId
	 */
	public String getUserId() {
		return m_userId;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.m_userId = userId;
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return m_userName;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.m_userName = userName;
	}
	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return m_nickName;
	}
	/**
	 * @param nickName the nickName to set
	 */
	public void setNickName(String nickName) {
		this.m_nickName = nickName;
	}
	/**
	 * @return the location1Code
	 */
	public String getLocation1Code() {
		return m_location1Code;
	}
	/**
	 * @param location1Code the location1Code to set
	 */
	public void setLocation1Code(String location1Code) {
		this.m_location1Code = location1Code;
	}
	/**
	 * @return the location2Code
	 */
	public String getLocation2Code() {
		return m_location2Code;
	}
	/**
	 * @param location2Code the location2Code to set
	 */
	public void setLocation2Code(String location2Code) {
		this.m_location2Code = location2Code;
	}
}
