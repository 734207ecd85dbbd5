package com.fenvidor.focus.server.clever.service;

import com.fenvidor.focus.server.clever.model.AccessToken;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClient;

import com.fasterxml.jackson.databind.JsonNode;

@Service
public class CleverServiceImpl implements CleverService {

	private final RestClient restClient;

	public CleverServiceImpl(RestClient.Builder builder,
							 @Value("${clever.oauth-url}") String oauthUrl,
							 @Value("${clever.client-id}") String clientId,
							 @Value("${clever.client-secret}") String clientSecret) {
		this.restClient = builder.baseUrl(oauthUrl)
				.defaultHeaders(headers -> headers.setBasicAuth(clientId, clientSecret))
				.build();
	}

	/**
	 * The app's token for the district, from the OAuth tokens endpoint with the app's client id and
	 * secret. Returns null when the district has no token for this app.
	 */
	@Override
	public AccessToken getAccessTokenByDistrictCleverId(String districtCleverId) {
		JsonNode tokens = restClient.get()
				.uri("/oauth/tokens?owner_type=district&district={district}", districtCleverId)
				.retrieve()
				.body(JsonNode.class);
		for (JsonNode token : tokens.path("data")) {
			if (districtCleverId.equals(token.path("owner").path("id").asText())) {
				AccessToken accessToken = new AccessToken();
				accessToken.setAccess_token(token.path("access_token").asText());
				return accessToken;
			}
		}
		return null;
	}

}
