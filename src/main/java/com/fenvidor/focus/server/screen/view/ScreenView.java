/*
 * Projection of a screen's id with its English and Spanish names.
 */
package com.fenvidor.focus.server.screen.view;

public interface ScreenView {

	Long getScreen_id();

	String getName();

	String getName_es();

}
