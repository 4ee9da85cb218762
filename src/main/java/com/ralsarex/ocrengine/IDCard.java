/*
 * Holds the text fields read from both sides of an ID card as plain strings, filled through
 * setters and read back through getters.
 */
package com.ralsarex.ocrengine;

/**
 * 身份证信息：正面（姓名、性别、出生、民族、住址、号码）和背面（签发机关、有效期起止）
 */
public class IDCard {
	private String name;
	private String sex;
	private String birthday;
	private String nation;
	private String address;
	private String num;
	private String issuing;
	private String starttime;
	private String endtime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * nation can be set but has no getter, so it is read only through getFrontinfo.
	 */
	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getIssuing() {
		return issuing;
	}

	public void setIssuing(String issuing) {
		this.issuing = issuing;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	/**
	 * 正面信息，一行，用于日志
	 */
	public String getFrontinfo() {
		// Joins the six front fields with commas in the order IDCardImage.getFrontInfo produces
		// them. A field that was never set appears as the text null.
		return name + "," + sex + "," + birthday + "," + nation + "," + address + "," + num;
	}
}
