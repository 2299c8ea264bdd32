/*
 * A two-value enum naming a visible or an invisible state.
 */
package com.cyroza.engine.widget;

public enum VisibilityState{
	Visible,Invisible;
}
