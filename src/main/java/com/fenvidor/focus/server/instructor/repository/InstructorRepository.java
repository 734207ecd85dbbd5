/*
 * Native-SQL reads over the instructor table: the instructors of a school, and how many
 * instructors hold a given registration code.
 */
package com.fenvidor.focus.server.instructor.repository;

import com.fenvidor.focus.server.instructor.entity.Instructor;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface InstructorRepository extends JpaRepository<Instructor, Long> {

	@Query(value = "SELECT * FROM instructor WHERE school_id = ?1", nativeQuery = true)
	List<Instructor> findBySchoolId(long schoolId);

	/**
	 * Returns a count instead of rows so the code generator can test for a clash without loading
	 * entities; zero means the code is free.
	 */
	@Query(value = "SELECT COUNT(*) FROM instructor WHERE registration_code = ?1", nativeQuery = true)
	long countByRegistrationCode(String registrationCode);

}
