/*
 * Reads school rows with native SQL by account, id, clever_id, district, registration code,
 * license key or name pattern, with paged and full listings. Single-row finders yield null when
 * nothing matches and throw when several rows do. startSyncBySchoolId is the only write: a
 * conditional update that lets one caller at a time claim a school's sync flag.
 */
package com.fenvidor.focus.server.school.repository;

import com.fenvidor.focus.server.school.entity.School;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface SchoolRepository extends JpaRepository<School, Long>{


	@Query(value = "SELECT * FROM school WHERE account_id = ?1 ", nativeQuery=true)
	List<School> findByAccountId(Long accountId);

	@Query(value = "SELECT * FROM school WHERE school_id = ?1 ", nativeQuery=true)
	School findBySchoolId(Long schoolId);

	@Query(value = "SELECT * FROM school", nativeQuery = true)
	Page<School> findAllSchools(Pageable pageable);

	/**
	 * Callers supply the % wildcards, since the argument reaches LIKE unchanged; a pattern without
	 * them matches only the exact name.
	 */
	@Query(value = "SELECT * FROM school WHERE school_name LIKE ?1", nativeQuery = true)
	Page<School> findBySchoolName(String name, Pageable pageable);

	@Query(value = "SELECT * FROM school WHERE clever_id = ?1 ", nativeQuery=true)
	School findByCleverSchoolId(String cleverId);

	/**
	 * Sorted by school_name, so callers get a district's schools alphabetically rather than in an
	 * unspecified order.
	 */
	@Query(value = "SELECT * FROM school WHERE district_id = ?1 ORDER BY school_name", nativeQuery=true)
	List<School> findByDistrictId(Long districtId);

	@Query(value = "SELECT * FROM school WHERE registration_code = ?1", nativeQuery=true)
	School findByRegistrationCode(String registrationCode);
	
	@Query(value = "SELECT * FROM school WHERE license_key = ?1", nativeQuery=true)
	List<School> findByLicenseKey(String licenseKey);

	@Query(value = "SELECT * FROM school ORDER BY school_id ASC", nativeQuery=true)
	List<School> findAllSchoolsOrderBySchoolIdASC();

	/**
	 * Keeps only schools whose joined account has a non-null, non-empty username; schools without
	 * a matching account row drop out of the inner join.
	 */
	@Query(value = "SELECT sch.*,acc.username FROM school sch JOIN account acc ON sch.account_id = acc.account_id WHERE acc.username IS NOT NULL AND acc.username != ''", nativeQuery = true)
	List<School> getAllSchools();

	/**
	 * Sets sync_progressed only where it is clear, in one statement. Returns 0 when a sync of the
	 * school is already running.
	 */
	@Transactional
	@Modifying
	@Query(value = "UPDATE school SET sync_progressed = 1 WHERE school_id = ?1 AND sync_progressed = 0", nativeQuery = true)
	int startSyncBySchoolId(long schoolId);

}
