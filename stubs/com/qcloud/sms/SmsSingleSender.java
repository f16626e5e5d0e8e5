/*
 * Stand-in for the QCloud SMS gateway's com.qcloud.sms.SmsSingleSender: no message leaves the
 * machine. Each message is kept in the outbox, where a tester reads it, and the answer is 0 (sent).
 */
package com.qcloud.sms;

import java.util.ArrayList;
import java.util.List;

public class SmsSingleSender {
	/** Sent messages, each {nationCode, phoneNumber, msg}. */
	public static final List<String[]> outbox = new ArrayList<String[]>();

	public SmsSingleSender(int appid, String appkey) {
	}

	public SmsSingleSenderResult send(int type, String nationCode, String phoneNumber, String msg, String extend,
			String ext) {
		synchronized (outbox) {
			outbox.add(new String[] { nationCode, phoneNumber, msg });
		}
		SmsSingleSenderResult result = new SmsSingleSenderResult();
		result.result = 0;
		return result;
	}
}
