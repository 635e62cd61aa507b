/*
 * Checks that fastjson, once Configuration.initialize has run, maps Account's Guid properties from
 * the server's capitalised keys, and that writing and reading them back keeps the same values.
 */
package android.common.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.common.Guid;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigurationTest {
	@Test
	public void guidPropertiesRoundTripThroughFastjson() {
		Configuration.initialize(RuntimeEnvironment.getApplication());

		Account server = JSON.parseObject("{\"Id\":\"3092340b-5c2f-4a1e-9d7c-0b6a5e4f3d2c\",\"UserId\":\"\",\"Name\":\"x\"}", Account.class);
		// The dashed form is accepted, and toString gives 32 lowercase hex digits with no dashes.
		assertEquals("3092340b5c2f4a1e9d7c0b6a5e4f3d2c", server.getId().toString());
		// An empty string becomes Guid.empty rather than null.
		assertEquals(Guid.empty, server.getUserId());

		// Stored and read back, as the app keeps the signed-in user.
		String json = JSON.toJSONString(server);
		// Written under the lowercase key "id", which the reparse below still accepts.
		assertTrue(json, json.contains("\"id\":\"3092340b5c2f4a1e9d7c0b6a5e4f3d2c\""));
		Account back = JSON.parseObject(json, Account.class);
		assertEquals(server.getId(), back.getId());
		assertEquals(Guid.empty, back.getUserId());
		// An explicit null stays null, unlike the empty string.
		assertNull(JSON.parseObject("{\"Id\":null}", Account.class).getId());
	}
}
