package history;

/**
 * The food tab of the history screen: past food orders.
 */
public class FoodFragment extends OrdersTabFragment {
    @Override
    protected String getDeliveryType() {
        return "food";
    }
}
