/*
 * Part of the stand-in for the school web service (see SchoolServer): the students' payments. A payment row has
 * Status "0" unpaid, "1" paid, "2" reported paid by the parents and awaiting the manager's confirmation; its dates are
 * Persian y/m/d; PaymentReson is "0" tuition, "1" miscellaneous, as SaveFinancial sends it (Resone) and the lists
 * show it.
 */
package com.norsalix.schoolmanager.standin;

import static com.norsalix.schoolmanager.standin.School.obj;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class FinanceMethods
{
    /** One student's payments of the year, each with its state. */
    public String SelectSchoolStudentPayment(Params p)
    {
        return list(r -> r.optString("StudentID").equals(p.get("StudentID"))
                        && inSchool(r, p.get("KindergartenID"), p.get("AcademicyearID")),
                r -> obj("ID", r.optString("ID"), "Title", r.optString("Title"), "Description", r.optString("Description"),
                        "Price", r.optLong("Price"), "DateArrives", r.optString("DateArrives"),
                        "DateArrivesNum", r.optString("DateArrives"), "PaymentReson", r.optString("PaymentReson"),
                        "DatePaymentStatus", r.optString("Status")));
    }

    public String EditPaymentDate(Params p)
    {
        JSONObject payment = School.find("payments", "ID", p.get("PaymentID"));
        if (payment == null || p.get("PaymentDate") == null)
            return "NotValid";
        School.put(payment, "DateArrives", p.get("PaymentDate"));
        return "OK";
    }

    /** The manager records a payment received outside the app: Status is the way (0 cash, 1 deposit, 2 POS, 3 cheque). */
    public String PaymentsManually(Params p)
    {
        JSONObject payment = School.find("payments", "ID", p.get("PaymentID"));
        if (payment == null || !payment.optString("StudentID").equals(p.get("UserID")))
            return "NotValid";
        School.put(payment, "Status", "1");
        School.put(payment, "PayWay", p.get("Status"));
        School.put(payment, "RefID", p.get("RefID") == null ? "" : p.get("RefID"));
        School.put(payment, "PaymentDate", School.persianToday("%d/%d/%d"));
        return "OK";
    }

    public String RemovePayment(Params p)
    {
        return School.remove("payments", r -> r.optString("ID").equals(p.get("PaymentID"))) ? "OK" : "NotValid";
    }

    public String AddPaymentOneStudent(Params p)
    {
        return charge(p, s -> s.optString("ID").equals(p.get("PeyerID")));
    }

    /** One charge for each student of the class. */
    public String AddPaymentClass(Params p)
    {
        return charge(p, s -> s.optString("ClassID").equals(p.get("ClassID")));
    }

    /** One charge for each student of the school. */
    public String AddPaymentKidergarten(Params p)
    {
        return charge(p, s -> true);
    }

    /** The payments the parents reported, awaiting the manager's confirmation. */
    public String SelectPaymentReport(Params p)
    {
        return list(r -> r.optString("Status").equals("2") && inSchool(r, p.get("KindergartenID"), p.get("AcademicyearID")),
                r -> obj("ID", r.optString("ID"), "Title", r.optString("Title"), "Price", r.optLong("Price"),
                        "PaymentReson", r.optString("PaymentReson"), "RefID", r.optString("RefID"),
                        "DateArrives", r.optString("DateArrives"), "Description", r.optString("Description")));
    }

    public String ConfirmPayment(Params p)
    {
        return reported(p, "1");
    }

    /** The money never arrived: the payment is unpaid again. */
    public String CancelPayment(Params p)
    {
        return reported(p, "0");
    }

    /** The year's paid payments, by payer. */
    public String SelectSchoolStudentPaymentReport(Params p)
    {
        return list(r -> r.optString("Status").equals("1") && inSchool(r, p.get("KindergartenID"), p.get("AcademicYearID")),
                r -> obj("Peyer", payer(r), "Price", r.optLong("Price"), "PaymentDate", r.optString("PaymentDate")));
    }

    /** The year's unpaid payments; the report shows PaymentReson as it comes, so it is the charge's title here. */
    public String SelectSchoolStudentNotPayment(Params p)
    {
        return list(r -> r.optString("Status").equals("0") && inSchool(r, p.get("KindergartenID"), p.get("AcademicYearID")),
                r -> obj("Peyer", payer(r), "Price", r.optLong("Price"), "DateArrives", r.optString("DateArrives"),
                        "PaymentReson", r.optString("Title")));
    }

    static boolean inSchool(JSONObject row, String kindergartenID, String academicYearID)
    {
        return row.optString("KindergartenID").equals(kindergartenID) && row.optString("AcademicYearID").equals(academicYearID);
    }

    static String list(Predicate<JSONObject> filter, Function<JSONObject, JSONObject> out)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : School.rows("payments", filter))
            list.add(out.apply(r));
        return School.array(list).toString();
    }

    static String payer(JSONObject payment)
    {
        JSONObject student = School.find("students", "ID", payment.optString("StudentID"));
        return student == null ? "" : student.optString("NameFamily");
    }

    /** Adds an unpaid charge for each of the school's students of the year that the filter takes. */
    static String charge(Params p, Predicate<JSONObject> students)
    {
        long price;
        try
        {
            price = Long.parseLong(p.get("Price").trim());
        }
        catch (RuntimeException e)
        {
            return "NotValid";
        }
        List<JSONObject> payers = School.rows("students", s -> inSchool(s, p.get("KindergartenID"), p.get("AcademicYearID"))
                && students.test(s));
        if (payers.isEmpty() || p.get("DateArrives") == null || p.get("Title") == null)
            return "NotValid";
        for (JSONObject s : payers)
            School.insert("payments", obj("KindergartenID", s.optString("KindergartenID"),
                    "AcademicYearID", s.optString("AcademicYearID"), "StudentID", s.optString("ID"),
                    "Title", p.get("Title"), "Description", p.get("Description"), "Price", price,
                    "DateArrives", p.get("DateArrives"), "PaymentReson", p.get("Resone"),
                    "Status", "0", "PayWay", "", "RefID", "", "PaymentDate", ""));
        return "OK";
    }

    /** Settles a payment the parents reported: "1" confirmed as paid, "0" back to unpaid. */
    static String reported(Params p, String status)
    {
        JSONObject payment = School.find("payments", "ID", p.get("PaymentID"));
        if (payment == null || !payment.optString("Status").equals("2"))
            return "NotValid";
        School.put(payment, "Status", status);
        if (status.equals("0"))
        {
            School.put(payment, "RefID", "");
            School.put(payment, "PaymentDate", "");
        }
        return "OK";
    }
}
