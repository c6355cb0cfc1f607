package app.host;

import androidx.fragment.app.c_2;

/**
 * Exposes a c_2 held by the implementer through getFragment.
 */
public interface FragmentHost {

    c_2 getFragment();

}
