/*
 * Declares one lookup returning every standard sorted by ascending id.
 */
package com.fenvidor.focus.server.standard.service;

import com.fenvidor.focus.server.standard.entity.Standard;

import java.util.List;

public interface StandardService {

	List<Standard> getAllStandardsOrderByStandardIdAsc();

}
