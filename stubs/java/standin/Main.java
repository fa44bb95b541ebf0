/*
 * Starts the stand-in server (StandInServer) with every stand-in service of this folder installed.
 * Each service adds its install line below. Run it alone, or call startAll() from a run.
 */
package standin;

public class Main {

    public static StandInServer startAll() throws Exception {
        StandInServer server = StandInServer.start();
        AccountRegistrationService.install(server);
        AaeService.install(server);
        WebStorageService.install(server);
        OneDriveService.install(server);
        BaiduService.install(server);
        AuService.install(server);
        return server;
    }

    public static void main(String[] args) throws Exception {
        startAll();
        System.out.println("stand-in server running on 127.0.0.1:" + Integer.getInteger("standin.port", 443));
    }
}
