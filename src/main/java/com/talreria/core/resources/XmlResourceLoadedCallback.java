package com.talreria.core.resources;

/**
 * Receives a resource loaded from the DFMP. It is called on the loading thread, so callers move
 * to the UI thread themselves.
 */
public interface XmlResourceLoadedCallback<T> {

	void xmlResourceLoaded(T resource);
}
