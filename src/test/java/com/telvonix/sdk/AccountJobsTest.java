/*
 * Drives the account flow end to end: each test calls start, invokes TPFUnitySdk methods with JSON
 * built by json, then blocks on the named callback with await or awaitCode and checks its reply
 * code, payload and the events the server recorded. Later steps reuse values from earlier replies,
 * such as the Id, TokenL, Token and GuestToken in a login's Extra or the value server.lastCode
 * holds after verifyCode, so the calls within a test must keep their order. Forged tokens and
 * wrong codes are sent after the valid ones to show that each call also refuses bad input.
 */
package com.telvonix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telvonix.sdk.module.TPFUser;
import com.telvonix.stub.StubAnalytics;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The official account calls, through TPFUnitySdk to the stand-in server. */
public class AccountJobsTest extends SdkTestBase {

    /** Registers and logs in an account; the login's Extra. */
    private JSONObject loggedIn(String account, String password) throws Exception {
        // The type 0 registration with account and password must answer 10010 on
        // onRegisterResultEx; the login then passes type "1" and checkType "0" and must answer
        // ResultCode 4, whose SdkInfo.Extra carries the ids and tokens the tests use later.
        sdk.register(json("type", 0, "account", account, "password", password));
        assertEquals(10010, awaitCode("onRegisterResultEx"));
        sdk.login(json("account", account, "password", password, "type", "1", "checkType", "0"));
        JSONObject reply = await("onLoginResult");
        assertEquals(4, reply.getInt("ResultCode"));
        return reply.getJSONObject("SdkInfo").getJSONObject("Extra");
    }

    /**
     * Requests a code of the given type for phone, waits for 10020 on onVerifyCodeResult, and
     * returns server.lastCode, which callers pass as msgCode to register, forgetPwd or
     * bindAccount.
     */
    private String code(String phone, int type) throws Exception {
        sdk.verifyCode(json("type", type, "phoneNum", phone));
        assertEquals(10020, awaitCode("onVerifyCodeResult"));
        return server.lastCode;
    }

    @Test
    public void registerByEachType() throws Exception {
        start();
        // Each register type yields its own AccountType in SdkExtra: type 0 with account and
        // password gives "0", type 1 with a phone and code gives "1", and type 2 with a mail-like
        // account gives "2"; type 9 with no fields answers "3".
        sdk.register(json("type", 0, "account", "acc", "password", "p"));
        assertEquals("0", await("onRegisterResultEx").getJSONObject("SdkExtra").getString("AccountType"));
        // The registration also reaches StubAnalytics, where an entry starting with register must
        // contain the quoted account name.
        assertTrue(StubAnalytics.given.stream().anyMatch(g -> g.startsWith("register") && g.contains("\"acc\"")));
        sdk.register(json("type", 1, "phoneNum", "139", "msgCode", code("139", 1), "password", "p"));
        assertEquals("1", await("onRegisterResultEx").getJSONObject("SdkExtra").getString("AccountType"));
        sdk.register(json("type", 2, "account", "a@b.c", "password", "p"));
        assertEquals("2", await("onRegisterResultEx").getJSONObject("SdkExtra").getString("AccountType"));
        sdk.register(json("type", 9));
        assertEquals("3", await("onRegisterResultEx").getJSONObject("SdkExtra").getString("AccountType"));
        // Registering the name "acc" again, even with another password, and a phone registration
        // with a wrong code both fail with 10011, and they arrive on onRegisterResult rather than
        // onRegisterResultEx.
        sdk.register(json("type", 0, "account", "acc", "password", "other"));
        assertEquals(10011, awaitCode("onRegisterResult"));
        sdk.register(json("type", 1, "phoneNum", "138", "msgCode", "wrong"));
        assertEquals(10011, awaitCode("onRegisterResult"));
    }

