/*
 * Turns a numeric call-failure code into a string resource ID for display. A static table, filled
 * once when the class loads, maps each known code to its own message. Any code not in the table
 * falls back to a generic failure message.
 */
package com.garmenia.jinmuzhi.ui.videocall;

import android.util.SparseIntArray;

import com.garmenia.jinmuzhi.R;

public class CallFailReason {
	private static final SparseIntArray sReasonsMap = new SparseIntArray();
	static {
		sReasonsMap.put(175603, R.string.ec_voip_calling_refuse);		/** 对方拒绝 */
		sReasonsMap.put(175404, R.string.ec_voip_calling_notfound);		/** 没有找到对方资源 */
		sReasonsMap.put(175408, R.string.ec_voip_calling_timeout);		/** 网络超时  */
		sReasonsMap.put(175409, R.string.ec_voip_calling_no_answer);	/** 对方无应答 */
		sReasonsMap.put(175486, R.string.ec_voip_calling_busy);            /** 用户正忙 */
		sReasonsMap.put(175488, R.string.ec_voip_call_error);          /** 本地错误 */ 
		sReasonsMap.put(175700, R.string.ec_voip_call_fail_connection_failed_auth); /**  网络连接失败 */
		sReasonsMap.put(175702, R.string.ec_voip_call_fail_not_find_appid);
		sReasonsMap.put(175704, R.string.ec_voip_call_fail_not_online_only_call);
		sReasonsMap.put(175705, R.string.ec_voip_call_auth_failed);  /**  鉴权（签名校验、appid校验）失败 */
		sReasonsMap.put(175707, R.string.ec_meeting_not_exist);    		/**  会议不存在*/
		sReasonsMap.put(175708, R.string.ec_meeting_pass_error);    		/** 会议密码错误 */
		sReasonsMap.put(175710, R.string.ec_voip_call_fail_no_pay_account);  /**  请开通支付后再使用 */
	}
	
	
	public static int getCallFailReason(int reason) {
		// indexOfKey is checked first because SparseIntArray.get returns 0 for a missing key. For
		// example, 175603 yields ec_voip_calling_refuse, while an unlisted code such as 175000
		// yields ec_voip_call_fail.
		return sReasonsMap != null && sReasonsMap.indexOfKey(reason) >= 0 ? sReasonsMap	.get(reason) : R.string.ec_voip_call_fail;
	}
}
