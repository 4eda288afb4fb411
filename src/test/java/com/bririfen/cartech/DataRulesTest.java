/*
 * Checks the local data rules of AppInitializeDB directly, without any screen. Wrong questions and
 * course history belong to whichever phone number was last saved as the login through
 * SharedPreferencesUtil, so each test switches users with as() before it writes or reads. Ad pages
 * come back newest first, with their submit time rewritten for display. School rows come back as
 * maps holding every column, and DBProvider.rawQueryList maps query columns onto bean fields by
 * name.
 */
package com.bririfen.cartech;

import static org.junit.Assert.*;

import com.bririfen.cartech.bean.Courses;
import com.bririfen.cartech.bean.Questions;
import com.bririfen.cartech.bean.SysAdInfo;
import com.bririfen.cartech.initialize.AppInitializeDB;
import com.bririfen.cartech.provider.DBProvider;
import com.bririfen.cartech.utils.DateUtil;
import com.bririfen.cartech.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.Test;

public class DataRulesTest extends AppTestSupport {
	/**
	 * Two logins that differ only in the last digit, so rows written under one can be told apart
	 * from rows written under the other.
	 */
	static final String A = "13800000401", B = "13800000402";
	AppInitializeDB db() { return AppInitializeDB.getInstance(); }
	/**
	 * Switches the current user by saving a login; the reads below return different rows after
	 * each switch, so the database filters on this saved phone.
	 */
	static void as(String mobile) { SharedPreferencesUtil.saveLoginUserInfo(mobile, "pw"); }

	/**
	 * Items, order, answer and selected choice are fixed, so only course and title vary, and the
	 * round trip below can compare every field in one joined string.
	 */
	Questions q(String course, String title) {
		Questions q = new Questions();
		q.setCourseId(course); q.setTitle(title); q.setItems("a;b;c"); q.setOrder("2"); q.setAnswer("3"); q.setSelected("1");
		return q;
	}

	@Test
	public void wrongQuestionsBelongToTheSavedPhone() {
		as(A);
		db().saveWrongQuestion(q("c1", "t1"));
		db().saveWrongQuestion(q("c1", "t2"));
		db().saveWrongQuestion(q("c2", "t3"));
		as(B);
		db().saveWrongQuestion(q("c3", "t4"));
		List<Questions> mine = db().getAllWrongQuestion();
		// Only B's single question comes back, although A saved three, so rows are filtered by the
		// saved phone and not by course.
		assertEquals(1, mine.size());
		Questions r = mine.get(0);
		assertEquals("c3|t4|a;b;c|2|3|1", String.join("|", r.getCourseId(), r.getTitle(), r.getItems(), r.getOrder(), r.getAnswer(), r.getSelected()));
		as(A);
		assertEquals(3, db().getAllWrongQuestion().size());
		assertEquals(2, db().getAllWrongQuestion("c1").size());
		// deleteWrongQuestion returns the number of rows it removed, here A's two c1 rows; A's c2
		// row and B's row are left.
		assertEquals(2, db().deleteWrongQuestion("c1"));
		assertTrue(db().getAllWrongQuestion("c1").isEmpty());
		// Once c1 is gone, A's c2 question t3 is the only row left.
		assertEquals("t3", db().getAllWrongQuestion().get(0).getTitle());
		as(B);
		assertEquals(1, db().getAllWrongQuestion().size());
	}

	@Test
	public void historyIsPerPhoneAndOneRowPerCourse() {
		as(A);
		db().saveHistoryCourses(new Courses("c1", "n1", "pt", "pm", "cat", "/v1.mp4", 7, 3, "d", "/p1.ppt", "2024-05-01"));
		db().saveHistoryCourses(new Courses("c2", "n2", "pt", "pm", "cat", "/v2.mp4", 1, 0, "d", "/p2.ppt", "2024-05-01"));
		// Saving c2 again for the same user replaces its row instead of adding one: the later play
		// time and play count win, as checked below.
		db().saveHistoryCourses(new Courses("c2", "n2", "pt", "pm", "cat", "/v2.mp4", 2, 0, "d", "/p2.ppt", "2024-06-02"));
		as(B);
		db().saveHistoryCourses(new Courses("c3", "n3", "pt", "pm", "cat", "/v3.mp4", 1, 0, "d", "/p3.ppt", "2024-05-01"));
		assertEquals(1, db().getAllHistoryCourses().size());
		as(A);
		List<Courses> h = db().getAllHistoryCourses();
		assertEquals(2, h.size());
		// The order of history rows isn't relied on, so c1 is picked out by its id.
		Courses c = h.get(0).getCourseId().equals("c1") ? h.get(0) : h.get(1);
		assertEquals("n1|pt|pm|cat|/v1.mp4|d|/p1.ppt|2024-05-01", String.join("|", c.getCourseName(), c.getPartType(),
				c.getPartModel(), c.getCatalogId(), c.getVideoPath(), c.getCourseDesc(), c.getReserve1(), c.getPlayTime()));
		assertEquals(7, c.getPlayTimes());
		assertEquals(3, c.getAgreeTimes());
		Courses c2 = h.get(0) == c ? h.get(1) : h.get(0);
		assertEquals("2024-06-02", c2.getPlayTime());
		assertEquals(2, c2.getPlayTimes());
		assertEquals(1, db().deleteHistoryCourses("c1"));
		assertEquals("c2", db().getAllHistoryCourses().get(0).getCourseId());
		// With no id, deleteHistoryCourses removes only the current user's rows: 1 here, since c1
		// is already gone, and B's row survives.
		assertEquals(1, db().deleteHistoryCourses());
		assertTrue(db().getAllHistoryCourses().isEmpty());
		as(B);
		assertEquals(1, db().getAllHistoryCourses().size());
	}

