/*
 * Spring configuration that turns on WebSocket support and registers the injected
 * RealTimeMessageServiceImpl as the handler for school socket paths.
 */
package com.fenvidor.focus.server.websocket.config;

import com.fenvidor.focus.server.websocket.service.RealTimeMessageServiceImpl;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

@Configuration
@EnableWebSocket
public class WebSocketConfig implements WebSocketConfigurer {

	private final RealTimeMessageServiceImpl realTimeMessageService;

	public WebSocketConfig(RealTimeMessageServiceImpl realTimeMessageService) {
		this.realTimeMessageService = realTimeMessageService;
	}

	@Override
	public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
		// The single star matches exactly one path segment, so /ws/schools/5 is handled but
		// /ws/schools/5/x is not.
		registry.addHandler(realTimeMessageService, "/ws/schools/*");
	}

}
