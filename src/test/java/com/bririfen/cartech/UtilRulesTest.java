/*
 * Checks the app's utilities: DateUtil conversions between yyyyMMddHHmmss text, milliseconds and
 * display text; HTTPUtil's error types and how its get, post and postJSON carry parameters to the
 * running server; and StringUtils joining, splitting and mobile number rules.
 */
package com.bririfen.cartech;

import static org.junit.Assert.*;

import com.bririfen.cartech.exception.AppWebException;
import com.bririfen.cartech.exception.AppWebException.Error;
import com.bririfen.cartech.initialize.AppInitialize;
import com.bririfen.cartech.utils.DateUtil;
import com.bririfen.cartech.utils.HTTPUtil;
import com.bririfen.cartech.utils.JSONUtil;
import com.bririfen.cartech.utils.StringUtils;

import java.net.ServerSocket;
import java.util.*;
import java.util.concurrent.Callable;

import org.junit.Test;

public class UtilRulesTest extends AppTestSupport {

	@Test
	public void datesConvertBetweenServerTextMillisAndDisplay() {
		// The time is cut to whole seconds because the timestamp holds nothing finer:
		// 1700000000123 becomes 1700000000000, so the parsed value cannot fall below it.
		long before = System.currentTimeMillis() / 1000 * 1000;
		String ts = DateUtil.getSystemTimestamp();
		assertTrue(ts, ts.matches("\\d{14}"));
		long t = DateUtil.yyyyMMddHHmmss2Long(ts);
		assertTrue(t >= before && t <= System.currentTimeMillis());
		long m = DateUtil.yyyyMMddHHmmss2Long("20240315083005");
		assertEquals("2024-03-15", DateUtil.long2DateStr(m));
		// From 08:30:05 to 09:00:10 is 30 minutes and 5 seconds, which is 1805000 ms.
		assertEquals(30 * 60000 + 5000, DateUtil.yyyyMMddHHmmss2Long("20240315090010") - m);
		assertEquals(0, DateUtil.yyyyMMddHHmmss2Long("bad"));
		assertEquals("2024-03-15", DateUtil.msgDateDisplayed(m));
		// A time from today shows as HH:mm, taken from characters 8 to 12 of the timestamp, while
		// earlier days show the date.
		assertEquals(ts.substring(8, 10) + ":" + ts.substring(10, 12), DateUtil.msgDateDisplayed(t));
		long yesterday = DateUtil.getNow() - 86400000L;
		assertEquals(DateUtil.long2DateStr(yesterday), DateUtil.msgDateDisplayed(yesterday));
	}

	static Error error(Callable<String> call) throws Exception {
		try {
			call.call();
		} catch (AppWebException e) {
			return e.getErrorType();
		}
		// fail throws, so the null return below is never reached; Java still needs a return
		// statement there.
		fail("no error");
		return null;
	}

	@Test
	public void httpFailuresHaveTheirType() throws Exception {
		// A URL with no scheme is a URL_ERROR for all three methods.
		assertEquals(Error.URL_ERROR, error(() -> HTTPUtil.get("nohost/interface/getAdList", null)));
		assertEquals(Error.URL_ERROR, error(() -> HTTPUtil.post("nohost/interface/getAdList", null)));
		assertEquals(Error.URL_ERROR, error(() -> HTTPUtil.postJSON("nohost/interface/getAdList", null)));
		int port;
		// Binding port 0 takes a free port, and closing it leaves nothing listening, so a
		// connection there is refused and gives NETWORK_ERROR.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String closed = "http://127.0.0.1:" + port + "/interface/getAdList";
		assertEquals(Error.NETWORK_ERROR, error(() -> HTTPUtil.get(closed, null)));
		assertEquals(Error.NETWORK_ERROR, error(() -> HTTPUtil.post(closed, null)));
		assertEquals(Error.NETWORK_ERROR, error(() -> HTTPUtil.postJSON(closed, null)));
	}

	static int ads(String reply) {
		// Counts ads by their subTime key: with limit -1, split keeps trailing empty parts, so two
		// occurrences always give three parts, hence 2.
		return reply.split("\"subTime\"", -1).length - 1;
	}

	@Test
	public void requestsCarryTheirParamsToTheServer() throws Exception {
		String url = AppInitialize.getWebUrlProvider().getAdListUrl();
		Map<String, String> p = new HashMap<>();
		p.put("lastUpdateTime", "20240525000000");
		assertEquals(2, ads(HTTPUtil.get(url, p)));
		assertEquals(2, ads(HTTPUtil.get(url + "?x=1", p)));
		p.put("lastUpdateTime", "20240515000000");
		assertEquals(3, ads(HTTPUtil.post(url, p)));
		Map<String, Object> j = new HashMap<>();
		j.put("lastUpdateTime", "20240530000000");
		String reply = HTTPUtil.postJSON(url, j);
		assertEquals(1, ads(reply));
		assertTrue(reply, reply.contains("新课上线：驱动电机原理"));

		// form and query values keep their reserved characters
		registerUser("14711810301", "p+w&d=1 x");
		Map<String, String> login = new HashMap<>();
		login.put("mobile", "14711810301");
		login.put("password", "p+w&d=1 x");
		String loginUrl = AppInitialize.getWebUrlProvider().getLoginUrl();
		assertEquals("0", JSONUtil.json2Obj(HTTPUtil.post(loginUrl, login), Map.class).get("resultCode"));
		assertEquals("0", JSONUtil.json2Obj(HTTPUtil.get(loginUrl, login), Map.class).get("resultCode"));
	}

	@Test
	public void joinAndSplitTakeWholeSeparators() {
		assertEquals("a, b, c", StringUtils.toString(Arrays.asList("a", "b", "c"), ", "));
		assertEquals("a, b", StringUtils.toString(new String[] { "a", "b" }, ", "));
		assertArrayEquals(new String[] { "a", "b", "" }, StringUtils.split("a, b, ", ", "));
		// The separator is used as a pattern and trailing empty parts are kept, so the input
		// splits at the space, the tab and the final space into a, b and two empty strings.
		assertArrayEquals(new String[] { "a", "b", "", "" }, StringUtils.split("a b\t ", "\\s"));
	}

	@Test
	public void mobileNumbersAreElevenDigitsFrom13_14_15_17_18() {
		for (String ok : new String[] { "13800000000", "14512345678", "15912345678", "17012345678", "18999999999" })
			assertTrue(ok, StringUtils.isMobileNO(ok));
		// Rejected here are the prefixes 12, 16 and 19, ten and twelve digits, and a letter.
		for (String bad : new String[] { "12800000000", "16800000000", "19800000000", "1380000000", "138000000000", "1380000000a" })
			assertFalse(bad, StringUtils.isMobileNO(bad));
	}
}
