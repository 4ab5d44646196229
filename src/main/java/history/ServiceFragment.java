package history;

/**
 * The service tab of the history screen: past service orders.
 */
public class ServiceFragment extends OrdersTabFragment {
    @Override
    protected String getDeliveryType() {
        return "service";
    }
}
