/*
 * Contract for loading a school's classes and saving classes in bulk.
 */
package com.fenvidor.focus.server.group.service;

import com.fenvidor.focus.server.group.entity.Class;

import java.util.List;

public interface ClassService {

	List<Class> getClassesBySchoolId(long schoolId);

	List<Class> saveAll(List<Class> classes);

}
