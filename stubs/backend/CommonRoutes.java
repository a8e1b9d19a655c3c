// Stand-in backend (stands in for the app's server): what the app fetches at start (fraud words,
// the wristband settings of unnamed/HttpHelper), the web pages' addresses and the sensitive-word check.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static backend.Http.ok;

public final class CommonRoutes {

    private CommonRoutes() {
    }

    public static void register(Backend b) {
        Store s = b.store;
        Http h = b.http;

        h.onOpen("/app/common/v1/getFraudWords", r -> {
            synchronized (s.fraudWords) {
                return ok(new ArrayList<>(s.fraudWords));
            }
        });
        // Wristband settings A, B, C (unnamed/HttpHelper.fetchTelphoneConfigA..C at start): what
        // the server keeps for the app's telephone features, by kind.
        for (String kind : new String[]{"A", "B", "C"}) {
            h.onOpen("/app/common/v1/getTelphoneConfig" + kind,
                    r -> ok(s.telphoneConfig.computeIfAbsent(kind, k -> new LinkedHashMap<>())));
        }
        // The web pages this server hosts, by the names WebActivity reads (signAddr, help, feedback,
        // privacyPolicy, ...): it hosts none, so each page opens at the address the app names.
        h.onOpen("/app/common/v1/getBusinessAddr", r -> ok(Map.of()));
        // Sensitive-word check (unnamed/HttpHelper.postWithAppCode hands data on as the answer):
        // {"status":"00000","result":true when the text holds a listed word}.
        h.onOpen("/sw/isContains", r -> {
            String text = r.str("content");
            boolean hit = false;
            synchronized (s.fraudWords) {
                for (String w : s.fraudWords) hit |= !w.isEmpty() && text.contains(w);
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("status", "00000");
            d.put("result", hit);
            return ok(d);
        });
    }

}
