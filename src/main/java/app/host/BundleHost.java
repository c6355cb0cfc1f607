/*
 * Declares one accessor through which an implementer supplies an Android Bundle.
 */
package app.host;

import android.os.Bundle;

public interface BundleHost {

    Bundle getBundle();

}
