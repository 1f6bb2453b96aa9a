/*
 * Stand-in for the online payment gateway (billing: not rebuilt, PROJECT.md). Its start page
 * (http://payments.sample-school.example/?PaymentCost=…&PaymentID=0) leads to /payment.aspx, the result page, whose
 * element PaymentRefID holds the payment's reference (empty: unpaid) and PaymentLable the message. It always answers
 * unpaid; only test code sets paid.
 */
package com.norsalix.schoolmanager.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class PaymentGateway
{
    static final String RESULT = "http://payments.sample-school.example/payment.aspx";

    /** Set by test code only: the next payments succeed. */
    public static boolean paid;

    private static int references = 730100;

    private PaymentGateway()
    {
    }

    static void register(Map<String, HttpHandler> pages)
    {
        pages.put("/", PaymentGateway::start);
        pages.put("/payment.aspx", PaymentGateway::result);
    }

    static void start(HttpExchange exchange) throws IOException
    {
        exchange.getResponseHeaders().set("Location", RESULT);
        SchoolServer.send(exchange, 302, "text/html; charset=utf-8", ("<a href=\"" + RESULT + "\">ادامه</a>").getBytes(StandardCharsets.UTF_8));
    }

    static synchronized void result(HttpExchange exchange) throws IOException
    {
        String reference = paid ? String.valueOf(++references) : "";
        String message = paid ? "پرداخت با موفقیت انجام شد" : "پرداخت انجام نشد";
        String page = "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>نتیجه پرداخت</title></head><body>"
                + "<p>شماره پیگیری: <span id=\"PaymentRefID\">" + reference + "</span></p>"
                + "<p id=\"PaymentLable\">" + message + "</p></body></html>";
        SchoolServer.send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
