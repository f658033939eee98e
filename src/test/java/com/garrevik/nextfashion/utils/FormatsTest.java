/*
 * Calls static helpers directly with sample inputs and compares their results, including the edge
 * cases that must give an empty string. Only the last test needs a host activity, and the fragment
 * is committed into it so that its view exists.
 */
package com.garrevik.nextfashion.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.garrevik.nextfashion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Utils' date and quantity formats, CLBMathUtils, and the change-state page. */
@RunWith(RobolectricTestRunner.class)
public class FormatsTest {

    @Test
    public void datesAreReadInThreeFormsAndWrittenAsAsked() {
        // ISO with a time, dd/MM/yyyy and dd-MM-yyyy all give yyyy-MM-dd. Digits without
        // separators, null and a bare ISO date with no time all give an empty string.
        assertEquals("2026-12-17", Utils.getFechaStringSubmitMode("2026-12-17T08:30:00"));
        assertEquals("2026-12-17", Utils.getFechaStringSubmitMode("17/12/2026"));
        assertEquals("2026-12-17", Utils.getFechaStringSubmitMode("17-12-2026"));
        assertEquals("", Utils.getFechaStringSubmitMode("17122026"));
        assertEquals("", Utils.getFechaStringSubmitMode(null));
        assertEquals("", Utils.getFechaStringSubmitMode("2026-12-17"));

        // The default output is dd-MM-yyyy, and six digits are read as ddMMyy, so 171226 gives
        // 17-12-2026. A word, or an ISO date with no time, gives an empty string.
        assertEquals("17-12-2026", Utils.getFechaString("2026-12-17T00:00:00"));
        assertEquals("17-12-2026", Utils.getFechaString("171226"));
        assertEquals("", Utils.getFechaString("mañana"));
        assertEquals("", Utils.getFechaString("2026-12-17"));
        // With a pattern, the output follows it: 17/12/2026 with dd/MM gives 17/12.
        assertEquals("17/12", Utils.getFechaString("17/12/2026", "dd/MM"));
        assertEquals("2026", Utils.getFechaString("171226", "yyyy"));
    }

    @Test
    public void quantitiesDropWholeDecimals() {
        // A zero fraction is dropped, and a comma is read as the decimal point, so 2,5 gives 2.50.
        assertEquals("3", Utils.qtyFormat("3.0"));
        assertEquals("2.50", Utils.qtyFormat("2,5"));
        assertEquals("", Utils.qtyFormat(""));
        // The float overload drops .0 but leaves other fractions as they are: 2.5f gives 2.5, not
        // 2.50.
        assertEquals("3", Utils.qtyFormat(3f));
        assertEquals("2.5", Utils.qtyFormat(2.5f));
    }

    @Test
    public void mathUtilsFindThePowerOfTwoBelowAndWholeNumbers() {
        // 8 is the largest power of two not above 10; for 1 the result is 1 itself.
        assertEquals(8, CLBMathUtils.nextPowDown(10, 1));
        assertEquals(1, CLBMathUtils.nextPowDown(1, 1));
        assertTrue(CLBMathUtils.isNumeric("1234"));
        assertFalse(CLBMathUtils.isNumeric("12abc"));
    }

    @Test
    public void changeStatePageShowsTheCard() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScreenSlidePageFragment page = new ScreenSlidePageFragment();

        // commitNow attaches the page at once, so getView below is already inflated.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        assertNotNull(page.getView().findViewById(R.id.ch_layout));
        assertNotNull(page.getView().findViewById(R.id.spinner));
    }
}
