/*
 * Serves instructor reads and bulk saves through InstructorRepository and creates registration
 * codes. A code is built from random characters and rebuilt until the repository reports that no
 * instructor holds it yet.
 */
package com.fenvidor.focus.server.instructor.service;

import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.instructor.repository.InstructorRepository;

import java.security.SecureRandom;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class InstructorServiceImpl implements InstructorService {

	private static final String CODE_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final int CODE_LENGTH = 8;
	/**
	 * One generator shared by every call; SecureRandom supports use from several threads.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private final InstructorRepository instructorRepository;

	public InstructorServiceImpl(InstructorRepository instructorRepository) {
		this.instructorRepository = instructorRepository;
	}

	@Override
	public List<Instructor> getInstructorsBySchoolId(long schoolId) {
		return instructorRepository.findBySchoolId(schoolId);
	}

	/**
	 * An 8-character code that no stored instructor holds yet.
	 */
	@Override
	public String generateRegistrationCodeForInstructor() {
		String code;
		// Each pass draws a whole new code, and the loop ends as soon as the count query finds no
		// instructor with it.
		do {
			StringBuilder builder = new StringBuilder(CODE_LENGTH);
			for (int i = 0; i < CODE_LENGTH; i++) {
				// nextInt(32) yields 0 to 31, so every symbol is equally likely at each position.
				builder.append(CODE_CHARACTERS.charAt(RANDOM.nextInt(CODE_CHARACTERS.length())));
			}
			code = builder.toString();
		} while (instructorRepository.countByRegistrationCode(code) > 0);
		return code;
	}

	@Override
	public List<Instructor> saveAll(List<Instructor> instructors) {
		return instructorRepository.saveAll(instructors);
	}

}
