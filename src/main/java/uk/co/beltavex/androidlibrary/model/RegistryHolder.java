/*
 * Serializable holder for a single FragmentRegistry reference, initially null.
 */
package uk.co.beltavex.androidlibrary.model;

import java.io.Serializable;

public final class RegistryHolder implements Serializable {

    public FragmentRegistry registry;


    public RegistryHolder() {
		registry = null;
	}
}
