// Stand-in (stubs/backend): the server's side of Google's geocoding request, from the seed file's places.
package stubs.backend;

final class GeocodingApi {
    private GeocodingApi() {
    }

    static void install(Backend backend) {
    }
}
