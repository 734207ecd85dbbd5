/*
 * Pulls one school's roster from Clever and mirrors it into local school, instructor, account,
 * student, access-code and class records. syncSchoolNonAsync claims a per-school sync flag,
 * refreshes the school row, and then fetches instructors, staff, students and sections page by
 * page on parallel futures. It then runs syncInstructors, syncStudents and syncSections in that
 * order, because sections are linked only to the instructor and student entities that the first
 * two return. Accounts made for new people get a random password and are deleted again if the
 * people holding them fail to save. Errors inside a run are printed and swallowed; the run then
 * clears the flag and pushes a completion notice over the real-time channel.
 */
package com.fenvidor.focus.server.clever.service.school;

import com.fenvidor.focus.server.accesscode.entity.AccessCode;
import com.fenvidor.focus.server.accesscode.service.AccessCodeService;
import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.account.repository.AccountRepository;
import com.fenvidor.focus.server.account.service.AccountService;
import com.fenvidor.focus.server.auth.model.Status;
import com.fenvidor.focus.server.clever.constant.CleverAppConstants;
import com.fenvidor.focus.server.clever.model.AccessToken;
import com.fenvidor.focus.server.clever.model.CleverInstructor;
import com.fenvidor.focus.server.clever.model.CleverRoleStudent;
import com.fenvidor.focus.server.clever.model.CleverSchool;
import com.fenvidor.focus.server.clever.model.CleverSection;
import com.fenvidor.focus.server.clever.model.CleverStudent;
import com.fenvidor.focus.server.clever.service.CleverService;
import com.fenvidor.focus.server.district.entity.District;
import com.fenvidor.focus.server.district.repository.DistrictRepository;
import com.fenvidor.focus.server.group.repository.ClassRepository;
import com.fenvidor.focus.server.group.service.ClassService;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.instructor.service.InstructorService;
import com.fenvidor.focus.server.instructorgroup.repository.InstructorGroupRepository;
import com.fenvidor.focus.server.language.Language;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.school.entity.School;
import com.fenvidor.focus.server.school.repository.SchoolRepository;
import com.fenvidor.focus.server.socioemotionaltestresult.service.SocioEmotionalTestService;
import com.fenvidor.focus.server.standard.entity.Standard;
import com.fenvidor.focus.server.standard.service.StandardService;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.service.StudentService;
import com.fenvidor.focus.server.studentgroup.repository.StudentGroupRepository;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;
import com.fenvidor.focus.server.websocket.service.RealTimeMessageService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

/**
 * This service is responsible for Clever Sync process sequence.
 */
@Service
public class CleverSchoolSyncServiceImpl implements CleverSchoolSyncService {

    /**
     * One generator shared by every call. SecureRandom is safe for concurrent use, so syncs of
     * different schools running at the same time can draw passwords from it together.
     */
    private static final SecureRandom PASSWORD_RANDOM = new SecureRandom();

    private final AccountRepository accountRepository;
    private final SchoolRepository schoolRepository;
    private final DistrictRepository districtRepository;
    private final CleverService cleverService;
    private final CleverSchoolService cleverSchoolService;
    private final InstructorService instructorService;
    private final AccountService accountService;
    private final StudentService studentService;
    private final AccessCodeService accessCodeService;
    private final StandardService standardService;
    private final ClassService classService;
    private final ClassRepository classRepository;
    private final StudentGroupRepository studentGroupRepository;
    private final InstructorGroupRepository instructorGroupRepository;
    private final RealTimeMessageService realTimeMessageService;
    private final MessageService messageService;
    private final SocioEmotionalTestService socioEmotionalTestService;

    /**
     * Spring injects every collaborator here. All fields are final, so the class holds no mutable
     * state of its own beyond PASSWORD_RANDOM.
     */
    public CleverSchoolSyncServiceImpl(AccountRepository accountRepository,
                                       SchoolRepository schoolRepository,
                                       DistrictRepository districtRepository,
                                       CleverService cleverService,
                                       CleverSchoolService cleverSchoolService,
                                       InstructorService instructorService,
                                       AccountService accountService,
                                       StudentService studentService,
                                       AccessCodeService accessCodeService,
                                       StandardService standardService,
                                       ClassService classService,
                                       ClassRepository classRepository,
                                       StudentGroupRepository studentGroupRepository,
                                       InstructorGroupRepository instructorGroupRepository,
                                       RealTimeMessageService realTimeMessageService,
                                       MessageService messageService,
                                       SocioEmotionalTestService socioEmotionalTestService) {
        this.accountRepository = accountRepository;
        this.schoolRepository = schoolRepository;
        this.districtRepository = districtRepository;
        this.cleverService = cleverService;
        this.cleverSchoolService = cleverSchoolService;
        this.instructorService = instructorService;
        this.accountService = accountService;
        this.studentService = studentService;
        this.accessCodeService = accessCodeService;
        this.standardService = standardService;
        this.classService = classService;
        this.classRepository = classRepository;
        this.studentGroupRepository = studentGroupRepository;
        this.instructorGroupRepository = instructorGroupRepository;
        this.realTimeMessageService = realTimeMessageService;
        this.messageService = messageService;
        this.socioEmotionalTestService = socioEmotionalTestService;
    }

