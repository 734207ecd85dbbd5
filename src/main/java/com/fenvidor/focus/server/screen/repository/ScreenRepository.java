/*
 * Reads every screen as a lightweight projection instead of full entities.
 */
package com.fenvidor.focus.server.screen.repository;

import com.fenvidor.focus.server.screen.entity.Screen;
import com.fenvidor.focus.server.screen.view.ScreenView;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ScreenRepository extends JpaRepository<Screen, Long> {

	/**
	 * Selects exactly the columns named by ScreenView's getters so the projection maps by name;
	 * rows come sorted by screen_id ascending.
	 */
	@Query(value = "SELECT screen_id, name, name_es FROM screen ORDER BY screen_id", nativeQuery = true)
	List<ScreenView> getAllScreenList();

}
