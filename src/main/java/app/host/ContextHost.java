/*
 * Lets helpers ask their owner for a Context without knowing the owner's type.
 */
package app.host;

import android.content.Context;

/**
 * Implemented by objects that give helpers a Context to work with.
 */
public interface ContextHost {

    Context getHostContext();

}