    /**
     * When called through the Spring proxy, this runs on an executor thread and the caller returns
     * at once. Because the method is void, the caller never receives the NOT_FOUND exception
     * thrown for an unknown school.
     */
    @Async
    @Override
    public void syncSchool(long school_id) {
        this.syncSchoolNonAsync(school_id);
    }

    /**
     * Runs the whole sync on the calling thread. The only failure that reaches the caller is an
     * unknown school, because it is thrown before the flag is claimed and outside the try below.
     */
    @Override
    public void syncSchoolNonAsync(long school_id) {

        School school = this.schoolRepository.findBySchoolId(school_id);
        if (school == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, this.messageService.getMessage("school.is.not.found"));
        }

        // The sync_progressed flag keeps two runs for the same school from overlapping. A call
        // that finds it set, or loses the race to set it, returns at once, does no work and sends
        // no completion message.
        if (school.isSync_progressed() || this.schoolRepository.startSyncBySchoolId(school_id) == 0) {
            return;
        }

        // The flag is set before the try. The finally below always clears it, even when the sync
        // fails part way.
        school.setSync_progressed(true);
        this.schoolRepository.save(school);
        try {

            System.out.println("School: " + school.toString());

            // A missing district or Clever id throws inside the try. The catch below therefore
            // prints it instead of passing it on, and the completion notice is still sent.
            District district = districtRepository.findByDistrictId(school.getDistrict_id());
            if (district == null) {
                throw new ResponseStatusException(HttpStatus.NOT_FOUND, this.messageService.getMessage("district.is.not.found"));
            }

            if (AppUtils.isNullOrEmpty(school.getClever_id())) {
                throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, this.messageService.getMessage("school.has.no.clever.id"));
            }

            // The token is fetched with the district's Clever id, not the school's. The same token
            // string is then used for the school lookup and for every page request below.
            AccessToken accessToken = this.cleverService.getAccessTokenByDistrictCleverId(district.getClever_id());
            System.out.println("syncSchool access token obtained for school " + school_id);
            CleverSchool cleverSchool = this.cleverSchoolService.getCleverSchoolById(accessToken.getAccess_token(), school.getClever_id());

            System.out.println("Clever_School: " + cleverSchool);

            // The local school takes its name, Clever id and address from Clever, and last_sync is
            // stamped before any roster work starts. A run that fails later still leaves these
            // updates saved.
            school.setSchool_name(cleverSchool.getName());
            school.setClever_id(cleverSchool.getId());
            school.setLast_sync(new Date());
            // Joined as address, city, state and zip, for example "1 Main St, Springfield, IL
            // 62701". A Clever school with no location throws here and ends the run through the
            // catch.
            school.setAddress(cleverSchool.getLocation().getAddress() + ", " + cleverSchool.getLocation().getCity() + ", " + cleverSchool.getLocation().getState() + " " + cleverSchool.getLocation().getZip());
            this.schoolRepository.save(school);

            // Loaded once and shared read-only by the student filter on its future thread and by
            // syncStudents. A student's grade is only kept if it equals the name of one of these
            // standards.
            final List<Standard> standards = this.standardService.getAllStandardsOrderByStandardIdAsc();

            // supplyAsync with no executor runs the four paged fetches at the same time on the
            // common fork-join pool. All four use the same school Clever id and token.
            CompletableFuture<LinkedHashSet<CleverInstructor>> cleverInstructorsCF = CompletableFuture.supplyAsync(() -> getCleverInstructors(school.getClever_id(), accessToken.getAccess_token(), null));
            CompletableFuture<LinkedHashSet<CleverInstructor>> cleverStaffCF = CompletableFuture.supplyAsync(() -> getCleverStaff(school.getClever_id(), accessToken.getAccess_token(), null));
            // Keeps only students that have a student role with a non-empty grade matching a known
            // standard. For example, "Kindergarten" becomes "K" and is kept when a standard named
            // "K" exists, while a grade with no standard of that exact name is dropped and never
            // synced.
            CompletableFuture<LinkedHashSet<CleverStudent>> cleverStudentsCF = CompletableFuture.supplyAsync(() -> getCleverStudents(school.getClever_id(), accessToken.getAccess_token(), null).stream().filter(cleverStudent -> {
                if (cleverStudent.getRoles() != null && cleverStudent.getRoles().getStudent() != null && !AppUtils.isNullOrEmpty(cleverStudent.getRoles().getStudent().getGrade())) {

                    String grade = cleverStudent.getRoles().getStudent().getGrade();
                    if (getCleverGradeRelatedToK().contains(grade)) {
                        grade = "K";
                    }
                    String finalGrade = grade;
                    Standard standard = standards.stream().filter(item -> {
                        return item.getStandard_name().equals(finalGrade);
                    }).findFirst().orElse(null);
                    return standard != null;
                } else {
                    return false;
                }
            }).collect(Collectors.toCollection(LinkedHashSet::new)));
            CompletableFuture<LinkedHashSet<CleverSection>> cleverSectionsCF = CompletableFuture.supplyAsync(() -> getCleverSections(school.getClever_id(), accessToken.getAccess_token(), null));

