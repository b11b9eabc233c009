package com.cs.csgamesdk;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.PlatformRoutes;

/** The game's login through the platform's screens. */
@RunWith(RobolectricTestRunner.class)
public class PlatformLoginTest extends PlatformTestBase {

    @Test
    public void accountLoginRepliesWithTheUser() throws Exception {
        String userId = PlatformRoutes.addUser("player1", "secret1");
        launch();
        JSONObject login = loginWithPassword("player1", "secret1");
        assertEquals(userId, login.getString("userId"));
        assertEquals("9377", login.getString("channel"));
    }
}
