package com.talreria.core.model;

import java.util.HashMap;

/**
 * Builds a transferrable object from the map the DFMP sent for it.
 */
public interface TransferrableObjectFactory<T> {

	T createObject(HashMap<String, ?> attributes);
}
