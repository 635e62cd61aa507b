/*
 * Checks the invoke items' request building and response parsing with no network: responses are
 * fed straight to parseResponseBody as JSON strings. signIn parses a login response first, and its
 * side effects on PreferencesUtils (user, id, token) are what later items rely on, such as the
 * user id in a relative URL or the sponsor's name in a request body. The default time zone is set
 * east of UTC for each test and restored afterwards, so any date the code leaves in local time
 * shows up as an eight-hour offset.
 */
package com.obrevan.shiju.httpInvokeItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.configuration.Configuration;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obrevan.shiju.entity.CreateParty;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InvokeItemsTest {
	/**
	 * Fixed ids in dashed and undashed hex form, so Guid parsing of both forms is exercised.
	 */
	private static final String USER_ID = "3092340b-5c2f-4a1e-9d7c-0b6a5e4f3d2c";
	private static final String PARTY_ID = "a1b2c3d4e5f60718293a4b5c6d7e8f90";
	private static final String IMAGE_ID = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";

	@Before
	public void setUp() {
		// A device east of UTC, so a date left unconverted shows.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		// fastjson keeps its own default time zone, so it is set to match; otherwise its date
		// handling would ignore the change above.
		JSON.defaultTimeZone = TimeZone.getDefault();
		Configuration.initialize(RuntimeEnvironment.getApplication());
		PreferencesUtils.init(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Passing null restores the JVM's own default zone, and fastjson is then set to match
		// again.
		TimeZone.setDefault(null);
		JSON.defaultTimeZone = TimeZone.getDefault();
	}

	private User signIn() {
		LoginInvokeItem item = new LoginInvokeItem("13800000000", "secret");
		// Parsing a login response stores the token and user in PreferencesUtils as a side effect,
		// which is why the other tests call this first.
		HttpInvokeWrapper.Result result = item.parseResponseBody(item.new Result(), "{\"Code\":0,\"AccessToken\":\"tok\","
				+ "\"User\":{\"Id\":\"" + USER_ID + "\",\"NickName\":\"小明\",\"Portrait\":\"\",\"Gender\":2,"
				+ "\"IsFriend\":true,\"CreatedTime\":\"2015-06-01 12:00:00\"}}");
		assertEquals(0, result.code);
		return (User) result.get("object");
	}

	@Test
	public void signedInUserIsStoredAndReadBackWithItsGuid() {
		User user = signIn();
		Guid id = Guid.parse(USER_ID);
		assertEquals(id, user.getId());
		// An empty Portrait string parses to Guid.empty.
		assertEquals(Guid.empty, user.getPortrait());
		assertEquals(id, PreferencesUtils.getUserId());
		assertEquals("tok", PreferencesUtils.getAccessToken());
		assertEquals("小明", PreferencesUtils.getUser().getNickName());

		// Stored again in fastjson's own form, as the profile editor does.
		PreferencesUtils.setUser(user);
		// Reading back after setUser checks that the stored form keeps the Guid id, gender, friend
		// flag and creation time intact.
		User back = PreferencesUtils.getUser();
		assertEquals(id, back.getId());
		assertEquals(Guid.empty, back.getPortrait());
		assertEquals(2, back.getGender());
		assertTrue(back.isFriend());
		assertEquals(user.getCreatedTime(), back.getCreatedTime());
	}

	@Test
	public void partyListKeepsIdsUtcDatesAndNestedJson() {
		signIn();
		GetAllPartyListInvokeItem item = new GetAllPartyListInvokeItem(0L, true, 0);
		HttpInvokeWrapper.Result result = item.parseResponseBody(item.new Result(), "{\"Code\":0,\"Parties\":[{"
				+ "\"Id\":\"" + PARTY_ID + "\",\"Title\":\"聚餐\",\"Kind\":3,\"BeginTime\":\"2015-06-01 12:00:00\","
				+ "\"CreatorUser\":{\"Id\":\"" + USER_ID + "\",\"NickName\":\"小明\"},"
				+ "\"Images\":\"[{\\\"ImageId\\\":\\\"" + IMAGE_ID + "\\\",\\\"Text\\\":\\\"\\\"}]\","
				+ "\"VoteChoicesJson\":\"[{\\\"Text\\\":\\\"B\\\",\\\"Position\\\":1},{\\\"Text\\\":\\\"A\\\",\\\"Position\\\":0}]\","
				+ "\"PartyComments\":[{\"Text\":\"\",\"VoteResult\":\"1\"},{\"Text\":\"好\"}],"
				+ "\"UserParticipant\":{\"Status\":1,\"UserId\":\"" + USER_ID + "\"},\"IsUserLiked\":true,\"LikeCount\":4}]}");
		// The path carries the signed-in user's id; the query string is cut off at the "?" because
		// it holds the paging arguments.
		assertEquals("Users/" + Guid.parse(USER_ID) + "/AllFriends/Parties", item.getRelativeUrl().split("\\?")[0]);

		@SuppressWarnings("unchecked")
		List<Party> parties = (List<Party>) result.get("object_list");
		Party party = parties.get(0);
		assertEquals(Guid.parse(PARTY_ID), party.getId());
		assertEquals(Guid.parse(USER_ID), party.getCreatorUser().getId());
		// A numeric Kind of 3 arrives as the string "3".
		assertEquals("3", party.getKind());
		// The server's UTC wall clock comes back as the local instant of 12:00 UTC.
		assertEquals(1433160000000L, DateTimeUtility.convertUtcToLocal(party.getBeginTime()).getTime());
		// Images arrive as a JSON string inside the JSON, and only the ImageId values are kept.
		assertEquals(Collections.singletonList(Guid.parse(IMAGE_ID)), party.getImages());
		// Choices are sent as B at position 1 and A at position 0, and come back ordered by
		// Position.
		assertEquals(Arrays.asList("A", "B"), party.getVoteChoicesJson());
		// No VoteResult sent: the vote comments are counted per choice.
		assertEquals("[0, 1]", Arrays.toString(party.getVoteResult()));
		assertEquals(1, party.getUserParticipant().getStatus());
		assertTrue(party.isUserLiked());
		assertEquals(4L, party.getLikeCount());
	}

	@Test
	public void requestBodiesCarryTheValuesSet() {
		User user = signIn();
		CreateParty createParty = new CreateParty();
		createParty.setTitle("聚餐");
		createParty.setBeginTime(1433160000000L);
		createParty.setEndTime(1433163600000L);
		createParty.setImages(Guid.parse(IMAGE_ID));
		createParty.setVoteChoicesJson(new String[] {"A", "B"});
		createParty.setParticipants(Collections.singletonList(user));
		// Only the Party object inside the request body is checked.
		JSONObject party = JSON.parseObject(new CreatePartyInvokeItem(createParty).getRequestBody()).getJSONObject("Party");
		assertEquals("聚餐", party.getString("Title"));
		// The sponsor name comes from the signed-in user stored by signIn, not from CreateParty.
		assertEquals("小明", party.getString("Sponsor"));
		// 1,433,160,000,000 ms is written as the UTC wall clock, although the Shanghai local clock
		// for that instant reads eight hours later.
		assertEquals("2015-06-01 12:00:00", party.getString("BeginTime"));
		assertEquals(Guid.parse(IMAGE_ID), Guid.parse(JSON.parseArray(party.getString("Images")).getJSONObject(0).getString("ImageId")));
		JSONArray choices = JSON.parseArray(party.getString("VoteChoicesJson"));
		// Each choice is written with its array index as Position, so "B" at index 1 gets Position
		// 1.
		assertEquals("B", choices.getJSONObject(1).getString("Text"));
		assertEquals(1, choices.getJSONObject(1).getIntValue("Position"));
		JSONObject invitee = party.getJSONArray("Participants").getJSONObject(0);
		assertEquals(user.getId(), Guid.parse(invitee.getString("UserId")));
		// An invitee's proposed end is the party's end, 3,600,000 ms (one hour) after its begin,
		// in the same UTC format.
		assertEquals("2015-06-01 13:00:00", invitee.getString("ProposedEndTime"));

		user.setNickName("小红");
		user.setGender(1);
		UpdateUserInvokeItem update = new UpdateUserInvokeItem(user);
		JSONObject sent = JSON.parseObject(update.getRequestBody()).getJSONObject("User");
		assertEquals("Users/" + user.getId() + "/Update", update.getRelativeUrl());
		assertEquals(user.getId(), Guid.parse(sent.getString("Id")));
		assertEquals("小红", sent.getString("NickName"));
		assertEquals(1, sent.getIntValue("Gender"));
		// A user with no background image is sent Guid.empty, not an absent field.
		assertEquals(Guid.empty, Guid.parse(sent.getString("BackgroundImage")));
		assertFalse(sent.getString("CreatedTime").isEmpty());
	}
}
