// Stand-in backend (stands in for the app's server), run on 127.0.0.1:
//   java -cp target/classes backend.Backend [httpPort] [tcpPort]     (defaults 8080 and 8978)
// The app reaches it only through its own server setting (unnamed.ApiConfig); the link address
// it connects to comes back in the login answer (tcpUrl, tcpPort).
// Routes live in files of their own: add a register(Backend) call to ROUTES for a new one.
package backend;

import java.io.IOException;
import java.util.Map;
import java.util.function.Consumer;

public final class Backend {

    /** Each part's route file; its register(Backend) adds its paths to http. */
    private static final java.util.List<Consumer<Backend>> ROUTES = java.util.List.of(
            AccountRoutes::register,
            CommonRoutes::register,
            FileRoutes::register,
            PresenceRoutes::register,
            ContactsRoutes::register,
            FavoriteRoutes::register,
            ChatRoutes::register,
            StartRoutes::register,
            SosRoutes::register,
            AccountsRoutes::register,
            SoundboxRoutes::register
    );

    public final Store store = new Store();
    public final Http http = new Http(store);
    public final Link link = new Link(store);

    public Backend start(int httpPort, int tcpPort) throws IOException {
        for (Consumer<Backend> r : ROUTES) r.accept(this);
        http.start(httpPort);
        link.start(tcpPort);
        return this;
    }

    /** The account as the app reads it, with this link's address. */
    public Map<String, Object> accountJson(Store.Account a) {
        return store.accountJson(a, "127.0.0.1", link.port());
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8978;
        Backend b = new Backend().start(httpPort, tcpPort);
        System.out.println("backend: http://127.0.0.1:" + b.http.port() + "  link 127.0.0.1:" + b.link.port());
    }
}
