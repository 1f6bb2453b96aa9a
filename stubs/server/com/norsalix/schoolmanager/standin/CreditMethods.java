/*
 * Part of the stand-in for the school web service (see SchoolServer): the price of new-student credit and adding
 * bought credit to a school.
 */
package com.norsalix.schoolmanager.standin;

import org.json.JSONObject;

public class CreditMethods
{
    /** The price of one student's credit, in Toman; the call names no school, so it is the first school's price. */
    public String GetPriceStudent(Params p)
    {
        return String.valueOf(School.table("kindergartens").optJSONObject(0).optInt("StudentPrice"));
    }

    /** Adds NewStudent to the school's student credit and answers the new credit. */
    public String AddKindergartenStudent(Params p)
    {
        JSONObject school = School.find("kindergartens", "ID", p.get("KindergartenID"));
        if (school == null)
            return "NotValid";
        int credit = school.optInt("StudentCredit") + p.getInt("NewStudent");
        School.put(school, "StudentCredit", credit);
        return String.valueOf(credit);
    }
}
