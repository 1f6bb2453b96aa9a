/*
 * Part of the stand-in for the school web service (see SchoolServer): teachers, their class assignments
 * (teacherClasses) and their salary payments (teacherPayments). A teacher goes out with Gender and IsDisable as
 * true/false and a Gregorian BirthDay yyyy-MM-dd, and comes back with Gender 0/1, IsDisable "0"/"1" and a Persian y/M/d.
 */
package com.norsalix.schoolmanager.standin;

import static com.norsalix.schoolmanager.standin.School.obj;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TeacherMethods
{
    static List<JSONObject> ofSchool(String table, String kindergartenID, String academicYearID)
    {
        return School.rows(table, r -> r.optString("KindergartenID").equals(kindergartenID)
                && r.optString("AcademicYearID").equals(academicYearID));
    }

    /** The school's classes and teachers, as the assignment screens fill their spinners. */
    static JSONObject withLists(JSONObject reply, String kindergartenID, String academicYearID)
    {
        List<JSONObject> classes = new ArrayList<>();
        for (JSONObject c : ofSchool("classes", kindergartenID, academicYearID))
            classes.add(obj("ID", c.optString("ID"), "ClassName", c.optString("ClassName")));
        List<JSONObject> teachers = new ArrayList<>();
        for (JSONObject t : ofSchool("teachers", kindergartenID, academicYearID))
            teachers.add(obj("ID", t.optString("ID"), "NameFamily", t.optString("NameFamily")));
        School.put(reply, "Classrooms", School.array(classes));
        return School.put(reply, "Teachers", School.array(teachers));
    }

    public String SelectSpecificTeacher(Params p)
    {
        JSONObject t = School.find("teachers", "ID", p.get("TeacherID"));
        if (t == null)
            return "NotFound";
        return School.person(t);
    }

    public String EditTeacher(Params p)
    {
        JSONObject t = School.find("teachers", "ID", p.get("TeacherID"));
        if (t == null)
            return "NotFound";
        School.editPerson(t, p);
        return "OK";
    }

    /** Removes the teacher from the school, with the teacher's class assignments. */
    public String DeleteTeacher(Params p)
    {
        String id = p.get("TeacherID");
        if (!School.remove("teachers", r -> r.optString("ID").equals(id)
                && r.optString("KindergartenID").equals(p.get("KindergartenID"))))
            return "NotFound";
        School.remove("teacherClasses", r -> r.optString("TeacherID").equals(id));
        School.remove("teacherPayments", r -> r.optString("TeacherID").equals(id));
        return "OK";
    }

    /** The school's teachers of the year, with their ID (the main menu's teacher chooser uses it). */
    public String SelectTeacherAcademinyear(Params p)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : ofSchool("teachers", p.get("KindenGardenID"), p.get("AcademicYearID")))
            list.add(obj("ID", t.optString("ID"), "NameFamily", t.optString("NameFamily"),
                    "CodeMelli", t.optString("CodeMelli"), "Mobile", t.optString("Mobile")));
        return School.array(list).toString();
    }

    /** The assignments of the school's classes, with the classes and teachers to choose from. */
    public String SelectTeacherClassroom(Params p)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : ofSchool("classes", p.get("KindergartenID"), p.get("AcademicYearID")))
        {
            for (JSONObject a : School.rows("teacherClasses", r -> r.optString("ClassID").equals(c.optString("ID"))))
            {
                JSONObject t = School.find("teachers", "ID", a.optString("TeacherID"));
                list.add(obj("ID", a.optString("ID"), "NameFamily", t == null ? "" : t.optString("NameFamily"),
                        "Title", a.optString("Title"), "ClassName", c.optString("ClassName")));
            }
        }
        return withLists(obj("TeacherClassrooms", School.array(list)), p.get("KindergartenID"), p.get("AcademicYearID")).toString();
    }

    public String AddTeacherClassRoom(Params p)
    {
        School.insert("teacherClasses", obj("ClassID", p.get("ClassRoomID"), "TeacherID", p.get("TeacherID"),
                "Title", p.get("ClassTitle")));
        return "OK";
    }

    public String SelectOneTeacherClassroom(Params p)
    {
        JSONObject a = School.find("teacherClasses", "ID", p.get("TeacherClassroom"));
        if (a == null)
            return "NotFound";
        JSONObject one = obj("Title", a.optString("Title"), "ClassRoomID", a.optString("ClassID"),
                "TeacherID", a.optString("TeacherID"));
        return withLists(obj("TeacherClassrooms", one), p.get("KindergartenID"), p.get("AcademicYearID")).toString();
    }

    public String EditTeacherClassRoom(Params p)
    {
        JSONObject a = School.find("teacherClasses", "ID", p.get("TeacherClassRoomID"));
        if (a == null)
            return "NotFound";
        School.put(a, "Title", p.get("Title"));
        School.put(a, "TeacherID", p.get("TeacherID"));
        School.put(a, "ClassID", p.get("ClassRoomID"));
        return "OK";
    }

    public String DeleteTeacherClassRoom(Params p)
    {
        return School.remove("teacherClasses", r -> r.optString("ID").equals(p.get("TeacherClassRoomID"))) ? "OK" : "NotFound";
    }

    /** The salaries paid to the school's teachers in the year; Price is a number. */
    public String SelectAllSchoolTeacherPayment(Params p)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject pay : ofSchool("teacherPayments", p.get("KindergartenID"), p.get("AcademicyearID")))
        {
            JSONObject t = School.find("teachers", "ID", pay.optString("TeacherID"));
            list.add(obj("Payer", t == null ? "" : t.optString("NameFamily"), "Price", pay.optLong("Price"),
                    "PaymentDate", pay.optString("PaymentDate")));
        }
        return School.array(list).toString();
    }
}
