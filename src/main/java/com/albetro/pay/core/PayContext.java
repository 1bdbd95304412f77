package com.albetro.pay.core;

/**
 * One payment as the limit rules see it; a rule that blocks it sets the messages and result code.
 */
public class PayContext
{
	/**
	 * Rules keep their state per limit key, so payments under another key are counted apart.
	 */
	private String limitKey;
	private double amount;
	private String errorMessage;
	private String displayMessage;
	/**
	 * Stays 0 unless a blocking rule sets it; a frequency block gives 10401.
	 */
	private int resultCode;

	public PayContext(String limitKey, double amount)
	{
		this.limitKey = limitKey;
		this.amount = amount;
	}

	public String getLimitKey()
	{
		return limitKey;
	}

	public double getAmount()
	{
		return amount;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public String getDisplayMessage()
	{
		return displayMessage;
	}

	public void setDisplayMessage(String displayMessage)
	{
		this.displayMessage = displayMessage;
	}

	public int getResultCode()
	{
		return resultCode;
	}

	public void setResultCode(int resultCode)
	{
		this.resultCode = resultCode;
	}
}
