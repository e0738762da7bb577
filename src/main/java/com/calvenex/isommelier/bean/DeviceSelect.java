/*
 * Serializable holder for a device's ID, name and state as public String fields, with no
 * accessors.
 */
package com.calvenex.isommelier.bean;

import java.io.Serializable;

public class DeviceSelect implements Serializable{
	public String ID,name,state;

	private static final long serialVersionUID = -136519615517917023L;
}
