package history;

/**
 * The delivery tab of the history screen: past courier deliveries.
 */
public class DeliveryFragment extends OrdersTabFragment {
    @Override
    protected String getDeliveryType() {
        return "delivery";
    }
}
