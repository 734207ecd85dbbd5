package com.fenvidor.focus.server.websocket.service;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

/**
 * The WebSocket endpoint /ws/schools/{school_id}: a client connected there receives the messages
 * sent for that school.
 */
@Service
public class RealTimeMessageServiceImpl extends TextWebSocketHandler implements RealTimeMessageService {

	private final Map<Long, Set<WebSocketSession>> sessionsBySchool = new ConcurrentHashMap<>();

	@Override
	public void afterConnectionEstablished(WebSocketSession session) {
		sessionsBySchool.computeIfAbsent(schoolId(session), id -> ConcurrentHashMap.newKeySet()).add(session);
	}

	@Override
	public void afterConnectionClosed(WebSocketSession session, CloseStatus status) {
		sessionsBySchool.getOrDefault(schoolId(session), Set.of()).remove(session);
	}

	/**
	 * Sends the text to every open connection of the school. A connection that cannot be written
	 * to is printed and skipped.
	 */
	@Override
	public void sendMessage(long school_id, String json) {
		for (WebSocketSession session : sessionsBySchool.getOrDefault(school_id, Set.of())) {
			try {
				synchronized (session) {
					session.sendMessage(new TextMessage(json));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static long schoolId(WebSocketSession session) {
		String path = session.getUri().getPath();
		return Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
	}

}
