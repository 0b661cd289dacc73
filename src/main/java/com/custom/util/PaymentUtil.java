package com.custom.util;

import com.drararen.kidproject.activity.ManageBabyActivity;
import com.linktop.API.CSSResult;

/**
 * 付费服务: 查询设备的服务到期时间
 */
public class PaymentUtil {

	/**
	 * run() 以 GET 请求 paymentUrl + "/ExpireDate?id=" + did, 回调 {HTTP 状态 (连接失败时为 null), 内容}
	 */
	public static Runnable buildFLParam(final String did, final ManageBabyActivity.PaymentCallback callback) {
		return new Runnable() {
			@Override
			public void run() {
				CSSResult<Integer, String> result = HttpUtils.text(HttpUtils.request("GET",
						ConstantParams.paymentUrl + "/ExpireDate", "id", did));
				callback.onReqExpireDate(new String[] {
						result.getStatus() == -1 ? null : String.valueOf(result.getStatus()), result.getResp() });
			}
		};
	}
}
