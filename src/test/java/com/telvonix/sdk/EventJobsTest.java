/*
 * Drives the SDK's event calls through the host activity and reads back what the server recorded:
 * a custom event, coin and item trades, and a game quest. The assertions check how the request
 * keys map onto the reported context fields. The first test then uses reflection to reach the
 * event agent's static handler and its OkHttp client, and checks that every pooled connection ends
 * idle. The second test shows what is reported for a quest whose amount is not a number.
 */
package com.telvonix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvonix.sdk.module.TPFEventAgent;
import com.telvonix.sdk.net.event.TPFEventHandler;

import java.lang.reflect.Field;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.Test;

/** The game's events, built by TPFEventHandler and accepted by the event server. */
public class EventJobsTest extends SdkTestBase {

    @Test
    public void eachGameEventArrivesWithItsFields() throws Exception {
        // start() must come first, because it inits the SDK and waits for onInitResult.
        start();
        assertTrue(sdk.eventReport("evt_1", "open_shop", "{\"from\":\"menu\"}"));
        // eventWith polls server.events for up to 10 s, so the report does not need to have
        // arrived when eventReport returns.
        JSONObject user = eventWith("eventId", "evt_1");
        assertEquals("open_shop", user.getString("eventType"));
        assertEquals("{\"from\":\"menu\"}", user.getString("extra"));

        sdk.coinTradeEvent(json("TradeType", "1", "OrderId", "c1", "CoinId", "gold", "CoinAmount", "50",
                "BalanceAmount", 150, "Free", 0, "AccountType", 1));
        JSONObject coin = event("coin_trade");
        assertEquals(50, coin.getLong("coinAmount"));
        assertEquals(150, coin.getLong("balanceAmount"));
        assertEquals("gold", coin.getString("coinId"));

        sdk.propTradeEvent(json("TradeType", "2", "OrderId", "i1", "PropId", "sword", "PropAmount", 3));
        JSONObject item = event("item_trade");
        assertEquals("sword", item.getString("itemId"));
        assertEquals(3, item.getLong("itemAmount"));
        assertEquals(sdk.getDeviceId(), item.getString("deviceId"));

        // The empty TaskId and the missing place and server ids all come back as "0" below, and
        // the string "12" is read back as the int 12.
        sdk.gameTaskEvent(json("TaskId", "", "TaskType", "main", "TaskCoinAmount", "12"));
        JSONObject quest = event("game_quest");
        assertEquals("0", quest.getString("questId"));
        assertEquals("main", quest.getString("questType"));
        assertEquals("0", quest.getString("placeId"));
        assertEquals(12, quest.getInt("coinAmount"));
        assertEquals("0", quest.getString("serverId"));

        // Each answered report hands its connection back to the client's pool.
        Field handler = TPFEventAgent.class.getDeclaredField("handler");
        Field client = TPFEventHandler.class.getDeclaredField("client");
        handler.setAccessible(true);
        client.setAccessible(true);
        // handler.get(null) reads a static field, and client is then read from the handler
        // instance it holds.
        ConnectionPool pool = ((OkHttpClient) client.get(handler.get(null))).connectionPool();
        // Connections turn idle only after their responses finish. The loop runs the main looper
        // for up to 5 s and stops early once the idle count reaches the total.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && pool.idleConnectionCount() < pool.connectionCount(); ) {
            idle();
        }
        // Without this check, an empty pool would pass the next assertion as 0 equals 0.
        assertTrue(pool.connectionCount() > 0);
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());
    }

    @Test
    public void aBadQuestAmountDropsTheBaseParams() throws Exception {
        start();
        // "twelve" is not a number, so the asserts below expect coinId to still default to "0"
        // while coinAmount and base params such as deviceId are absent.
        sdk.gameTaskEvent(json("TaskId", "q9", "TaskCoinAmount", "twelve"));
        JSONObject quest = eventWith("questId", "q9");
        assertEquals("0", quest.getString("coinId"));
        assertFalse(quest.has("coinAmount"));
        assertFalse(quest.has("deviceId"));
    }
}
