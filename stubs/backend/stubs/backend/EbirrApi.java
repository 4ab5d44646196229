// Stand-in (stubs/backend): the server's side of the ebirr wallet (issue 8).
package stubs.backend;

final class EbirrApi {
    private EbirrApi() {
    }

    static void install(Backend backend) {
    }
}