	@Test
	public void adPagesAreNewestFirstWithDisplayTimes() throws Exception {
		// Current time in the yyyyMMddHHmmss form parsed below, so that one ad is dated today.
		String now = DateUtil.getSystemTimestamp();
		// Inserted out of order so that paging has to sort: newest first gives today, a
		// (2024-06-01), b (05-20), c (05-10), then d (2023-12-31).
		String[][] ads = { { "b", "20240520100000" }, { "today", now }, { "d", "20231231235959" }, { "a", "20240601093000" },
				{ "c", "20240510083000" } };
		for (String[] a : ads) {
			SysAdInfo i = new SysAdInfo();
			i.setTitle(a[0]); i.setSubTime(a[1]); i.setType("2"); i.setHref("/h"); i.setCourseId("c");
			db().saveAdDataMap(i);
		}
		// getAdDataList(size, offset) pages by row offset: offsets 0, 2 and 4 with size 2 yield 2,
		// 2 and 1 of the 5 ads.
		List<SysAdInfo> p1 = db().getAdDataList(2, 0), p2 = db().getAdDataList(2, 2), p3 = db().getAdDataList(2, 4);
		assertEquals("today,a", titles(p1));
		assertEquals("b,c", titles(p2));
		assertEquals("d", titles(p3));
		// An ad from today shows its time as HH:mm, while an older one shows yyyy-MM-dd, so
		// 20240601093000 becomes 2024-06-01.
		assertEquals(new SimpleDateFormat("HH:mm").format(new SimpleDateFormat("yyyyMMddHHmmss").parse(now)), p1.get(0).getSubTime());
		assertEquals("2024-06-01", p1.get(1).getSubTime());
		assertEquals("2", p3.get(0).getType());
		assertEquals("/h", p3.get(0).getHref());
		// Offset 6 lies past the fifth ad, and the page comes back empty instead of failing.
		assertTrue(db().getAdDataList(2, 6).isEmpty());
	}

	/**
	 * Joins the titles with commas so a page's order is checked in one comparison.
	 */
	static String titles(List<SysAdInfo> l) {
		StringJoiner j = new StringJoiner(",");
		for (SysAdInfo i : l) j.add(i.getTitle());
		return j.toString();
	}

	@Test
	public void rowsBecomeMapsOfEveryColumnAndBeans() {
		Map<String, Object> s = new HashMap<>();
		s.put("schoolId", "s1"); s.put("schoolName", "old");
		db().saveSchoolsMap(s);
		s.put("schoolName", "new");
		// Saving the same schoolId twice leaves one row holding the new name.
		db().saveSchoolsMap(s);
		List<Map<String, Object>> rows = db().getSchoolList();
		assertEquals(1, rows.size());
		// The map carries every column of the table, including the reserve columns that were never
		// set.
		assertEquals(new HashSet<>(Arrays.asList("schoolId", "schoolName", "reserve1", "reserve2", "reserve3", "reserve4", "reserve5")),
				rows.get(0).keySet());
		assertEquals("new", rows.get(0).get("schoolName"));
		assertNull(rows.get(0).get("reserve1"));
		DBProvider p = new DBProvider(db().getWritableDatabase());
		// Column aliases match bean field names, and values are converted: the integer 12 and the
		// text '5' both land in int fields.
		List<Courses> l = p.rawQueryList("select ? as courseId, 12 as playTimes, '5' as agreeTimes", new String[] { "x" }, Courses.class);
		assertEquals("x", l.get(0).getCourseId());
		assertEquals(12, l.get(0).getPlayTimes());
		assertEquals(5, l.get(0).getAgreeTimes());
		// A field with no matching column, here courseName, stays null.
		assertNull(l.get(0).getCourseName());
		// A query with no rows yields an empty list, not null.
		assertTrue(p.rawQueryList("select * from historyCourses", null, Courses.class).isEmpty());
		// A SQL null replaces a field's initializer: at starts as the current date but comes back
		// null.
		assertNull(p.rawQueryList("select null as at", null, Dated.class).get(0).at);
	}

	public static class Dated {
		Date at = new Date();
	}
}
