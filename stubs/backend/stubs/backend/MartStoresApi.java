// Stand-in (stubs/backend): the server's side of mart stores, products, favourites, reviews (issue 9).
package stubs.backend;

final class MartStoresApi {
    private MartStoresApi() {
    }

    static void install(Backend backend) {
    }
}
