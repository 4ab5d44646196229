package fragments;

import androidx.fragment.app.Fragment;

/**
 * The base of the fragments the map screen (MainDrawerActivity) swaps in its frame: the trip map
 * (TripScreen) and the ongoing trip (TripFragment).
 */
public abstract class BaseFragment extends Fragment {
}
