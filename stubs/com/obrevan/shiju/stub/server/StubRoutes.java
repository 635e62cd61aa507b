package com.obrevan.shiju.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the app's backend (the real service can't be had): the JSON routes under /ws that
 * the invoke items call, every reply computed from the data held
 * here in memory. StubServer carries the HTTP side, tokens, images, voice clips and the share page.
 * Routes come in as "METHOD path" with literal segments lower-cased and parameters as "*".
 * Ids go out as 32 lower-case hex digits, times as UTC wall clock "yyyy-MM-dd HH:mm:ss".
 */
class StubRoutes {
    static final String EMPTY = "00000000000000000000000000000000";
    /** The routes the app calls with no token (sign-in, sign-up, SMS codes, push clear): never 401. */
    static final Set<String> OPEN = new HashSet<String>(Arrays.asList("POST user/signinwithphonenumber",
            "POST user/signinwithwechat", "POST users/signupwithphonenumber", "POST users/resetpassword",
            "POST security/*/generateverificationcode", "GET validate/*/code/*",
            "POST notification/jpush/*/clearparameters"));

    final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    final List<JSONObject> accounts = new ArrayList<JSONObject>();
    final Map<String, String> tokens = new HashMap<String, String>();
    final Map<String, String> codes = new HashMap<String, String>();
    final Set<String> friends = new HashSet<String>();
    final List<JSONObject> requests = new ArrayList<JSONObject>();
    final List<JSONObject> greetings = new ArrayList<JSONObject>();
    final List<JSONObject> invitations = new ArrayList<JSONObject>();
    final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
    final Map<String, String> pushIds = new HashMap<String, String>();
    final Map<String, JSONObject> parties = new LinkedHashMap<String, JSONObject>();
    final List<JSONObject> participants = new ArrayList<JSONObject>();
    final List<JSONObject> comments = new ArrayList<JSONObject>();
    final Set<String> likes = new HashSet<String>();
    final JSONObject versions = obj("Version", "1.0", "CustomerTelNumber", "400-820-8820",
            "CustomerEmail", "service@shiju.example");
    private final Random random = new Random();

