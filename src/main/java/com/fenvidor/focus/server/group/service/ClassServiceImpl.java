/*
 * Passes class reads and bulk saves straight through to ClassRepository, adding no logic of its
 * own.
 */
package com.fenvidor.focus.server.group.service;

import com.fenvidor.focus.server.group.entity.Class;
import com.fenvidor.focus.server.group.repository.ClassRepository;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ClassServiceImpl implements ClassService {

	private final ClassRepository classRepository;

	/**
	 * Spring injects the repository here; the final field keeps it fixed after construction.
	 */
	public ClassServiceImpl(ClassRepository classRepository) {
		this.classRepository = classRepository;
	}

	/**
	 * A modifiable list, with each class's students and instructors loaded.
	 */
	@Override
	public List<Class> getClassesBySchoolId(long schoolId) {
		return classRepository.findBySchoolId(schoolId);
	}

	@Override
	public List<Class> saveAll(List<Class> classes) {
		// JpaRepository.saveAll inserts classes with a null id and merges the rest, so callers
		// should keep using the returned instances.
		return classRepository.saveAll(classes);
	}

}
