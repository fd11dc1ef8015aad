/*
 * Serializable model base holding one int style value, which can be set but is not read here.
 */
package com.lb.cycs360.auto.app.model;

import java.io.Serializable;

public class BaseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int style;

	public void setStyle(int style) {
		this.style = style;
	}
}