            // Waits for the section and student fetches. The join calls below then wait for the
            // instructor and staff futures in turn. A failed fetch makes join throw a
            // CompletionException, which the outer catch handles.
            CompletableFuture.allOf(cleverSectionsCF, cleverStudentsCF, cleverSectionsCF).join();

            // Instructors are synced before staff and students, and sections come last, because
            // syncSections matches Clever teacher and student ids only against the entities
            // collected here.
            LinkedHashSet<CleverInstructor> cleverInstructors = cleverInstructorsCF.join();
            System.out.println("Clever_Instructor: " + cleverInstructors.toString());
            Set<Instructor> instructors = syncInstructors(school.getSchool_id(), cleverInstructors);

            // From the staff list, keeps only people who have a staff role and no teacher role.
            // Anyone who also has a teacher role is left out here.
            LinkedHashSet<CleverInstructor> cleverStaff = cleverStaffCF.join().stream().filter(i -> i.getRoles() != null && i.getRoles().getTeacher() == null && i.getRoles().getStaff() != null).collect(Collectors.toCollection(LinkedHashSet::new));
            System.out.println("Clever_Staff: " + cleverStaff);
            Set<Instructor> staff = syncInstructors(school.getSchool_id(), cleverStaff);
            // Staff entities join the instructor set so that a section naming a staff member as
            // teacher can still resolve them.
            if (!staff.isEmpty()) {
                instructors.addAll(staff);
            }

            LinkedHashSet<CleverStudent> cleverStudents = cleverStudentsCF.join();
            System.out.println("Clever_Student: " + cleverStudents.toString());
            Set<Student> students = syncStudents(school.getSchool_id(), cleverStudents, standards);