    @Test
    public void loginReportsAndTracksEachAttempt() throws Exception {
        start();
        JSONObject extra = loggedIn("p1", "secret");
        assertEquals("p1", extra.getString("Account"));
        // Once the SDK has started, TPFUser must report the extended login callback method as
        // supported.
        assertTrue(TPFUser.getInstance().isSupportMethod(TPFUser.METHOD_NAME_LOGIN_CALLBACK_EX));
        // The copy sent to Unity marks the first login of a fresh account with NewAccount "true"
        // and has no LoginType, and the UserId in Extra matches the one in the register event.
        JSONObject toUnity = unity("onLoginResult").getJSONObject("SdkInfo");
        assertEquals("true", toUnity.getString("NewAccount"));
        assertFalse(toUnity.has("LoginType"));
        String userId = extra.getString("UserId");
        assertEquals(userId, event("register").getString("userId"));
        assertEquals(0, event("login").getInt("type"));
        // Each login attempt is tracked with its own log id in the extra field, so the failed
        // attempt below must carry a different id, along with track code 1050 and its error text.
        String firstLogId = event("login_track").getString("extra");

        sdk.login(json("account", "p1", "password", "wrong", "type", "1", "checkType", "0"));
        assertEquals(5, awaitCode("onLoginResult"));
        JSONObject track = eventWith("error", "wrong password");
        assertEquals("1050", track.getString("track"));
        assertNotEquals(firstLogId, track.getString("extra"));

        // A token login with showLoading shows a dialog whose description text is not empty while
        // the request runs, and the dialog must be closed once the reply has arrived.
        sdk.login(json("tokenL", extra.getString("TokenL"), "id", extra.getString("Id"), "showLoading", true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(((TextView) dialog.findViewById(com.telvonix.sdk.R.id.tpf_desc_tv)).getText().toString().isEmpty());
        JSONObject reply = await("onLoginResult");
        assertEquals(4, reply.getInt("ResultCode"));
        assertEquals(userId, reply.getJSONObject("SdkInfo").getString("UserId"));
        // The token login returns the same UserId with NewAccount "false"; the login events reach
        // 2 while register events stay at 1, so this login does not count as a new registration.
        assertEquals("false", unity("onLoginResult").getJSONObject("SdkInfo").getString("NewAccount"));
        assertFalse(dialog.isShowing());
        event(e -> server.events.stream().filter(l -> "login".equals(l.optString("event"))).count() == 2);
        assertEquals(1, server.events.stream().filter(r -> "register".equals(r.optString("event"))).count());
        // A forged tokenL with a real Id is refused with ResultCode 5.
        sdk.login(json("tokenL", "forged", "id", extra.getString("Id")));
        assertEquals(5, awaitCode("onLoginResult"));
    }

    @Test
    public void channelAuthRefusesABadSignAndAReplyWithoutData() throws Exception {
        // The SDK starts with a login key the server does not share. Putting the right key back
        // into meta after start still leaves the login failing its sign check, so it is the key
        // read at start that counts; the failure comes as ResultCode 5 with SdkErrMsg "sign error"
        // and track 1200.
        meta.putString("tpf_login_app_key", "not_the_servers");
        start();
        sdk.register(json("type", 0, "account", "p2", "password", "x"));
        await("onRegisterResultEx");
        meta.putString("tpf_login_app_key", "tpf_demo_login_key");
        sdk.login(json("account", "p2", "password", "x", "type", "1", "checkType", "0"));
        JSONObject reply = await("onLoginResult");
        assertEquals(5, reply.getInt("ResultCode"));
        assertEquals("sign error", reply.getJSONObject("SdkInfo").getString("SdkErrMsg"));
        assertEquals("1200", eventWith("error", "sign error").getString("track"));

        // Port 0 lets the system pick a free port; this server answers every path with errCode 0
        // and no data field.
        HttpServer noData = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noData.createContext("/", ex -> {
            byte[] body = "{\"meta\":{\"errCode\":0}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        noData.start();
        // With tpf_login_auth_host pointed at that server, login fails with ResultCode 5 and
        // carries the reply's errCode 0 as SdkErrCode "0".
        sdk.switchEnv(json("tpf_login_auth_host", "http://127.0.0.1:" + noData.getAddress().getPort()));
        sdk.login(json("account", "p2", "password", "x", "type", "1", "checkType", "0"));
        reply = await("onLoginResult");
        noData.stop(0);
        assertEquals(5, reply.getInt("ResultCode"));
        assertEquals("0", reply.getJSONObject("SdkInfo").getString("SdkErrCode"));
    }

    @Test
    public void verifyCodeIsFetchedByGet() throws Exception {
        start();
        // A type 0 code for a phone number succeeds. Type 3 with no phone number, and type 9, both
        // answer 10021; the second case is checked in the copy sent to Unity.
        code("137", 0);
        sdk.verifyCode(json("type", 3));
        assertEquals(10021, awaitCode("onVerifyCodeResult"));
        sdk.verifyCode(json("type", 9, "phoneNum", "13900000000"));
        await("onVerifyCodeResult");
        assertEquals(10021, unity("onVerifyCodeResult").getInt("ResultCode"));
    }

    @Test
    public void forgetPwdSetsANewPassword() throws Exception {
        start();
        loggedIn("p3", "old");
        // A wrong msgCode leaves the password unchanged with 10041; with a valid type 4 code the
        // reset answers 10040, and logging in with the new password then gives ResultCode 4.
        sdk.forgetPwd(json("account", "p3", "phoneNum", "136", "msgCode", "wrong", "newPassword", "new"));
        assertEquals(10041, awaitCode("onPwdChangeResult"));
        sdk.forgetPwd(json("account", "p3", "phoneNum", "136", "msgCode", code("136", 4), "newPassword", "new"));
        assertEquals(10040, awaitCode("onPwdChangeResult"));
        sdk.login(json("account", "p3", "password", "new", "type", "1", "checkType", "0"));
        assertEquals(4, awaitCode("onLoginResult"));
    }

    @Test
    public void changePwdChecksTheOldOne() throws Exception {
        start();
        String id = loggedIn("p4", "old").getString("Id");
        // changePwd is keyed by the login's Id: a wrong current password answers 10041, and the
        // right one answers 10040.
        sdk.changePwd(json("id", id, "password", "bad", "newPassword", "new"));
        assertEquals(10041, awaitCode("onPwdChangeResult"));
        sdk.changePwd(json("id", id, "password", "old", "newPassword", "new"));
        assertEquals(10040, awaitCode("onPwdChangeResult"));
    }

    @Test
    public void touristBindsAPhone() throws Exception {
        start();
        // A type 3 registration needs no fields, and the account name is read from the reply; that
        // account then logs in with type "0" and no password, and the reply's Extra supplies the
        // Id, TokenL and GuestToken.
        sdk.register(json("type", 3));
        String account = await("onRegisterResultEx").getJSONObject("SdkExtra").getString("Account");
        sdk.login(json("account", account, "type", "0"));
        JSONObject extra = await("onLoginResult").getJSONObject("SdkInfo").getJSONObject("Extra");
        String id = extra.getString("Id");
        sdk.queryUserBind(json("id", id, "guestToken", extra.getString("GuestToken")));
        // Before any binding, queryUserBind answers 10053; after the phone bind succeeds with a
        // valid type 2 code it answers 10052, and with a forged guest token 10054.
        assertEquals(10053, awaitCode("onBindAccountResult"));
        sdk.bindAccount(json("id", id, "tokenL", extra.getString("TokenL"), "phoneNum", "135",
                "msgCode", code("135", 2), "password", "p"));
        assertEquals(10050, awaitCode("onBindAccountResult"));
        // A second bind with a forged tokenL is refused with 10051, even though the code is still
        // the current one.
        sdk.bindAccount(json("id", id, "tokenL", "forged", "phoneNum", "135", "msgCode", server.lastCode));
        assertEquals(10051, awaitCode("onBindAccountResult"));
        sdk.queryUserBind(json("id", id, "guestToken", extra.getString("GuestToken")));
        assertEquals(10052, awaitCode("onBindAccountResult"));
        sdk.queryUserBind(json("id", id, "guestToken", "forged"));
        assertEquals(10054, awaitCode("onBindAccountResult"));
    }

    @Test
    public void realNameIsVerifiedQueriedAndCarriedByLaterLogins() throws Exception {
        start();
        JSONObject extra = loggedIn("p5", "x");
        // Before verification authStatus is 0. An empty realName is refused with 10061 on
        // onRealNameVerify, while a name with an id card answers 10060 and authStatus 1 on
        // onRealNameVerifyEx.
        String user = json("userId", extra.getString("UserId"), "token", extra.getString("Token"));
        sdk.queryRealName(user);
        assertEquals(0, await("onRealNameVerifyEx").getJSONObject("SdkExtra").getInt("authStatus"));
        sdk.realNameVerify(new JSONObject(user).put("id", extra.getString("Id")).put("realName", "").toString());
        assertEquals(10061, awaitCode("onRealNameVerify"));
        sdk.realNameVerify(new JSONObject(user).put("id", extra.getString("Id")).put("realName", "Li Lei")
                .put("idCard", "110101199003070011").toString());
        JSONObject reply = await("onRealNameVerifyEx");
        assertEquals(10060, reply.getInt("ResultCode"));
        assertEquals(1, reply.getJSONObject("SdkExtra").getInt("authStatus"));
        // A forged token makes the query fail with 10061 on the plain callback.
        sdk.queryRealName(json("userId", extra.getString("UserId"), "token", "forged"));
        assertEquals(10061, awaitCode("onRealNameVerify"));
        // A later token login carries the verified name as RealName and LawInfo "1" in its Extra.
        sdk.login(json("tokenL", extra.getString("TokenL"), "id", extra.getString("Id")));
        JSONObject again = await("onLoginResult").getJSONObject("SdkInfo").getJSONObject("Extra");
        assertEquals("Li Lei", again.getString("RealName"));
        assertEquals("1", again.getString("LawInfo"));
    }

    @Test
    public void phoneIsFetchedCheckedBoundAndQueried() throws Exception {
        start();
        JSONObject extra = loggedIn("p6", "x");
        // Here the id field holds the login's UserId, not its Id, together with Token; the same
        // object gains phoneNum and then msgCode as the steps go on.
        JSONObject user = new JSONObject().put("id", extra.getString("UserId")).put("token", extra.getString("Token"));
        sdk.queryPhoneNum(user.toString());
        // Before any bind the query answers 10091. Fetching a code without phoneNum answers 10023,
        // and with it 10022.
        assertEquals(10091, awaitCode("onQueryPhoneResult"));
        sdk.fetchPhoneCode(user.toString());
        assertEquals(10023, awaitCode("onVerifyCodeResult"));
        user.put("phoneNum", "134");
        sdk.fetchPhoneCode(user.toString());
        assertEquals(10022, awaitCode("onVerifyCodeResult"));
        // A wrong msgCode fails both the check (10111) and the bind (10121); only after the issued
        // code passes the check (10110) does the bind succeed (10120), and the query then returns
        // "134".
        sdk.checkPhoneCode(user.put("msgCode", "wrong").toString());
        assertEquals(10111, awaitCode("onVerifyCodeCheckResult"));
        sdk.bindPhone(user.toString());
        assertEquals(10121, awaitCode("onBindPhoneResult"));
        sdk.checkPhoneCode(user.put("msgCode", server.lastCode).toString());
        assertEquals(10110, awaitCode("onVerifyCodeCheckResult"));
        sdk.bindPhone(user.toString());
        assertEquals(10120, awaitCode("onBindPhoneResult"));
        sdk.queryPhoneNum(user.toString());
        JSONObject reply = await("onQueryPhoneResult");
        assertEquals("134", reply.getJSONObject("SdkInfo").getJSONObject("Extra").getString("phoneNum"));
    }

    @Test
    public void giftCodeIsUsedOnce() throws Exception {
        start();
        JSONObject extra = loggedIn("p7", "x");
        // This account JSON pairs the login's Id with its GuestToken. Each post copies it through
        // its text, so the card field never lands in account, which the queries below send
        // unchanged.
        JSONObject account = new JSONObject().put("id", extra.getString("Id")).put("token", extra.getString("GuestToken"));
        sdk.postGiftCode(new JSONObject(account.toString()).put("card", "G1").toString());
        // Card G1 is accepted once with 10132 and refused on the second post with 10133; the query
        // then lists G1 first in Extra.cards, and a forged token gives 10131.
        assertEquals(10132, awaitCode("onGiftCodeResult"));
        sdk.postGiftCode(new JSONObject(account.toString()).put("card", "G1").toString());
        assertEquals(10133, awaitCode("onGiftCodeResult"));
        sdk.queryGiftCode(account.toString());
        JSONObject reply = await("onGiftCodeResult");
        assertEquals(10130, reply.getInt("ResultCode"));
        assertEquals("G1", reply.getJSONObject("SdkInfo").getJSONObject("Extra").getJSONArray("cards").getString(0));
        sdk.queryGiftCode(account.put("token", "forged").toString());
        assertEquals(10131, awaitCode("onGiftCodeResult"));
    }

    @Test
    public void protocolIsAgreedByALoggedInUser() throws Exception {
        start();
        JSONObject extra = loggedIn("p8", "x");
        // A logged-in user's UserId and Token make agreeProtocol answer 10140; an empty object
        // answers 10141.
        sdk.agreeProtocol(json("userId", extra.getString("UserId"), "token", extra.getString("Token")));
        assertEquals(10140, awaitCode("onUserProtoColResult"));
        sdk.agreeProtocol("{}");
        assertEquals(10141, awaitCode("onUserProtoColResult"));
    }
}
