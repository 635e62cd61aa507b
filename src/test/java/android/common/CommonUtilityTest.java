package android.common;

import static org.junit.Assert.assertEquals;

import android.common.json.JsonWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CommonUtilityTest {
	private TimeZone _zone;

	@Before
	public void setZone() {
		_zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(_zone);
	}

	@Test
	public void localAndUtcRoundTripThroughOneFormat() throws Exception {
		Calendar picked = Calendar.getInstance();
		picked.set(2015, Calendar.JUNE, 1, 20, 30, 0);
		picked.set(Calendar.MILLISECOND, 0);

		// A picked local time goes to the server as UTC.
		String utc = DateTimeUtility.convertLocalToUtc2(picked.getTimeInMillis());
		assertEquals("2015-06-01 12:30:00", utc);

		// The server's zone-less string comes back parsed as local wall-clock fields.
		Date server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(utc);
		assertEquals(picked.getTimeInMillis(), DateTimeUtility.convertUtcToLocal(server).getTime());
		assertEquals(20, DateTimeUtility.convertUtcDateToLocalCalendar(server).get(Calendar.HOUR_OF_DAY));

		// Sent back unchanged, by string or by JsonWriter.
		assertEquals(utc, DateTimeUtility.getDateTimeString(server));
		assertEquals("{\"T\":\"" + utc + "\"}", new JsonWriter().beginObject().name("T").value(server).endObject().close());
		assertEquals("2015-06-01", DateTimeUtility.getDateTimeString(server, "yyyy-MM-dd"));
	}

	@Test
	public void md5IsThirtyTwoHexDigitsThatParseAsGuid() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.calculateMD5("abc"));
		String id = MD5.calculateMD5(new byte[] { 1, 2, 3 });
		assertEquals(32, id.length());
		assertEquals(id, Guid.parse(id).toString());
	}
}