            LinkedHashSet<CleverSection> cleverSections = cleverSectionsCF.join();
            System.out.println("Clever_Section: " + cleverSections.toString());
            syncSections(school.getSchool_id(), cleverSections, instructors, students);

        } catch (Exception e) {
            // Every failure after the flag is claimed ends here. The run stops at the failing
            // step, and earlier steps stay saved.
            e.printStackTrace();
        } finally {
            school.setSync_progressed(false);
            this.schoolRepository.save(school);

        }
        // Sent after both successful and failed runs. It is not sent when the early return above
        // skips the run.
        String message = this.messageService.getMessage("sync.completed.for.the.school");
        // Produces, for example, {"type":"NOTIFICATION","message":"<text>"}, where the text comes
        // from the message bundle as it is.
        String json_message = "{" + "\"type\":\"NOTIFICATION\"" + "," + "\"message\":\"" + message + "\"}";
        this.realTimeMessageService.sendMessage(school_id, json_message); // Sending WS Message
        System.out.println(school_id + " " + school.getSchool_name() + " " + message);
    }

    /**
     * Matches each Clever instructor or staff member against this school's instructors. Matches
     * are updated and the rest are created with new accounts. Both groups are saved, and the set
     * of saved entities is returned for section linking.
     */
    public Set<Instructor> syncInstructors(long school_id, LinkedHashSet<CleverInstructor> cleverInstructors) {
        System.out.println("Starting Thread instructor for school {} - " + school_id);
        List<Instructor> instructorUpdateList = new ArrayList<>();
        List<Instructor> instructorCreationList = new ArrayList<>();
        List<Account> accounts = new ArrayList<>();
        // The school is read again so that new instructors copy its current id and
        // auto_approve_wall_posts setting.
        School school = this.schoolRepository.findBySchoolId(school_id);
        // Loaded once and scanned in full for every Clever record. The work therefore grows as
        // local instructors multiplied by Clever records.
        List<Instructor> instructorsBySchool = instructorService.getInstructorsBySchoolId(school.getSchool_id());
        cleverInstructors.stream().forEach(cleverInstructor -> {
            AtomicBoolean isNew = new AtomicBoolean(true);
            // forEach does not stop at the first hit. Every local instructor that matches is
            // updated, and the same entity can enter the update list more than once.
            instructorsBySchool.stream().forEach(instructor -> {

                // Instructors with no account or no username are never matched. Without this check
                // the username comparison below would throw.
                if (instructor.getAccount() == null || AppUtils.isNullOrEmpty(instructor.getAccount().getUsername())) {
                    return;
                }

                // An instructor matches on an equal Clever id, or on an account username equal to
                // the Clever email. This lets an instructor created by hand, with no Clever id, be
                // claimed by email.
                if ((!AppUtils.isNullOrEmpty(instructor.getClever_id()) && instructor.getClever_id().equals(cleverInstructor.getId())) || (instructor.getAccount().getUsername().equals(cleverInstructor.getEmail()))) {
                    isNew.set(false);

                    // A missing Clever name leaves the stored names untouched instead of clearing
                    // them.
                    if (cleverInstructor.getName() != null) {
                        instructor.setFirst_name(cleverInstructor.getName().getFirst());
                        instructor.setLast_name(cleverInstructor.getName().getLast());
                    }
                    instructor.setClever_id(cleverInstructor.getId());
                    instructor.setLast_sync(new Date());

                    System.out.println("Clever instructor thread name:- " + Thread.currentThread().getName());
                    System.out.println("Updated instructor:-" + instructor.getClever_id());
                    instructorUpdateList.add(instructor);
                }
            });
            // A new instructor is made only when nothing matched, the email is non-empty, and no
            // account already uses that email as its username. An existing account, for example a
            // user of another school, blocks creation for that person.
            if (isNew.get() && !AppUtils.isNullOrEmpty(cleverInstructor.getEmail()) && accountService.getAccountByUsername(cleverInstructor.getEmail()) == null) {
                System.out.println("this is new instructor process here");

                Account account = this.accountRepository.findByUsername(cleverInstructor.getEmail());
                if (account == null) {
                    // Created with a random password that is not returned anywhere here. The
                    // account is recorded so it can be deleted if the instructor save below fails.
                    account = this.accountService.createCleverAccountByEmailAndPassword(cleverInstructor.getEmail(), generateAccountPassword());
                    accounts.add(account);
                }


                Instructor instructor = new Instructor();
                instructor.setAccount(account);
                instructor.setSchool_id(school.getSchool_id());
                instructor.setAuto_approve_wall_posts(school.isAuto_approve_wall_posts());
                instructor.setLast_sync(new Date());
                if (cleverInstructor.getName() != null) {
                    instructor.setFirst_name(cleverInstructor.getName().getFirst());
                    instructor.setLast_name(cleverInstructor.getName().getLast());
                }
                instructor.setClever_id(cleverInstructor.getId());
                // Each new instructor gets a fresh registration code from InstructorService and
                // the current Language setting.
                instructor.setRegistration_code(instructorService.generateRegistrationCodeForInstructor());
                instructor.setLanguage(Language.getLanguage());
                System.out.println("New Instructor Added" + instructor.getClever_id());
                instructorCreationList.add(instructor);
            }
        });

        // Updates are saved outside the try. A failure here propagates to syncSchoolNonAsync,
        // which ends the run before students and sections.
        instructorService.saveAll(instructorUpdateList);
        System.out.println("instructor updated for school {} - " + school_id);
        try {
            instructorService.saveAll(instructorCreationList);
        } catch (Exception e) {
            e.printStackTrace();
            // Removes only the accounts created in this call. Accounts found by findByUsername
            // were never added to the list.
            this.accountRepository.deleteAll(accounts);
            // None of them was saved, so none is returned to be linked to a class.
            instructorCreationList.clear();

        }

        System.out.println("New instructor Added for school {} - " + school_id);
        System.out.println("This is End of Instructors");
        System.out.println("Exiting Thread - Processing instructor {} completed");
        // Updated and created instructors go into one set, which syncSections searches by Clever
        // id.
        Set<Instructor> instructors = new HashSet<>();
        instructors.addAll(instructorUpdateList);
        instructors.addAll(instructorCreationList);
        return instructors;
    }

    /**
     * Works like syncInstructors for students. It also maps gender, ethnicity, birth date and
     * grade standard, and then saves an accepted access code for each saved student.
     */
    public Set<Student> syncStudents(long school_id, LinkedHashSet<CleverStudent> cleverStudents, List<Standard> standards) {

        System.out.println("Starting Thread Student for school {} -" + school_id);
        List<Student> studentUpdateList = new ArrayList<>();
        List<Student> studentCreationList = new ArrayList<>();
        List<Account> accounts = new ArrayList<>();
        School school = this.schoolRepository.findBySchoolId(school_id);
        cleverStudents.stream().forEach(cleverStudent -> {

            // A null email is skipped at once. An empty email still gets through here and can
            // update a match, but it fails the creation check below.
            if (cleverStudent.getEmail() == null) {
                return;
            }
            boolean isNew = true;
            // Only students returned for this Clever id are candidates, so existing students are
            // looked up across schools, not only in this one.
            List<Student> students = this.studentService.getStudentByCleverId2(cleverStudent.getId());
            for (Student student : students) {

                // Students with no account or username are passed over so that the username
                // comparison cannot throw.
                if (student.getAccount() == null || AppUtils.isNullOrEmpty(student.getAccount().getUsername())) {
                    continue;
                }

                // Matches on an equal Clever id or on an account username equal to the Clever
                // email. The break below means only the first match is updated.
                if ((!AppUtils.isNullOrEmpty(student.getClever_id()) && student.getClever_id().equals(cleverStudent.getId())) || student.getAccount().getUsername().equals(cleverStudent.getEmail())) {
                    isNew = false;
                    if (cleverStudent.getName() != null) {
                        student.setFirst_name(cleverStudent.getName().getFirst());
                        student.setLast_name(cleverStudent.getName().getLast());
                    }
                    // Gender, ethnicity, school, birth date and standard are refreshed only when
                    // the Clever record has a student role. Otherwise only the names and Clever id
                    // change.
                    if (cleverStudent.getRoles() != null && cleverStudent.getRoles().getStudent() != null) {
                        CleverRoleStudent cleverRoleStudent = cleverStudent.getRoles().getStudent();
                        String gender = null;
                        // "M" maps to Male and "F" to Female. Any other or missing code stores a null gender.
                        if ("M".equals(cleverRoleStudent.getGender())) {
                            gender = "Male";
                        } else if ("F".equals(cleverRoleStudent.getGender())) {
                            gender = "Female";
                        }
                        student.setGender(gender);

                        // A "Y" Hispanic flag overrides race. For example, race "Caucasian" with
                        // the flag "Y" stores "Hispanic, Latino, or Spanish origin". Races not
                        // listed below are stored as Clever sends them, including null.
                        String ethnicity = cleverRoleStudent.getRace();
                        if ("Y".equals(cleverRoleStudent.getHispanic_ethnicity())) {
                            ethnicity = "Hispanic, Latino, or Spanish origin";
                        } else if ("Caucasian".equals(ethnicity)) { // only for caucasian ethnicity
                            ethnicity = "White European";
                        } else if ("American Indian".equals(ethnicity)) { //only for american indian ethnicity
                            ethnicity = "Native Americans/Alaska Natives";
                        } else if ("Black or African American".equals(ethnicity)) { //only for Black or African American ethnicity
                            ethnicity = "Black/African American";
                        }
                        student.setEthnicity(ethnicity);
                        // A student moving in from another school loses the assigned instructor
                        // before the school is changed.
                        if (school != null && student.getSchool() != null && school.getSchool_id() != student.getSchool().getSchool_id()) {
                            student.setInstructor(null);
                        }
                        student.setSchool(school);
                        student.setLast_sync(new Date());
                        try {

                            // The birth date is parsed with DateUtils.MMDDYYYY_SLASH. A missing or
                            // unparsable value is printed and leaves the stored date as it was.
                            Date date = DateUtils.MMDDYYYY_SLASH.parse(cleverRoleStudent.getDob());
                            java.sql.Date bDate = new java.sql.Date(date.getTime());
                            // Only ages below 100 are stored. A date that works out to 100 years
                            // or more keeps the previous value.
                            if (100 > DateUtils.getAge(bDate)) {
                                student.setDate_of_birth(bDate);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Takes the first standard, in id order, whose name equals the mapped
                        // grade. No match sets the standard to null.
                        student.setStandard(standards.stream().filter(item -> {
                            String cleverGrade = cleverRoleStudent.getGrade();
                            if (getCleverGradeRelatedToK().contains(cleverGrade)) {
                                cleverGrade = "K";
                            }
                            return item.getStandard_name().equals(cleverGrade);
                        }).findFirst().orElse(null));
                    }

                    student.setClever_id(cleverStudent.getId());

                    System.out.println("Clever student thread name:- " + Thread.currentThread().getName());
                    System.out.println("Updated Student:-" + student.getClever_id());

                    studentUpdateList.add(student);
                    break;
                }
            }
            // Creation uses the same rule as for instructors: there is no match, the email is
            // non-empty, and no account exists for that email.
            if (isNew && !AppUtils.isNullOrEmpty(cleverStudent.getEmail()) && this.accountService.getAccountByUsername(cleverStudent.getEmail()) == null) {
                System.out.println("Email is:-" + cleverStudent.getEmail());
                Account account = this.accountRepository.findByUsername(cleverStudent.getEmail());
                if (account == null) {
                    account = this.accountService.createCleverAccountByEmailAndPassword(cleverStudent.getEmail(), generateAccountPassword());
                    accounts.add(account);
                }

                Student student = new Student();
                student.setAccount(account);
                if (cleverStudent.getName() != null) {
                    student.setFirst_name(cleverStudent.getName().getFirst());
                    student.setLast_name(cleverStudent.getName().getLast());
                }
                // For a new student, school and last_sync are also set only inside this role
                // check.
                if (cleverStudent.getRoles() != null && cleverStudent.getRoles().getStudent() != null) {
                    CleverRoleStudent cleverRoleStudent = cleverStudent.getRoles().getStudent();
                    String gender = null;
                    if ("M".equals(cleverRoleStudent.getGender())) {
                        gender = "Male";
                    } else if ("F".equals(cleverRoleStudent.getGender())) {
                        gender = "Female";
                    }
                    student.setGender(gender);


                    student.setSchool(school);
                    student.setLast_sync(new Date());
                    // Unlike the update path, a new student stores the Clever race as it is, with
                    // no Hispanic override or renaming.
                    student.setEthnicity(cleverRoleStudent.getRace());
                    try {

                        Date date = DateUtils.MMDDYYYY_SLASH.parse(cleverRoleStudent.getDob());
                        java.sql.Date bDate = new java.sql.Date(date.getTime());
                        if (100 > DateUtils.getAge(bDate)) {
                            student.setDate_of_birth(bDate);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    student.setStandard(standards.stream().filter(item -> {
                        String cleverGrade = cleverRoleStudent.getGrade();
                        if (getCleverGradeRelatedToK().contains(cleverGrade)) {
                            cleverGrade = "K";
                        }
                        return item.getStandard_name().equals(cleverGrade);
                    }).findFirst().orElse(null));
                }

                student.setClever_id(cleverStudent.getId());
                student.setLanguage(Language.getLanguage());
                // Called before the save, so the flag it sets on the student is stored with the
                // new record.
                this.socioEmotionalTestService.setShould_auto_show_assessment(student);
                System.out.println("New Student Added" + student.getClever_id());
                studentCreationList.add(student);
            }
        });

        // Updated students are saved outside the try. A failure here reaches the outer catch in
        // syncSchoolNonAsync and skips the section sync.
        this.studentService.saveAll(studentUpdateList);
        System.out.println("Student updated for school {} - " + school_id);
        try {

            this.studentService.saveAll(studentCreationList);
            // The saved students hold these accounts now, so they are kept whatever fails below.
            accounts.clear();
            // Both created and updated students get an access code. Each code takes its instructor
            // and parent from the student and is marked ACCEPTED.
            List<AccessCode> accessCodes = new ArrayList<>();
            for (Student student : studentCreationList) {

                // An existing code for the student is reused and overwritten. A new code is made
                // only when none exists, so there is one code per student id.
                AccessCode accessCode = accessCodeService.getAccessCodeByStudentId(student.getStudent_id());
                if (accessCode == null) {
                    accessCode = new AccessCode(student, student.getInstructor(), student.getParent());
                }
                accessCode.setInstructor(student.getInstructor());
                accessCode.setParent(student.getParent());
                accessCode.setStatus(Status.ACCEPTED);
                accessCodes.add(accessCode);

            }
            // Updated students are handled as well, so a student whose instructor was just cleared
            // has that change copied to the code.
            for (Student student : studentUpdateList) {

                AccessCode accessCode = accessCodeService.getAccessCodeByStudentId(student.getStudent_id());
                if (accessCode == null) {
                    accessCode = new AccessCode(student, student.getInstructor(), student.getParent());
                }
                accessCode.setInstructor(student.getInstructor());
                accessCode.setParent(student.getParent());
                accessCode.setStatus(Status.ACCEPTED);
                accessCodes.add(accessCode);

            }
            // A failure while saving codes reaches the catch below after accounts were cleared, so
            // no account is deleted in that case.
            this.accessCodeService.saveAll(accessCodes);

            System.out.println("New Student Added for school {} - " + school_id);

        } catch (Exception e) {
            e.printStackTrace();
            // Accounts created in this run are deleted when saving the new students fails.
            this.accountRepository.deleteAll(accounts);

        }
        System.out.println("This is End of Students");
        System.out.println("Exiting Thread - Processing Students {} completed");
        // Updated and created students are merged into the set that syncSections filters by Clever
        // id.
        Set<Student> studentList = new HashSet<>();
        studentList.addAll(studentUpdateList);
        studentList.addAll(studentCreationList);
        return studentList;
    }

    /**
     * Deletes local classes whose Clever id no longer appears in Clever, then updates or creates
     * one class per Clever section. It links the instructors and students passed in by matching
     * their Clever ids.
     */
    public void syncSections(long school_id, LinkedHashSet<CleverSection> cleverSections, Set<Instructor> allInstructors, Set<Student> allStudents) {

        System.out.println("Starting Thread Section for school {} - " + school_id);
        List<com.fenvidor.focus.server.group.entity.Class> sectionUpdateList = new ArrayList<>();
        List<com.fenvidor.focus.server.group.entity.Class> sectionCreationList = new ArrayList<>();
        School school = this.schoolRepository.findBySchoolId(school_id);
        // Loaded once. Both the deletion step and the matching loop work on this same list.
        List<com.fenvidor.focus.server.group.entity.Class> classes = this.classService.getClassesBySchoolId(school.getSchool_id());

        //Remove old deleted class
        if (!AppUtils.isNullOrEmpty(classes) && !AppUtils.isNullOrEmpty(cleverSections)) {
            // Classes are deleted only when both lists are non-empty, so an empty Clever response
            // deletes nothing. Example: local classes with Clever ids s1 and s2 plus one with no
            // Clever id, and Clever returns only s1. The s2 class is deleted and the class without
            // a Clever id is kept.
            List<String> cleverClassIds = cleverSections.stream().map(CleverSection::getId).distinct().collect(Collectors.toList());
            List<Long> deletedFromClever = new ArrayList<>();
            for (com.fenvidor.focus.server.group.entity.Class _class : classes) {
                if (!AppUtils.isNullOrEmpty(_class.getClever_id()) && !cleverClassIds.contains(_class.getClever_id())) {
                    deletedFromClever.add(_class.getClass_id());
                }
            }
            if (!AppUtils.isNullOrEmpty(deletedFromClever)) {
                // The deleted classes are also dropped from the in-memory list so the loop below
                // cannot match and save them again.
                classes.removeIf(c -> deletedFromClever.contains(c.getClass_id()));
                // Deletes the class rows and their student and instructor membership rows in the
                // same step.
                this.classRepository.deleteByClassIds(deletedFromClever);
                this.studentGroupRepository.removeByGroupIds(deletedFromClever);
                this.instructorGroupRepository.removeByGroupIds(deletedFromClever);
            }
        }

        cleverSections.stream().forEach(cleverSection -> {

            // Any exception while handling one section is printed, and only that section is
            // skipped.
            try {

                System.out.println("    Class id: " + cleverSection.getId() + " name: " + cleverSection.getName());

                // The primary teacher is the first synced instructor whose Clever id equals the
                // section's teacher. It is null when that teacher was not synced in this run.
                Instructor instructor = allInstructors.stream().filter(item -> item.getClever_id().equals(cleverSection.getTeacher())).findFirst().orElse(null);
                // Co-teachers are every synced instructor whose Clever id is in the section's
                // teacher list.
                List<Instructor> instructors = allInstructors.stream().filter(item -> cleverSection.getTeachers().contains(item.getClever_id())).collect(Collectors.toList());
                boolean isNew = true;
                for (com.fenvidor.focus.server.group.entity.Class _class : classes) {
                    // A class matches on an equal Clever id. Failing that, a class with no Clever
                    // id matches when it has the same name and its instructor's Clever id equals
                    // the primary teacher's. Only the first matching class is updated.
                    if ((!AppUtils.isNullOrEmpty(_class.getClever_id()) && !AppUtils.isNullOrEmpty(cleverSection.getId()) && _class.getClever_id().equals(cleverSection.getId()))
                            || (AppUtils.isNullOrEmpty(_class.getClever_id()) && !AppUtils.isNullOrEmpty(_class.getClass_name()) && _class.getClass_name().equals(cleverSection.getName()) && _class.getInstructor() != null && !AppUtils.isNullOrEmpty(_class.getInstructor().getClever_id()) && instructor != null && !AppUtils.isNullOrEmpty(instructor.getClever_id()) && _class.getInstructor().getClever_id().equals(instructor.getClever_id()))) {
                        isNew = false;
                        _class.setClass_name(cleverSection.getName());
                        _class.setSubject(cleverSection.getSubject());
                        // Replaced even when no primary teacher was found, so a matched class can
                        // end up with a null instructor.
                        _class.setInstructor(instructor);
                        // Co-instructors are only added to the existing collection. Someone
                        // removed from the section in Clever stays linked here.
                        _class.getInstructors().addAll(instructors);
                        _class.setClever_id(cleverSection.getId());
                        _class.setLast_sync(new Date());
                        _class.setSchool(school);
                        // The roster is replaced with the section's students found among the
                        // synced ones. Students not synced in this run drop out of the class.
                        _class.setStudents(new HashSet<>());

                        if (!AppUtils.isNullOrEmpty(cleverSection.getStudents())) {
                            List<Student> students = allStudents.stream().filter(item -> cleverSection.getStudents().contains(item.getClever_id())).collect(Collectors.toList());
                            _class.setStudents(new HashSet<>(students));
                        }
                        System.out.println("Clever section thread name:- " + Thread.currentThread().getName());
                        System.out.println("Updated Section:-" + cleverSection.getId());
                        sectionUpdateList.add(_class);
                        break;
                    }
                }
                // A new class needs a non-empty name and a resolved primary teacher. Sections
                // without one are never created.
                if (isNew && !AppUtils.isNullOrEmpty(cleverSection.getName()) && instructor != null) {
                    com.fenvidor.focus.server.group.entity.Class _class = new com.fenvidor.focus.server.group.entity.Class();
                    _class.setClass_name(cleverSection.getName());
                    _class.setSubject(cleverSection.getSubject());
                    _class.setInstructor(instructor);
                    _class.getInstructors().addAll(instructors);
                    _class.setClever_id(cleverSection.getId());
                    _class.setLast_sync(new Date());
                    _class.setSchool(school);
                    _class.setStudents(new HashSet<>());
                    if (!AppUtils.isNullOrEmpty(cleverSection.getStudents())) {
                        List<Student> students = allStudents.stream().filter(item -> cleverSection.getStudents().contains(item.getClever_id())).collect(Collectors.toList());
                        _class.setStudents(new HashSet<>(students));
                    }

                    System.out.println("New Section Added" + cleverSection.getId());
                    sectionCreationList.add(_class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Both lists are saved only after all sections are handled. An exception here reaches
        // syncSchoolNonAsync's catch.
        this.classService.saveAll(sectionUpdateList);
        System.out.println("Section updated for school" + school_id);

        this.classService.saveAll(sectionCreationList);
        System.out.println("New Section Added for school" + school_id);
        System.out.println("This is End of Section");
        System.out.println("Exiting Thread - Processing Section {} completed");
    }

    /**
     * Gathers every instructor page for the school. A null starting_after starts at the first
     * page, and the loop stops when it sees the "END" sentinel.
     */
    public LinkedHashSet<CleverInstructor> getCleverInstructors(String school_clever_id, String access_token, String starting_after) {

        LinkedHashSet<CleverInstructor> cleverInstructors = new LinkedHashSet<>();
        while ((starting_after == null || !starting_after.equals("END"))) {
            LinkedHashSet<CleverInstructor> cleverInstructorsFromClever = this.cleverSchoolService.getCleverInstructorsByCleverSchool(access_token, school_clever_id, CleverAppConstants.INSTRUCTOR_LIMIT, starting_after, null, "true");
            if (!AppUtils.isNullOrEmpty(cleverInstructorsFromClever)) {
                cleverInstructors.addAll(cleverInstructorsFromClever);
            }
            // A page at least as large as the limit means more may follow, so its last element's
            // id becomes the next cursor. For example, with a limit of 100 and 250 records, the
            // pages hold 100, 100 and 50, and the short third page ends the loop. With exactly 200
            // records, an empty third page ends it.
            if (!AppUtils.isNullOrEmpty(cleverInstructorsFromClever) && cleverInstructorsFromClever.size() >= CleverAppConstants.INSTRUCTOR_LIMIT) {
                starting_after = AppUtils.getLastElement(cleverInstructorsFromClever).getId();
            } else {
                starting_after = "END";
            }
        }
        return cleverInstructors;
    }

    /**
     * Pages through staff the same way as getCleverInstructors, using the instructor page limit
     * too.
     */
    public LinkedHashSet<CleverInstructor> getCleverStaff(String school_clever_id, String access_token, String starting_after) {

        LinkedHashSet<CleverInstructor> cleverInstructors = new LinkedHashSet<>();
        while ((starting_after == null || !starting_after.equals("END"))) {
            LinkedHashSet<CleverInstructor> cleverInstructorsFromClever = this.cleverSchoolService.getCleverStaffByCleverSchool(access_token, school_clever_id, CleverAppConstants.INSTRUCTOR_LIMIT, starting_after, null, "true");
            if (!AppUtils.isNullOrEmpty(cleverInstructorsFromClever)) {
                cleverInstructors.addAll(cleverInstructorsFromClever);
            }
            if (!AppUtils.isNullOrEmpty(cleverInstructorsFromClever) && cleverInstructorsFromClever.size() >= CleverAppConstants.INSTRUCTOR_LIMIT) {
                starting_after = AppUtils.getLastElement(cleverInstructorsFromClever).getId();
            } else {
                starting_after = "END";
            }
        }
        return cleverInstructors;
    }

    /**
     * Same paging loop for students, with STUDENT_LIMIT as both the page size and the threshold
     * for asking for another page.
     */
    public LinkedHashSet<CleverStudent> getCleverStudents(String school_clever_id, String access_token, String starting_after) {
        LinkedHashSet<CleverStudent> cleverStudents = new LinkedHashSet<>();
        while ((starting_after == null || !starting_after.equals("END"))) {
            LinkedHashSet<CleverStudent> cleverStudentsFromClever = this.cleverSchoolService.getCleverStudentsByCleverSchool(access_token, school_clever_id, CleverAppConstants.STUDENT_LIMIT, starting_after, null, "true");
            if (!AppUtils.isNullOrEmpty(cleverStudentsFromClever)) {
                cleverStudents.addAll(cleverStudentsFromClever);
            }
            if (!AppUtils.isNullOrEmpty(cleverStudentsFromClever) && cleverStudentsFromClever.size() >= CleverAppConstants.STUDENT_LIMIT) {
                starting_after = AppUtils.getLastElement(cleverStudentsFromClever).getId();
            } else {
                starting_after = "END";
            }
        }
        return cleverStudents;
    }

    /**
     * Same paging loop for sections with SECTIONS_LIMIT. This request passes no final "true"
     * argument, unlike the three people requests.
     */
    public LinkedHashSet<CleverSection> getCleverSections(String school_clever_id, String access_token, String starting_after) {
        LinkedHashSet<CleverSection> cleverSections = new LinkedHashSet<>();
        while ((starting_after == null || !starting_after.equals("END"))) {
            LinkedHashSet<CleverSection> cleverSectionsFromClever = this.cleverSchoolService.getCleverSectionsByCleverSchool(access_token, school_clever_id, CleverAppConstants.SECTIONS_LIMIT, starting_after, null);
            if (!AppUtils.isNullOrEmpty(cleverSectionsFromClever)) {
                cleverSections.addAll(cleverSectionsFromClever);
            }
            if (!AppUtils.isNullOrEmpty(cleverSectionsFromClever) && cleverSectionsFromClever.size() >= CleverAppConstants.SECTIONS_LIMIT) {
                starting_after = AppUtils.getLastElement(cleverSectionsFromClever).getId();
            } else {
                starting_after = "END";
            }
        }
        return cleverSections;
    }

    /**
     * 24 random bytes encode to exactly 32 URL-safe Base64 characters. Because 24 is a multiple of
     * 3, no padding would be needed even without withoutPadding.
     */
    private static String generateAccountPassword() {
        byte[] bytes = new byte[24];
        PASSWORD_RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * Clever grades that are all treated as the "K" standard. A new list is built on every call,
     * including the calls made inside the stream filters.
     */
    public List<String> getCleverGradeRelatedToK() {
        List<String> grades = new ArrayList<>();
        grades.add("PreKindergarten");
        grades.add("TransitionalKindergarten");
        grades.add("Kindergarten");
        grades.add("InfantToddler");
        grades.add("Preschool");
        return grades;
    }

}
