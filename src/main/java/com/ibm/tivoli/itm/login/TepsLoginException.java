/*
 * Checked exception that carries a process return code for TepsLogin's main, plus an optional
 * explanation and operator response. The resource-bundle constructors format the message from a
 * key, filling MessageFormat placeholders when args is non-null, and look up key + "_EXP" and key
 * + "_OPR" for the extra texts. The other constructors take a plain message and leave both texts
 * null.
 */
package com.ibm.tivoli.itm.login;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class TepsLoginException extends Exception {

	private int m_returnCode = TepsLogin.RC_SUCCESS;
	private String m_explanation = null;
	private String m_operatorResponse = null;

	protected TepsLoginException(ResourceBundle rb, String key, Object[] args, int returnCode) {
		// A missing key makes rb.getString throw MissingResourceException here, so the exception
		// itself cannot be built.
		super(args != null ? MessageFormat.format(rb.getString(key), args) : rb.getString(key));
		setExpAndOpr(rb, key);
		this.m_returnCode = returnCode;
	}

	protected TepsLoginException(ResourceBundle rb, String key, Object[] args, int returnCode, Throwable cause) {
		super(args != null ? MessageFormat.format(rb.getString(key), args) : rb.getString(key), cause);
		setExpAndOpr(rb, key);
		this.m_returnCode = returnCode;
	}

	protected TepsLoginException(String message, int returnCode) {
		super(message);
		this.m_returnCode = returnCode;
	}

	protected TepsLoginException(String message, Throwable cause, int returnCode) {
		super(message, cause);
		this.m_returnCode = returnCode;
	}

	protected TepsLoginException(Throwable cause, int returnCode) {
		super(cause);
		this.m_returnCode = returnCode;
	}

	protected int getReturnCode() {
		return m_returnCode;
	}

	protected String getExplanation() {
		return m_explanation;
	}

	protected String getOperatorResponse() {
		return m_operatorResponse;
	}

	protected void setExplanation(String explanation) {
		this.m_explanation = explanation;
	}

	protected void setOperatorResponse(String operatorResponse) {
		this.m_operatorResponse = operatorResponse;
	}

	/**
	 * Either text stays null when its key is absent, and main then skips printing it.
	 */
	private void setExpAndOpr(ResourceBundle rb, String key) {
		try {
			setExplanation(rb.getString(key + "_EXP"));
		} catch (MissingResourceException mrex) {
		}
		try {
			setOperatorResponse(rb.getString(key + "_OPR"));
		} catch (MissingResourceException mrex) {
		}
	}
}
