// Stand-in (stubs/backend): the server's side of mart carts, invoices, orders, deliveries, feedback, chat (issue 10).
package stubs.backend;

final class MartOrdersApi {
    private MartOrdersApi() {
    }

    static void install(Backend backend) {
    }
}
