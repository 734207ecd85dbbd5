/*
 * Contract for pushing a JSON text to every live connection of one school.
 */
package com.fenvidor.focus.server.websocket.service;

public interface RealTimeMessageService {

	void sendMessage(long school_id, String json);

}
