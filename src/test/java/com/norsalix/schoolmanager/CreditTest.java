/*
 * Tests buying new-student credit: StudentCharge counts students and shows the price, and Payment
 * loads the gateway page in an AdvancedWebView. No browser engine runs under Robolectric, so the
 * Browser shadow records each script the app evaluates. browse then fetches the page over HTTP
 * itself, fires the WebViewClient callbacks and answers every recorded script from the fetched
 * HTML. buyCredit chains the screens and sets PaymentGateway.paid for one purchase only; the tests
 * then check the toast or result dialog, the screen shown and the credit counter, also after
 * RefreshContent.
 */
package com.norsalix.schoolmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norsalix.schoolmanager.standin.PaymentGateway;

import im.delight.android.webview.AdvancedWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Buying new-student credit: StudentCharge, then Payment through the stand-in payment gateway. */
public class CreditTest extends AppTest
{
    /**
     * Keeps every script a page is asked to evaluate, with its callback (ShadowWebView keeps only the last). Named in
     * robolectric.properties, so that every test class shares one sandbox, and with it the stand-in's ports.
     */
    @Implements(AdvancedWebView.class)
    public static class Browser extends ShadowWebView
    {
        /**
         * Parallel lists: each evaluateJavascript call appends to both, so callbacks at index i
         * answers the script at index i.
         */
        final List<String> scripts = new ArrayList<>();
        final List<ValueCallback<String>> callbacks = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback)
        {
            // Calling super keeps the ShadowWebView record of the last script as well.
            super.evaluateJavascript(script, callback);
            scripts.add(script);
            callbacks.add(callback);
        }
    }

    /**
     * From the main screen, buys credit for some students through the gateway, unpaid or set paid, and answers the
     * reference the gateway gave ("" when unpaid).
     */
    static String buyCredit(MainActivity main, int students, boolean paid) throws IOException
    {
        click(main.findViewById(R.id.btnAddNewStudent));
        // The count starts at 1, so students minus one clicks on plus are needed; 3 students take
        // 2 clicks, and 1 or fewer take none.
        for (int i = 1; i < students; i++)
            click(main.findViewById(R.id.StudentPlus));
        click(main.findViewById(R.id.PaymentStudent));
        // paid is a static flag read by the gateway, so finally resets it even when browse throws,
        // and later purchases stay unpaid by default.
        PaymentGateway.paid = paid;
        try
        {
            return browse(main);
        }
        finally
        {
            PaymentGateway.paid = false;
        }
    }

    /** The browser's part, which no WebView engine does here: loads the page Payment asked for and runs its scripts. */
    static String browse(MainActivity main) throws IOException
    {
        AdvancedWebView view = main.findViewById(R.id.webview);
        Browser browser = Shadow.extract(view);
        WebViewClient client = browser.getWebViewClient();
        String url = browser.getLastLoadedUrl();
        // onPageStarted comes before the fetch and onPageFinished after it, matching WebView
        // order; the finished URL is taken from the connection, so it reflects a followed
        // redirect.
        client.onPageStarted(view, url, null);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        String html;
        try (InputStream in = connection.getInputStream())
        {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        client.onPageFinished(view, connection.getURL().toString());
        // Answers scripts evaluated during onPageFinished, reading the size on each pass so a
        // script added while answering is answered too. Only scripts reading
        // getElementById('x').innerHTML get a value: the element's text, JSON-quoted as a WebView
        // returns strings. Any other script, and any missing element, gets null.
        for (int i = 0; i < browser.scripts.size(); i++)
        {
            Matcher id = Pattern.compile("getElementById\\('(\\w+)'\\)\\.innerHTML").matcher(browser.scripts.get(i));
            String inner = id.find() ? element(html, id.group(1)) : null;
            browser.callbacks.get(i).onReceiveValue(inner == null ? "null" : JSONObject.quote(inner));
        }
        // Runs the work the callbacks queued, such as leaving the payment screen.
        idle();
        // Gives null when the page has no PaymentRefID element; the unpaid test expects an empty
        // string, so that page has the element but leaves it empty.
        return element(html, "PaymentRefID");
    }

    private static String element(String html, String id)
    {
        // Matches the opening tag by its id and captures the text up to the next tag, so an
        // element holding markup yields only its leading text.
        Matcher m = Pattern.compile("id=\"" + id + "\"[^>]*>([^<]*)<").matcher(html);
        return m.find() ? m.group(1) : null;
    }

    private static String shown(MainActivity main, int id)
    {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static Object screen(MainActivity main)
    {
        // The fragment in maincontent is the screen shown; tests check its type.
        return main.getSupportFragmentManager().findFragmentById(R.id.maincontent);
    }

    @Test
    public void priceScreenCountsStudentsAtTheStandInsPrice()
    {
        MainActivity main = logIn();
        click(main.findViewById(R.id.btnAddNewStudent));
        assertTrue(screen(main) instanceof StudentCharge);
        assertEquals("1", shown(main, R.id.studentCountTxt));
        // One student costs 150,000 and three cost 450,000; pressing minus three times from three
        // stops at 1, not 0.
        assertEquals("150,000 تومان", shown(main, R.id.txtCost));

        click(main.findViewById(R.id.StudentPlus));
        click(main.findViewById(R.id.StudentPlus));
        assertEquals("3", shown(main, R.id.studentCountTxt));
        assertEquals("450,000 تومان", shown(main, R.id.txtCost));

        for (int i = 0; i < 3; i++)
            click(main.findViewById(R.id.StudentMinus));
        assertEquals("1", shown(main, R.id.studentCountTxt));
        assertEquals("150,000 تومان", shown(main, R.id.txtCost));
    }

    @Test
    public void unpaidPaymentShowsTheGatewaysMessageAndAddsNoCredit() throws IOException
    {
        MainActivity main = logIn();
        click(main.findViewById(R.id.btnAddNewStudent));
        click(main.findViewById(R.id.StudentPlus));
        click(main.findViewById(R.id.PaymentStudent));
        assertTrue(screen(main) instanceof Payment);
        // Two students show 300,000, and the loaded address carries a cost ten times that, with
        // PaymentID 0.
        assertEquals("http://payments.sample-school.example?PaymentCost=3000000&PaymentID=0",
                ((ShadowWebView) Shadow.extract(main.findViewById(R.id.webview))).getLastLoadedUrl());

        assertEquals("", browse(main));

        // An unpaid return goes back to StudentCharge, and the credit counter stays 0 even after
        // RefreshContent reloads it.
        assertEquals("پرداخت انجام نشد", toast());
        assertTrue(screen(main) instanceof StudentCharge);
        assertEquals("0", counter(main, R.id.btnAddNewStudent));
        main.RefreshContent();
        idle();
        assertEquals("0", counter(main, R.id.btnAddNewStudent));
    }

    @Test
    public void paidPaymentAddsTheCreditAndNamesTheReference() throws IOException
    {
        MainActivity main = logIn();
        String reference = buyCredit(main, 3, true);

        assertFalse(reference.isEmpty());
        // The newest dialog still open: StudentCharge's progress dialog came and went after it
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        Dialog dialog = dialogs.stream().filter(Dialog::isShowing).reduce((a, b) -> b).get();
        assertEquals("پرداخت با موفقیت انجام شد", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        // The reference must appear as a whole word, with a space on each side, in the dialog
        // text.
        assertTrue(((TextView) dialog.findViewById(R.id.txt_content)).getText().toString().contains(" " + reference + " "));
        assertTrue(screen(main) instanceof StudentCharge);
        assertEquals("3", counter(main, R.id.btnAddNewStudent));

        // Credit adds up across purchases: 3 then 2 gives 5, and a reload still shows 5, so the
        // count is stored and not only displayed.
        buyCredit(main, 2, true);
        assertEquals("5", counter(main, R.id.btnAddNewStudent));
        main.RefreshContent();
        idle();
        assertEquals("5", counter(main, R.id.btnAddNewStudent));
    }

    @Test
    public void withoutANetworkThePriceScreenOffersARetry()
    {
        MainActivity main = logIn();
        offline();
        click(main.findViewById(R.id.btnAddNewStudent));
        // The price appears after the retry, showing the retried request loaded the screen.
        retryOnline();
        assertEquals("150,000 تومان", shown(main, R.id.txtCost));
    }
}
