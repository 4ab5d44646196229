// Stand-in (stubs/backend): the server's side of sign-in, registration, profile, settings, contact, notifications (issues 4 and 6).
package stubs.backend;

final class AccountApi {
    private AccountApi() {
    }

    static void install(Backend backend) {
    }
}
