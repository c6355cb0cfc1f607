package app.host;

import androidx.fragment.app.FragmentActivity;

/**
 * Exposes the FragmentActivity held by the implementer through getFragmentActivity.
 */
public interface FragmentHost {

    FragmentActivity getFragmentActivity();

}
