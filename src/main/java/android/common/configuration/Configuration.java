package android.common.configuration;

import android.common.Guid;
import android.content.Context;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.ToStringSerializer;

import java.lang.reflect.Type;

/**
 * App-wide set-up, run once at start before Storage.
 */
public class Configuration {
	public static void initialize(Context context) {
		// fastjson cannot build a Guid on its own: it is read from its JSON string and written as
		// its toString().
		ParserConfig.getGlobalInstance().putDeserializer(Guid.class, new ObjectDeserializer() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
				String value = parser.parseObject(String.class);
				if (value == null) {
					return null;
				}
				// An empty string maps to Guid.empty and is not passed to Guid.parse.
				return (T) (value.isEmpty() ? Guid.empty : Guid.parse(value));
			}

			@Override
			public int getFastMatchToken() {
				// A Guid value starts with a string literal in JSON.
				return JSONToken.LITERAL_STRING;
			}
		});
		// A Guid is written as a JSON string through toString(), the form the deserializer above
		// reads back.
		SerializeConfig.getGlobalInstance().put(Guid.class, ToStringSerializer.instance);
	}
}
