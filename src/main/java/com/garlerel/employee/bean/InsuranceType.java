/*
 * Serializable insurance option with an id, an ordering number, an insurance amount and an ensured
 * amount, plus creation and modification date strings. All fields are private behind plain getters
 * and setters and start at 0 or null. With no serialVersionUID declared, the JVM derives one from
 * the class shape, so changing the fields changes it.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

public class InsuranceType implements Serializable {

	private int id;

	private int sequenze;

	/**
	 * Amounts are floats, so decimals such as 0.1 are not held exactly.
	 */
	private float insuranceAmount;

	private float ensureAmount;

	private String createDate;

	private String modifyDate;

	public InsuranceType() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSequenze() {
		return sequenze;
	}

	public void setSequenze(int sequenze) {
		this.sequenze = sequenze;
	}

	public float getInsuranceAmount() {
		return insuranceAmount;
	}

	public void setInsuranceAmount(float insuranceAmount) {
		this.insuranceAmount = insuranceAmount;
	}

	public float getEnsureAmount() {
		return ensureAmount;
	}

	public void setEnsureAmount(float ensureAmount) {
		this.ensureAmount = ensureAmount;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

}
