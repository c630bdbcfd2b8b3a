package network;

import android.os.Looper;

import com.jalladex.custom.AppTestCase;
import com.jalladex.custom.net.entity.CityData;

import org.junit.Test;

import java.io.IOException;
import java.net.*;
import java.util.*;

import util.JsonUtils;

import static org.junit.Assert.*;

public class ApiTest extends AppTestCase {
    private final Response[] reply = new Response[1];
    private final Http.Callback callback = (tag, response) -> {
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        assertEquals("http://api.cinema.example/cinema/list", tag);
        reply[0] = response;
    };

    @Test
    public void requestReachesTheServerAndComesBackParsedOnTheMainThread() throws Exception {
        Api.getCinemas(callback);
        idleUntil(() -> reply[0] != null);
        assertTrue(reply[0].isSuccess());
        CityData[] cities = JsonUtils.fromJson(reply[0].data, CityData[].class);
        assertEquals(2, cities.length);
        assertNotNull(cities[0].cinemas.get(0).name);
    }

    @Test
    public void serverDownGivesAFailedResponseWithAMessage() throws Exception {
        setServerUp(false);
        Api.getCinemas(callback);
        idleUntil(() -> reply[0] != null);
        setServerUp(true);
        assertFalse(reply[0].isSuccess());
        assertFalse(reply[0].message.isEmpty());
    }

    @Test
    public void withoutTheSettingRequestsGoOverHttps() throws Exception {
        var asked = new ArrayList<URI>();
        var system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                asked.add(uri);
                throw new IllegalArgumentException("no network here");
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        System.clearProperty("cinema.server");
        try {
            Api.getCinemas(callback);
            idleUntil(() -> reply[0] != null);
        } finally {
            ProxySelector.setDefault(system);
        }
        assertTrue(asked.contains(URI.create("https://api.cinema.example/cinema/list")));
    }
}
