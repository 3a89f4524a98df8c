/*
 * Keeps a per-session map of named attributes and the time the session object was built, leaving
 * channel-specific operations to subclasses; values live until dispose.
 */
package com.sshtools.netty;

import com.sshtools.common.io.Session;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSession implements Session {

	Map<String, Object> attributes = new HashMap<String, Object>();
	long creationTime = System.currentTimeMillis();

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public Object getAttribute(String name, Object def) {
		// Checks the key rather than the value, so an attribute explicitly set to null returns
		// null here, not the default.
		if (attributes.containsKey(name)) {
			return attributes.get(name);
		}
		return def;
	}

	public void setAttribute(String name, Object obj) {
		attributes.put(name, obj);
	}

	public boolean containsAttribute(String name) {
		return attributes.containsKey(name);
	}

	public long getCreationTime() {
		return creationTime;
	}

	public void dispose() {
		// Replacing the value of an existing key is not a structural change, so the loop does not
		// fail; keys remain, so containsAttribute stays true and getAttribute with a default
		// returns null.
		for (String key : attributes.keySet()) {
			attributes.put(key, null);
		}
	}

}
