/*
 * Checks JsonWriter's text for nested objects and arrays holding Guids, a Date, escaped text, an
 * embedded JSON string, nulls, an empty array and a boolean. It also checks that misuse throws
 * IllegalStateException: a name inside an array, a value with no container, an unclosed document,
 * a second root and a mismatched end.
 */
package android.common.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.common.DateTimeUtility;
import android.common.Guid;

import org.junit.Test;

import java.util.Date;

public class JsonWriterTest {
	@Test
	public void writesNestedBodyWithGuidDateAndEmbeddedJson() {
		Guid id = Guid.parse("3092340b5c2f4a1e9d7c0b6a5e4f3d2c");
		// The expected text formats this Date with DateTimeUtility, so the test holds in any zone.
		Date date = new Date(1433152800000L);
		JsonWriter audio = new JsonWriter();
		audio.beginObject().name("AudioId").value(id).name("AudioTime").value(12).endObject();

		JsonWriter w = new JsonWriter();
		w.beginObject();
		w.name("Comment").beginObject();
		w.name("UserId").value(id);
		w.name("Time").value(date);
		// The quote, newline and backslash must each come out escaped.
		w.name("Text").value("say \"hi\"\n\\");
		// The inner writer's text is written as an escaped string value, not as a nested object.
		w.name("AudioJson").value(audio.close());
		w.name("Address").value((String) null);
		w.name("Image").value((Guid) null);
		w.name("Images").beginArray().value(id).value(id).endArray();
		w.name("Empty").beginArray().endArray();
		w.name("Public").value(true);
		w.endObject();
		w.endObject();

		String audioJson = "{\\\"AudioId\\\":\\\"3092340b5c2f4a1e9d7c0b6a5e4f3d2c\\\",\\\"AudioTime\\\":12}";
		assertEquals("{\"Comment\":{\"UserId\":\"3092340b5c2f4a1e9d7c0b6a5e4f3d2c\",\"Time\":\""
				+ DateTimeUtility.getDateTimeString(date) + "\",\"Text\":\"say \\\"hi\\\"\\n\\\\\",\"AudioJson\":\""
				+ audioJson + "\",\"Address\":null,\"Image\":null,\"Images\":[\"3092340b5c2f4a1e9d7c0b6a5e4f3d2c\","
				+ "\"3092340b5c2f4a1e9d7c0b6a5e4f3d2c\"],\"Empty\":[],\"Public\":true}}", w.close());

		JsonWriter array = new JsonWriter();
		// An array can be the root, with objects inside it.
		array.beginArray().beginObject().name("PhoneNumber").value("13800000000").endObject().endArray();
		assertEquals("[{\"PhoneNumber\":\"13800000000\"}]", array.close());
	}

	@Test
	public void rejectsMisplacedNamesValuesAndIncompleteDocuments() {
		assertThrows(IllegalStateException.class, () -> new JsonWriter().beginArray().name("a"));
		// A value with no open container.
		assertThrows(IllegalStateException.class, () -> new JsonWriter().value("a"));
		assertThrows(IllegalStateException.class, () -> new JsonWriter().beginObject().close());
		// A second root after the first one was closed.
		assertThrows(IllegalStateException.class, () -> new JsonWriter().beginObject().endObject().beginObject());
		assertThrows(IllegalStateException.class, () -> new JsonWriter().beginObject().endArray());
	}
}
