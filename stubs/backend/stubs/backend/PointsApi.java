// Stand-in (stubs/backend): the server's side of points, referral, vouchers, promotions, wallet, payment methods, charity (issue 7).
package stubs.backend;

final class PointsApi {
    private PointsApi() {
    }

    static void install(Backend backend) {
    }
}
