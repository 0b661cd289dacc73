/*
 * Checks that HttpUtils hands back the server's status code and body unchanged, for both success
 * and error codes. When the connection is refused it checks for -1 with a false or null body.
 */
package com.custom.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drararen.kidproject.CloudTestBase;
import com.linktop.API.CSSResult;

import org.junit.Test;

public class HttpUtilsTest extends CloudTestBase {

	@Test
	public void statusAndBodyOfTheServerComeBackWithTheSignedInAccount() throws Exception {
		HttpUtils http = HttpUtils.newInstance(app);
		CSSResult<Integer, String> family = http.getFamilyMember(DID);
		assertEquals(200, (int) family.getStatus());
		assertEquals("{\"state\":\"0\",\"list\":{\"13800000001\":\"爸爸\",\"13800000002\":\"妈妈\"},\"me\":\"13800000001\","
				+ "\"primary\":\"13800000001\"}", family.getResp());
		// Error codes from the server pass through as the status and are not turned into -1.
		assertEquals(400, (int) http.setTimeFormat(DID, "13").getStatus());
		assertEquals(404, (int) http.getBonusStat("c7999999").getStatus());
		// setAwardTarget reports success as a Boolean body. getAwardTarget returns raw bytes,
		// which the test decodes as UTF-8.
		assertEquals(true, http.setAwardTarget(DID, "", "皇冠").getResp());
		assertEquals("{\"tar\":\"皇冠\"}", new String(http.getAwardTarget(DID, "").getResp(), "UTF-8"));
	}

	@Test
	public void refusedConnectionGivesMinusOneWithoutBody() {
		// Port 1 refuses connections. The base class points this static URL back at the cloud
		// before each test.
		ConstantParams.cloudUrl = "http://127.0.0.1:1";
		CSSResult<Integer, Boolean> result = HttpUtils.newInstance(app).setAwardTarget(DID, "", "皇冠");
		assertEquals(-1, (int) result.getStatus());
		assertEquals(false, result.getResp());
		// On the same failure, byte-array bodies come back null.
		assertNull(HttpUtils.newInstance(app).getBonusStat(DID).getResp());
	}
}
