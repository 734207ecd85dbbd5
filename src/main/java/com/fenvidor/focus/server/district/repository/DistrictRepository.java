/*
 * Looks up district rows with native SQL by account, id, clever_id, registration code or license
 * key, and pages through all districts or those whose name matches a pattern. Single-row finders
 * yield null when nothing matches and throw when several rows do.
 */
package com.fenvidor.focus.server.district.repository;

import com.fenvidor.focus.server.district.entity.District;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface DistrictRepository extends JpaRepository<District, Long>{

	@Query(value = "SELECT * FROM district WHERE account_id = ?1", nativeQuery=true)
	District findByAccountId(Long accountId);

	@Query(value = "SELECT * FROM district WHERE district_id = ?1", nativeQuery=true)
	District findByDistrictId(Long districtId);

	@Query(value = "SELECT * FROM district WHERE clever_id = ?1", nativeQuery=true)
	District findByDistrictCleverId(String cleverId);

	@Query(value = "SELECT * FROM district WHERE registration_code = ?1", nativeQuery=true)
	District findByRegistrationCode(String registrationCode);
	
	@Query(value = "SELECT * FROM district WHERE license_key = ?1", nativeQuery=true)
	List<District> findByLicenseKey(String licenseKey);
	
	/**
	 * Inner joins account and keeps only districts whose account username is non-null and
	 * non-empty, so a district without a matching account row drops out.
	 */
	@Query(value = "SELECT distr.* FROM district distr JOIN account acc ON distr.account_id = acc.account_id WHERE acc.username IS NOT NULL AND acc.username != ''", nativeQuery = true)
	List<District> getAllDistricts();

	@Query(value = "SELECT * FROM district", nativeQuery = true)
	Page<District> findAllDistricts(Pageable pageable);

	/**
	 * The argument reaches LIKE unchanged, so callers add any % wildcards themselves, e.g.
	 * "%North%" to match anywhere in the name.
	 */
	@Query(value = "SELECT * FROM district WHERE district_name LIKE ?1", nativeQuery = true)
	Page<District> findByDistrictName(String name, Pageable pageable);


}
