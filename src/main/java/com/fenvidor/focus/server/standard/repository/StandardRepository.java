package com.fenvidor.focus.server.standard.repository;

import com.fenvidor.focus.server.standard.entity.Standard;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface StandardRepository extends JpaRepository<Standard, Long> {

	@Query(value = "SELECT * FROM standard ORDER BY standard_id ASC", nativeQuery = true)
	List<Standard> findAllOrderByStandardIdAsc();

}
