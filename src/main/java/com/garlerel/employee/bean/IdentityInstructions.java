/*
 * Holds two instruction strings, one for the name and one for the ID card, behind plain getters
 * and setters; both stay null until set.
 */
package com.garlerel.employee.bean;

public class IdentityInstructions {
	
	private String identityNameInstructions;
	private String identityIdcardInstructions;

	public String getIdentityNameInstructions() {
		return identityNameInstructions;
	}

	public void setIdentityNameInstructions(String identityNameInstructions) {
		this.identityNameInstructions = identityNameInstructions;
	}

	public String getIdentityIdcardInstructions() {
		return identityIdcardInstructions;
	}

	public void setIdentityIdcardInstructions(String identityIdcardInstructions) {
		this.identityIdcardInstructions = identityIdcardInstructions;
	}
}
