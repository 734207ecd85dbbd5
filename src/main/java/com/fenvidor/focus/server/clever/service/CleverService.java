/*
 * Contract for looking up this app's Clever access token for one district id.
 */
package com.fenvidor.focus.server.clever.service;

import com.fenvidor.focus.server.clever.model.AccessToken;

public interface CleverService {

	AccessToken getAccessTokenByDistrictCleverId(String districtCleverId);

}
