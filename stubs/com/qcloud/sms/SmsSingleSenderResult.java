/*
 * Stand-in for the QCloud SMS gateway's result: result 0 means sent.
 */
package com.qcloud.sms;

public class SmsSingleSenderResult {
	public int result;
}
