package network;

import android.os.Looper;

import com.jalladex.custom.AppTestCase;
import com.jalladex.custom.net.entity.CityData;

import org.junit.Test;

import java.util.List;

import util.JsonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ApiTest extends AppTestCase {
    private final Response[] reply = new Response[1];
    private final Http.Callback callback = new Http.Callback() {
        @Override
        public void onResult(String tag, Response response) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            assertEquals("http://api.cinema.example/cinema/list", tag);
            reply[0] = response;
        }
    };

    @Test
    public void requestReachesTheServerAndComesBackParsedOnTheMainThread() throws Exception {
        Api.getCinemas(callback);
        idleUntil(() -> reply[0] != null);
        assertTrue(reply[0].isSuccess());
        List<CityData> cities = JsonUtils.fromJson(reply[0].data,
                new com.google.gson.reflect.TypeToken<List<CityData>>() { }.getType());
        assertEquals(2, cities.size());
        assertNotNull(cities.get(0).cinemas.get(0).name);
    }

    @Test
    public void serverDownGivesAFailedResponseWithAMessage() throws Exception {
        String server = System.getProperty("cinema.server");
        System.setProperty("cinema.server", "http://127.0.0.1:1");
        try {
            Api.getCinemas(callback);
            idleUntil(() -> reply[0] != null);
        } finally {
            System.setProperty("cinema.server", server);
        }
        assertFalse(reply[0].isSuccess());
        assertFalse(reply[0].message.isEmpty());
    }
}
