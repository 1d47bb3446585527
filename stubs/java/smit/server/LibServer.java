package smit.server;

/**
 * Stand-in for the SMIT SDK's LibServer: the link to the SMIT service and TMS servers. No such
 * server is reachable: requests are dropped and no response arrives.
 */
public class LibServer {

    public static void initServer(Server server, String param) {
    }

    public static void initTMSServer(Server server, String param) {
    }

    public static void send(byte[] data) {
    }

    public static void sendtms(byte[] data) {
    }
}
