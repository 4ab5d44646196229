// Stand-in (stubs/backend): the server's side of trips, their statuses, history, ratings, chats, emergency contacts (issue 5).
package stubs.backend;

final class RideApi {
    private RideApi() {
    }

    static void install(Backend backend) {
    }
}