    /**
     * The reply to a JSON route, or null when no route matches. args are the route's parameters (firstId and
     * secondId the first two as ids), q its query, me the token's user.
     */
    JSONObject call(String route, List<String> args, Map<String, String> q, String body, String me) {
        JSONObject b = body.trim().startsWith("{") ? JSON.parseObject(body) : new JSONObject();
        String firstId = args.size() > 0 ? id(args.get(0)) : EMPTY, secondId = args.size() > 1 ? id(args.get(1)) : EMPTY;
        JSONObject in, acc, u, r;
        switch (route) {
        case "POST user/signinwithphonenumber":
            acc = account(0, b.getString("PhoneNumber"));
            if (acc == null) return code(-3);
            if (!acc.getString("Password").equals(b.getString("Password"))) return code(-1);
            return signedIn(0, acc.getString("UserId"));
        case "POST user/signinwithwechat": {
            String union = b.getString("WechatUnionId");
            if (blank(union)) return code(-1);
            acc = account(1, union);
            if (acc != null) return signedIn(0, acc.getString("UserId"));
            String id = newUser("微信用户");
            addAccount(id, 1, union, "");
            return signedIn(1, id);
        }
        case "POST users/signupwithphonenumber": {
            String phone = phone(b.getString("PhoneNumber"));
            if (!codeOk(phone, b.getString("VerificationCode"))) return code(-1);
            if (account(0, phone) != null) return code(-2);
            String id = newUser(phone);
            addAccount(id, 0, phone, b.getString("Password"));
            return signedIn(0, id);
        }
        case "POST users/resetpassword":
            if (!codeOk(phone(b.getString("PhoneNumber")), b.getString("VerificationCode"))) return code(-1);
            acc = account(0, b.getString("PhoneNumber"));
            if (acc == null) return code(-2);
            acc.put("Password", b.getString("Password"));
            return code(0);
        case "POST security/*/generateverificationcode": {
            String phone = phone(args.get(0));
            boolean reset = "10".equals(q.get("type")), known = account(0, phone) != null;
            if (reset != known) return code(reset ? -2 : -1);
            String sms = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, sms);
            log("SMS to " + phone + ": your verification code is " + sms);
            return code(0);
        }
        case "GET validate/*/code/*":
            return code(codeOk(phone(args.get(0)), args.get(1)) ? 0 : -1);
        case "GET users/*":
            return users.containsKey(firstId) ? ok("User", user(firstId)) : code(-1);
        case "GET users/*/friendship/*":
            u = user(secondId);
            if (u == null) return code(-1);
            u.put("IsFriend", isFriend(firstId, secondId));
            return ok("User", u);
        case "POST users/*/update":
            u = users.get(firstId);
            in = b.getJSONObject("User");
            if (u == null || in == null) return code(-1);
            for (String k : new String[] {"NickName", "Signature", "Gender", "District"}) {
                if (in.get(k) != null) u.put(k, in.get(k));
            }
            for (String k : new String[] {"Portrait", "BackgroundImage"}) {
                if (in.get(k) != null) u.put(k, id(in.getString(k)));
            }
            return ok("User", user(firstId));
        case "POST users/*/changepassword":
            acc = accountOf(firstId, 0);
            if (acc == null) return code(-1);
            if (!acc.getString("Password").equals(b.getString("OldPassword"))) return code(-2);
            acc.put("Password", b.getString("NewPassword"));
            return code(0);
        case "POST users/*/neednotification":
            if (!users.containsKey(firstId)) return code(-1);
            users.get(firstId).put("NeedNotification", Boolean.parseBoolean(q.get("neednotification")));
            return ok("User", user(firstId));
        case "GET users/*/accounts": {
            JSONArray list = new JSONArray();
            for (JSONObject x : accounts) {
                if (x.getString("UserId").equals(firstId)) list.add(accountJson(x));
            }
            return ok("Accounts", list);
        }
        case "POST users/*/accounts/createwithphonenumber": {
            String phone = phone(b.getString("PhoneNumber"));
            if (!codeOk(phone, b.getString("VerificationCode"))) return code(-1);
            acc = account(0, phone);
            if (acc != null && !acc.getString("UserId").equals(firstId) || !users.containsKey(firstId)) return code(-2);
            accounts.remove(accountOf(firstId, 0));
            return ok("Account", accountJson(addAccount(firstId, 0, phone, b.getString("Password"))));
        }
        case "POST users/*/accounts/createwithwechat": {
            String union = b.getString("WechatUnionId");
            if (blank(union)) return code(-1);
            if (account(1, union) != null || !users.containsKey(firstId)) return code(-2);
            accounts.remove(accountOf(firstId, 1));
            return ok("Account", accountJson(addAccount(firstId, 1, union, "")));
        }
        case "POST users/*/accounts/delete":
            acc = accountOf(firstId, num(q.get("accounttype"), -1));
            if (acc == null) return code(-1);
            accounts.remove(acc);
            return code(0);
        case "GET users/*/friends": {
            JSONArray list = new JSONArray();
            for (String id : users.keySet()) {
                if (isFriend(firstId, id)) list.add(user(id));
            }
            return ok("FriendUsers", list);
        }
        case "GET users/search": {
            String words = q.get("keywords") == null ? "" : q.get("keywords").trim().toLowerCase();
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject x : users.values()) {
                String id = x.getString("Id");
                if (!id.equals(me) && (x.getString("NickName").toLowerCase().contains(words)
                        || x.getString("PhoneNumber").contains(words))) {
                    u = user(id);
                    u.put("IsFriend", isFriend(me, id));
                    found.add(u);
                }
            }
            return ok("Users", page(found, q));
        }
        case "POST users/*/friendrequests/create": {
            in = b.containsKey("FriendRequest") ? b.getJSONObject("FriendRequest") : new JSONObject();
            String source = id(in.getString("SourceUserId")), target = id(in.getString("TargetUserId"));
            if (!users.containsKey(source) || !users.containsKey(target) || source.equals(target)) return code(-1);
            r = request(source, target);
            if (r == null) requests.add(r = obj("SourceUserId", source, "TargetUserId", target));
            r.putAll(obj("Text", str(in, "Text"), "CreatedTime", now(), "Status", 0, "TargetUnread", true,
                    "SourceUnread", false));
            return ok("FriendRequest", requestJson(r));
        }
        case "GET users/*/friendrequests": {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject x : reversed(requests)) {
                if (x.getString("TargetUserId").equals(firstId)) list.add(requestJson(x));
            }
            return ok("FriendRequests", page(list, q));
        }
        case "POST users/*/friendrequests/*/updatestatus": {
            r = request(firstId, secondId);
            if (r == null) return code(-1);
            int status = num(q.get("friendrequeststatus"), 0);
            r.put("Status", status);
            r.put("SourceUnread", true);
            if (status == 1) friends.add(pair(firstId, secondId));
            return code(0);
        }
        case "POST users/*/friendrequests/markread":
            for (JSONObject x : requests) {
                if (x.getString("TargetUserId").equals(firstId)) x.put("TargetUnread", false);
            }
            return code(0);
        case "GET users/*/friendrequests/unreadcount": {
            int n = 0;
            for (JSONObject x : requests) {
                if (x.getString("TargetUserId").equals(firstId) && x.getBooleanValue("TargetUnread")) n++;
            }
            return obj("Code", 0, "UnreadCount", n);
        }
        case "POST user/*/friend/*/delete":
            return code(friends.remove(pair(firstId, secondId)) ? 0 : -1);
        case "POST users/*/phonenumberlist/status": {
            JSONArray list = new JSONArray();
            for (Object x : JSON.parseArray(body)) {
                acc = account(0, ((JSONObject) x).getString("PhoneNumber"));
                if (acc != null && !acc.getString("UserId").equals(firstId)) {
                    u = user(acc.getString("UserId"));
                    u.put("IsFriend", isFriend(firstId, u.getString("Id")));
                    list.add(u);
                }
            }
            return ok("Users", list);
        }
        case "POST users/*/*/invite": {
            String phone = phone(args.get(1));
            invitations.add(obj("UserId", firstId, "PhoneNumber", phone, "CreatedTime", now()));
            log("SMS to " + phone + ": " + nick(firstId) + " invites you to ShiJu");
            return code(0);
        }
        case "POST usergreeting/user/*/greet": {
            String phone = phone(q.get("targetphonenumber")), target = id(q.get("targetuserid"));
            if (!phone.isEmpty()) {
                acc = account(0, phone);
                target = acc == null ? EMPTY : acc.getString("UserId");
            }
            if (target.equals(firstId)) return code(-1);
            if (!users.containsKey(firstId) || phone.isEmpty() && !users.containsKey(target)) return code(-2);
            greetings.add(obj("Id", newId(), "SourceUserId", firstId, "TargetUserId", target, "TargetPhoneNumber", phone,
                    "IsAgreed", false, "Unread", true, "CreatedTime", now()));
            return code(0);
        }
        case "GET usergreeting/user/*/greetinglist": {
            Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
            for (JSONObject g : greetings) {
                if (!greeted(g, firstId)) continue;
                String source = g.getString("SourceUserId");
                r = rows.remove(source);
                if (r == null) r = obj("SourceUser", user(source), "TotalCount", 0, "HasNewGreeting", false);
                r.put("TotalCount", r.getIntValue("TotalCount") + 1);
                r.put("LastModifiedTime", g.getString("CreatedTime"));
                r.put("HasNewGreeting", r.getBooleanValue("HasNewGreeting") || !g.getBooleanValue("IsAgreed"));
                rows.put(source, r);
            }
            return ok("GreetingList", reversed(new ArrayList<JSONObject>(rows.values())));
        }
        case "POST usergreeting/sourceuser/*/targetuser/*/acceptgreeting": {
            int n = 0;
            for (JSONObject g : greetings) {
                if (g.getString("SourceUserId").equals(firstId) && greeted(g, secondId)) {
                    g.put("IsAgreed", true);
                    n++;
                }
            }
            return code(n == 0 ? -1 : 0);
        }
        case "POST usergreeting/user/*/markread":
            for (JSONObject g : greetings) {
                if (greeted(g, firstId)) g.put("Unread", false);
            }
            return code(0);
        case "POST parties/create": {
            in = b.getJSONObject("Party");
            String creator = in == null ? "" : id(in.getString("CreatorUserId"));
            if (!users.containsKey(creator)) return code(-1);
            String id = newId();
            parties.put(id, obj("Id", id, "CreatorUserId", creator, "Sponsor", str(in, "Sponsor"),
                    "IsPublic", in.getBooleanValue("isPublic"), "CreatedTime", now()));
            edit(parties.get(id), in);
            return ok("Party", party(id, creator));
        }
        case "POST parties/*/update":
            in = b.getJSONObject("Party");
            if (!parties.containsKey(firstId) || in == null) return code(-1);
            edit(parties.get(firstId), in);
            return ok("Party", party(firstId, me));
        case "GET parties/*":
            return parties.containsKey(firstId) ? ok("Party", party(firstId, id(q.get("userid")))) : code(-1);
        case "GET parties/*/participants": {
            JSONArray list = new JSONArray();
            for (JSONObject x : participants) {
                if (x.getString("PartyId").equals(firstId)) list.add(participant(x, null));
            }
            return ok("Participants", list);
        }
        case "POST parties/participants/create": {
            in = b.getJSONObject("Participant");
            String party = in == null ? "" : id(in.getString("PartyId")), user = in == null ? "" : id(in.getString("UserId"));
            if (!parties.containsKey(party) || !users.containsKey(user)) return code(-1);
            return ok("Participant", participant(join(party, user, in), null));
        }
        case "POST parties/*/participants/*/update":
            in = b.getJSONObject("Participant");
            if (row(firstId, secondId) == null || in == null) return code(-1);
            return ok("Participant", participant(join(firstId, secondId, in), null));
        case "POST parties/*/users/*/partylikes/create":
        case "POST parties/*/users/*/partylikes/delete":
            if (!parties.containsKey(firstId)) return code(-1);
            if (route.endsWith("create")) likes.add(firstId + " " + secondId);
            else likes.remove(firstId + " " + secondId);
            return code(0);
        case "GET parties/*/comments":
            return ok("PartyComments", page(comments(firstId), q));
        case "POST parties/*/comments/create": {
            in = b.getJSONObject("PartyComment");
            if (!parties.containsKey(firstId) || in == null) return code(-1);
            String user = id(in.getString("UserId")), vote = in.getString("VoteResult");
            JSONObject audio = blank(in.getString("AudioJson")) ? in : JSON.parseObject(in.getString("AudioJson"));
            if (!blank(vote)) {
                for (JSONObject x : new ArrayList<JSONObject>(comments)) {
                    if (x.getString("PartyId").equals(firstId) && x.getString("UserId").equals(user)
                            && !blank(x.getString("VoteResult"))) comments.remove(x);
                }
            }
            JSONObject c = obj("Id", newId(), "PartyId", firstId, "UserId", user, "TargetUserId",
                    id(in.getString("TargetUserId")), "Text", str(in, "Text"), "AudioId", id(audio.getString("AudioId")),
                    "AudioTime", audio.getIntValue("AudioTime"), "VoteResult", blank(vote) ? "" : vote,
                    "CreatedTime", now());
            comments.add(c);
            return ok("PartyComment", comment(c));
        }
        case "GET users/*/friends/parties": {
            long from = utc(q.get("fromtime"));
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject p : parties.values()) {
                if (isFriend(firstId, p.getString("CreatorUserId")) && visible(p, firstId)
                        && utc(p.getString("EndTime")) >= from) {
                    list.add(p);
                }
            }
            return parties(list, q, false, firstId);
        }
        case "GET users/*/allfriends/parties": {
            long from = utc(q.get("fromtime"));
            boolean down = Boolean.parseBoolean(q.get("ispulldown"));
            long first = down ? day(from, 0) : from, end = down ? from : day(from, 1);
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject p : parties.values()) {
                long begin = utc(p.getString("BeginTime"));
                if (visible(p, firstId) && begin >= first && begin < end) list.add(p);
            }
            return parties(list, q, down, firstId);
        }
        case "GET users/*/participatedparties":
        case "GET users/*/month/participatedparties": {
            boolean month = q.containsKey("firstdayinmonth"), oneDay = Boolean.parseBoolean(q.get("isoneday"));
            boolean down = Boolean.parseBoolean(q.get("ispulldown"));
            long from = utc(q.get(month ? "firstdayinmonth" : "fromtime"));
            Calendar to = Calendar.getInstance();
            to.setTimeInMillis(from);
            to.add(month ? Calendar.MONTH : Calendar.DAY_OF_MONTH, 1);
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject p : parties.values()) {
                long begin = utc(p.getString("BeginTime"));
                boolean inWindow = month ? begin >= from && begin < to.getTimeInMillis()
                        : oneDay ? begin < to.getTimeInMillis() && utc(p.getString("EndTime")) > from
                        : down ? begin < from : begin >= from;
                r = row(p.getString("Id"), firstId);
                if (inWindow && (p.getString("CreatorUserId").equals(firstId) || r != null && r.getIntValue("Status") == 1)) {
                    list.add(p);
                }
            }
            return parties(list, q, down && !month && !oneDay, firstId);
        }
        case "GET users/*/participants": {
            boolean applications = Boolean.parseBoolean(q.get("isapplaction"));
            int status = num(q.get("participantstatus"), 0);
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject x : reversed(participants)) {
                boolean own = creatorOf(x).equals(firstId);
                if (applications ? own && x.getIntValue("Status") == 3
                        : !own && x.getString("UserId").equals(firstId) && x.getIntValue("Status") == status) {
                    list.add(participant(x, firstId));
                }
            }
            return ok("Participants", page(list, q));
        }
        case "POST users/*/markreadforparticipants":
        case "POST users/*/markreadforenrolledparticipants":
        case "POST users/*/markreadforownparticipants":
            for (JSONObject x : participants) {
                if (!route.contains("own") && x.getString("UserId").equals(firstId)
                        || !route.contains("enrolled") && creatorOf(x).equals(firstId)) x.put("Unread", false);
            }
            return code(0);
        case "GET users/*/participantunreadcount": {
            int created = 0, enrolled = 0, greeted = 0;
            for (JSONObject x : participants) {
                if (!x.getBooleanValue("Unread")) continue;
                if (creatorOf(x).equals(firstId) && x.getIntValue("Status") == 3) created++;
                if (x.getString("UserId").equals(firstId) && x.getIntValue("Status") == 0) enrolled++;
            }
            for (JSONObject g : greetings) {
                if (greeted(g, firstId) && g.getBooleanValue("Unread")) greeted++;
            }
            return ok("ParticipantCount", obj("CreatedCount", created, "EnrolledCount", enrolled, "GreetingCount", greeted));
        }
        case "GET settings/versions":
            return ok("Versions", copy(versions));
        case "POST app/feedbacks/send":
            feedbacks.add(obj("UserId", me, "Text", str(b, "Text"), "CreatedTime", now()));
            log("feedback from " + nick(me) + ": " + str(b, "Text"));
            return code(0);
        case "POST notification/jpush/*/updateparameters":
            pushIds.put(firstId, str(b, "NotificationParameters"));
            return code(0);
        case "POST notification/jpush/*/clearparameters":
            pushIds.remove(firstId);
            return code(0);
        default:
            return null;
        }
    }

    private JSONObject signedIn(int code, String userId) {
        String token = null;
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(userId)) token = e.getKey();
        }
        if (token == null) tokens.put(token = newId(), userId);
        return obj("Code", code, "AccessToken", token, "User", user(userId));
    }

    private String newUser(String nickName) {
        String id = newId(), now = now();
        users.put(id, obj("Id", id, "Status", 0, "PhoneNumber", "", "NickName", nickName, "Signature", "",
                "Portrait", EMPTY, "Gender", 0, "District", "", "BackgroundImage", EMPTY, "CreatedTime", now,
                "SignUpTime", now, "NeedNotification", true));
        return id;
    }

    private JSONObject addAccount(String userId, int type, String name, String password) {
        JSONObject acc = obj("Id", newId(), "UserId", userId, "Type", type, "Name", name, "Password", password,
                "CreatedTime", now());
        accounts.add(acc);
        if (type == 0) users.get(userId).put("PhoneNumber", name);
        return acc;
    }

    /** The account of that type named so (a phone number compared by its digits), or null. */
    private JSONObject account(int type, String name) {
        for (JSONObject acc : accounts) {
            String n = acc.getString("Name");
            if (acc.getIntValue("Type") == type && (type == 0 ? n.equals(phone(name)) : n.equals(name))) return acc;
        }
        return null;
    }

    private JSONObject accountOf(String userId, int type) {
        for (JSONObject acc : accounts) {
            if (acc.getString("UserId").equals(userId) && acc.getIntValue("Type") == type) return acc;
        }
        return null;
    }

    private static JSONObject accountJson(JSONObject acc) {
        JSONObject out = copy(acc);
        out.remove("Password");
        return out;
    }

    private boolean codeOk(String phone, String code) {
        return code != null && code.trim().equals(codes.get(phone));
    }

    private JSONObject user(String id) {
        return users.containsKey(id) ? copy(users.get(id)) : null;
    }

    private String nick(String id) {
        return users.containsKey(id) ? users.get(id).getString("NickName") : "";
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + " " + b : b + " " + a;
    }

    private boolean isFriend(String a, String b) {
        return friends.contains(pair(a, b));
    }

    private JSONObject request(String source, String target) {
        for (JSONObject r : requests) {
            if (r.getString("SourceUserId").equals(source) && r.getString("TargetUserId").equals(target)) return r;
        }
        return null;
    }

    private JSONObject requestJson(JSONObject r) {
        JSONObject out = copy(r);
        out.put("SourceUser", user(r.getString("SourceUserId")));
        return out;
    }

    /** A greeting to this user, by id or by the phone number that user signed up with later. */
    private boolean greeted(JSONObject g, String userId) {
        String phone = g.getString("TargetPhoneNumber");
        return g.getString("TargetUserId").equals(userId)
                || !phone.isEmpty() && users.containsKey(userId) && phone.equals(users.get(userId).getString("PhoneNumber"));
    }

    private void edit(JSONObject p, JSONObject in) {
        for (String k : new String[] {"Title", "Description", "Kind", "Address", "VoteTitle"}) {
            p.put(k, str(in, k));
        }
        p.put("BeginTime", time(in.getString("BeginTime")));
        p.put("EndTime", time(in.getString("EndTime")));
        p.put("Images", blank(in.getString("Images")) ? "[]" : in.getString("Images"));
        p.put("VoteChoicesJson", blank(in.getString("VoteChoicesJson")) ? "[]" : in.getString("VoteChoicesJson"));
        p.put("MaxUserCount", in.getIntValue("MaxUserCount"));
        p.put("DirectFriendVisible", in.getBooleanValue("DirectFriendVisible"));
        JSONArray list = in.getJSONArray("Participants");
        for (Object x : list == null ? new JSONArray() : list) {
            join(p.getString("Id"), id(((JSONObject) x).getString("UserId")), (JSONObject) x);
        }
    }

    /** Adds or updates the user's participant row with the status and proposed times given. */
    private JSONObject join(String partyId, String userId, JSONObject in) {
        JSONObject r = row(partyId, userId), p = parties.get(partyId);
        if (r == null) participants.add(r = obj("PartyId", partyId, "UserId", userId, "CreatedTime", now()));
        r.put("Status", in.getIntValue("Status"));
        String begin = in.getString("ProposedBeginTime"), end = in.getString("ProposedEndTime");
        r.put("ProposedBeginTime", blank(begin) ? p.getString("BeginTime") : time(begin));
        r.put("ProposedEndTime", blank(end) ? p.getString("EndTime") : time(end));
        r.put("Unread", true);
        return r;
    }

    private JSONObject row(String partyId, String userId) {
        for (JSONObject r : participants) {
            if (r.getString("PartyId").equals(partyId) && r.getString("UserId").equals(userId)) return r;
        }
        return null;
    }

    private String creatorOf(JSONObject row) {
        return parties.get(row.getString("PartyId")).getString("CreatorUserId");
    }

    private boolean visible(JSONObject p, String userId) {
        String creator = p.getString("CreatorUserId");
        return creator.equals(userId) || row(p.getString("Id"), userId) != null || p.getBooleanValue("IsPublic")
                || p.getBooleanValue("DirectFriendVisible") && isFriend(creator, userId);
    }

    /** The participant row with its User, and with its Party as the viewer sees it unless viewer is null. */
    private JSONObject participant(JSONObject r, String viewer) {
        JSONObject out = copy(r);
        out.put("User", user(r.getString("UserId")));
        if (viewer != null) out.put("Party", party(r.getString("PartyId"), viewer));
        return out;
    }

    /** The full party as the viewer sees it: joined participants, the viewer's own row, votes, likes. */
    private JSONObject party(String id, String viewer) {
        JSONObject p = copy(parties.get(id));
        p.put("CreatorUser", user(p.getString("CreatorUserId")));
        JSONArray joined = new JSONArray();
        for (JSONObject r : participants) {
            if (r.getString("PartyId").equals(id) && r.getIntValue("Status") == 1) joined.add(participant(r, null));
        }
        p.put("Participants", joined);
        p.put("ParticipantCount", joined.size());
        JSONObject own = row(id, viewer);
        if (own != null) p.put("UserParticipant", participant(own, null));
        int[] votes = new int[JSON.parseArray(p.getString("VoteChoicesJson")).size()];
        boolean voted = false;
        for (JSONObject c : comments) {
            int choice = num(c.getString("VoteResult"), -1);
            if (c.getString("PartyId").equals(id) && choice >= 0 && choice < votes.length) {
                votes[choice]++;
                voted |= c.getString("UserId").equals(viewer);
            }
        }
        p.put("VoteResult", votes);
        p.put("IsUserVoted", voted);
        p.put("PartyComments", page(comments(id), new HashMap<String, String>()));
        int likeCount = 0;
        for (String like : likes) {
            if (like.startsWith(id + " ")) likeCount++;
        }
        p.put("LikeCount", likeCount);
        p.put("IsUserLiked", likes.contains(id + " " + viewer));
        return p;
    }

    /** Sorts by begin time, pages (nearest first when pulling down, each page still ascending). */
    private JSONObject parties(List<JSONObject> list, Map<String, String> q, boolean down, String viewer) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return Long.compare(utc(x.getString("BeginTime")), utc(y.getString("BeginTime")));
            }
        });
        List<JSONObject> shown = down ? reversed(page(reversed(list), q)) : page(list, q);
        JSONArray out = new JSONArray();
        for (JSONObject p : shown) {
            out.add(party(p.getString("Id"), viewer));
        }
        return ok("Parties", out);
    }

    /** Text and voice comments of the party, newest first; votes are counted in the party instead. */
    private List<JSONObject> comments(String partyId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : reversed(comments)) {
            if (c.getString("PartyId").equals(partyId) && blank(c.getString("VoteResult"))) list.add(comment(c));
        }
        return list;
    }

    private JSONObject comment(JSONObject c) {
        JSONObject out = copy(c);
        out.put("User", user(c.getString("UserId")));
        out.put("TargetUser", user(c.getString("TargetUserId")));
        return out;
    }

    private static <T> List<T> page(List<T> list, Map<String, String> q) {
        int start = Math.min(list.size(), Math.max(0, num(q.get("start"), 0)));
        return new ArrayList<T>(list.subList(start, Math.min(list.size(), start + num(q.get("count"), 20))));
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> out = new ArrayList<T>(list);
        Collections.reverse(out);
        return out;
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static JSONObject copy(JSONObject o) {
        return new JSONObject(new LinkedHashMap<String, Object>(o));
    }

    private static JSONObject ok(String key, Object value) {
        return obj("Code", 0, key, value);
    }

    private static JSONObject code(int code) {
        return obj("Code", code);
    }

    private static String str(JSONObject o, String key) {
        return o.getString(key) == null ? "" : o.getString(key);
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** An id in the client's form, 32 lower-case hex digits, from any form; blank gives the empty id. */
    static String id(String s) {
        String hex = s == null ? "" : s.replaceAll("[^0-9a-fA-F]", "").toLowerCase(Locale.US);
        return hex.isEmpty() ? EMPTY : hex;
    }

    /** Phone numbers compare by their digits alone. */
    static String phone(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static void log(String message) {
        System.out.println("[ShiJu stand-in server] " + message);
    }

    private static String now() {
        return format(System.currentTimeMillis());
    }

    private static String format(long utc) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(utc);
    }

    private static String time(String s) {
        return format(utc(s));
    }

    /**
     * A time the client sent: UTC wall clock "yyyy-MM-dd HH:mm[:ss]" (or with T, fraction, Z), or a
     * bare date, which is that day's midnight in this machine's zone, the user's.
     */
    static long utc(String s) {
        if (blank(s)) return 0;
        String t = s.trim().replace('T', ' ').replaceAll("(\\.\\d*)?Z?$", "");
        try {
            SimpleDateFormat f = new SimpleDateFormat(t.length() <= 10 ? "yyyy-MM-dd"
                    : t.length() <= 16 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss", Locale.US);
            if (t.length() > 10) f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(t).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** Midnight (local) of the day the instant falls in, moved by days. */
    private static long day(long instant, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(instant);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }
}
