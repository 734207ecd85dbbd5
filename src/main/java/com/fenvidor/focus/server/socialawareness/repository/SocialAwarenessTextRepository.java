/*
 * Spring Data repository for social_awareness_text; besides the inherited CRUD methods it adds one
 * native query that returns every text sorted by ascending id.
 */
package com.fenvidor.focus.server.socialawareness.repository;

import com.fenvidor.focus.server.socialawareness.entity.SocialAwarenessText;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface SocialAwarenessTextRepository extends JpaRepository<SocialAwarenessText, Long> {

	@Query(value = "SELECT * FROM social_awareness_text ORDER BY social_awareness_text_id ASC", nativeQuery = true)
	List<SocialAwarenessText> findAllOrderById();

}
