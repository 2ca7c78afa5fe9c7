/*
 * Runs the user calls first with the official user and then with a channel user. channel() sets
 * tpf_official to "false" and names StubChannelUser under tpf_facade_1 in the manifest meta data
 * before calling start, so it must come first in each channel test. The official user returns
 * false from every channel call checked and reports user type 0, while the channel user answers
 * through the same Unity callbacks with its own reply codes.
 */
package com.telvonix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/** The channel user calls and submitInfo with a third-party channel, chosen by the manifest; the official user supports none. */
public class ChannelJobsTest extends SdkTestBase {

    private void channel() throws Exception {
        meta.putString("tpf_official", "false");
        meta.putString("tpf_facade_1", "com.telvonix.stub.StubChannelUser");
        start();
    }

    @Test
    public void officialUserSupportsNoChannelCall() throws Exception {
        start();
        assertFalse(sdk.exit() || sdk.logout() || sdk.switchLogin() || sdk.getUserInfo() || sdk.relateAccount()
                || sdk.isSupportStartAuth() || sdk.isAutoPopAuth() || sdk.submitInfo(json("RoleId", "r1")));
        assertEquals(0, sdk.getCurrentUserType());
    }

    @Test
    public void channelLoginTakesTheNonOfficialBranch() throws Exception {
        // A channel login takes the non-official branch: SdkInfo is flat, with ErrorCode "4", a
        // ChannelUid starting with "ch", LawInfo "0" and no Extra, and its UserId matches the
        // login event.
        channel();
        sdk.login(json("account", "hero"));
        JSONObject info = await("onLoginResult").getJSONObject("SdkInfo");
        assertEquals("4", info.getString("ErrorCode"));
        assertTrue(info.getString("ChannelUid").startsWith("ch"));
        assertEquals("0", info.getString("LawInfo"));
        assertFalse(info.has("Extra"));
        assertEquals(info.getString("UserId"), event("login").getString("userId"));
        // After the channel login the user type becomes 1 and isAutoPopAuth returns true.
        assertEquals(1, sdk.getCurrentUserType());
        assertTrue(sdk.isAutoPopAuth());
    }

    @Test
    public void logoutThenExit() throws Exception {
        channel();
        // Logout before any login answers 9. After a login it answers 8 and an event with type "1"
        // is recorded, and exit then answers 12.
        sdk.logout();
        assertEquals(9, awaitCode("onLogoutResult"));
        sdk.login(json("account", "hero"));
        await("onLoginResult");
        sdk.logout();
        assertEquals(8, awaitCode("onLogoutResult"));
        eventWith("type", "1");
        sdk.exit();
        assertEquals(12, awaitCode("onExitResult"));
    }

    @Test
    public void switchLoginLogsInAgain() throws Exception {
        channel();
        sdk.login(json("account", "hero"));
        String userId = await("onLoginResult").getJSONObject("SdkInfo").getString("UserId");
        // switchLogin returns true, fires onSwitchAccount and then a fresh onLoginResult with
        // ResultCode 4 for the same UserId.
        assertTrue(sdk.switchLogin());
        await("onSwitchAccount");
        JSONObject again = await("onLoginResult");
        assertEquals(4, again.getInt("ResultCode"));
        assertEquals(userId, again.getJSONObject("SdkInfo").getString("UserId"));
    }

    @Test
    public void userInfoCarriesTheSubmittedRole() throws Exception {
        channel();
        // getUserInfo before login answers 56. After a login and submitInfo it answers 55 under
        // Key CommonEventKey_UserInfo, carrying the submitted RoleName.
        sdk.getUserInfo();
        assertEquals(56, awaitCode("onCommonResult"));
        sdk.login(json("account", "hero"));
        await("onLoginResult");
        assertTrue(sdk.submitInfo(json("RoleId", "r7", "RoleName", "Knight")));
        sdk.getUserInfo();
        JSONObject reply = await("onCommonResult");
        assertEquals(55, reply.getInt("ResultCode"));
        assertEquals("CommonEventKey_UserInfo", reply.getString("Key"));
        assertEquals("Knight", reply.getJSONObject("SdkInfo").getString("RoleName"));
        // On the channel user, relateAccount answers 10050 through onBindAccountResult.
        sdk.relateAccount();
        assertEquals(10050, awaitCode("onBindAccountResult"));
    }
}
