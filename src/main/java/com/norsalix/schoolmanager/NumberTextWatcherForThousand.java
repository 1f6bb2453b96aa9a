/*
 * Regroups the digits in an EditText after each edit, writing the US-formatted number back and
 * moving the cursor to the end.
 */
package com.norsalix.schoolmanager;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Locale;

// Keeps the number typed into an EditText grouped by thousands with commas (1500000 shows as 1,500,000)
public class NumberTextWatcherForThousand implements TextWatcher
{
    private final EditText editText;

    public NumberTextWatcherForThousand(EditText editText)
    {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        String digits = trimCommaOfString(s.toString());
        // An empty field or text holding any non-digit other than commas, such as "12.5", is left
        // as typed.
        if (!digits.matches("[0-9]+"))
            return;
        // BigInteger takes any length without overflow, and Locale.US fixes the comma as separator
        // whatever the device language: "15000" becomes "15,000".
        String grouped = NumberFormat.getNumberInstance(Locale.US).format(new BigInteger(digits));
        // Already grouped text is not rewritten, so the cursor stays where the user put it.
        if (grouped.equals(s.toString()))
            return;
        // Detached while rewriting, so setText does not call this method again.
        editText.removeTextChangedListener(this);
        editText.setText(grouped);
        editText.setSelection(grouped.length());
        editText.addTextChangedListener(this);
    }

    /**
     * Gives back the plain digits for parsing: "1,500,000" becomes "1500000".
     */
    public static String trimCommaOfString(String string)
    {
        return string.replace(",", "");
    }
}
