/*
 * Reads relationship-skills options ordered by id, either all of them or only those of one
 * assessment child category.
 */
package com.fenvidor.focus.server.relationshipskills.repository;

import com.fenvidor.focus.server.relationshipskills.entity.RelationshipSkillsText;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface RelationshipSkillsTextRepository extends JpaRepository<RelationshipSkillsText, Long> {

	@Query(value = "SELECT * FROM relationship_skills_text ORDER BY relationship_skills_text_id ASC", nativeQuery = true)
	List<RelationshipSkillsText> findAllTexts();

	/**
	 * Matches the category by exact string equality on the stored column; a category with no
	 * options gives an empty list, and the id order keeps repeated calls stable.
	 */
	@Query(value = "SELECT * FROM relationship_skills_text WHERE assessment_child_category = ?1 ORDER BY relationship_skills_text_id ASC", nativeQuery = true)
	List<RelationshipSkillsText> findByAssessmentChildCategory(String assessmentChildCategory);

}
