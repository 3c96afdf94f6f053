/*
 * Lets ClusterHibernate read and assign the string id of objects it persists.
 */
package com.solnelio.engine.common;

public interface UUID {

	public void setId(String id);
	public String getId();
}
