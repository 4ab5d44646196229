package fragments;

import androidx.fragment.app.Fragment;

/**
 * The order history part of the mart; the screens that load order history log under this
 * class's name.
 */
public class OrderHistoryFragment extends Fragment {
}
