/*
 * Tests the doctor search screen against two doctors registered through TestSupport before each
 * test. The screen is opened only after its progress bar is gone, so the suggestion lists have
 * loaded. The tests cover the suggestions and the link from province to city, each filter on its
 * own, an empty search and a search with no match, and the results screen as it pages, survives
 * recreation and opens a doctor. The found helper presses search and reads the names from the
 * "doctors" list in the Intent that the search started.
 */
package com.cymeria.apps.mydoctor.activities;

import static com.cymeria.apps.mydoctor.TestSupport.nextStarted;
import static com.cymeria.apps.mydoctor.TestSupport.register;
import static com.cymeria.apps.mydoctor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cymeria.apps.mydoctor.R;
import com.cymeria.apps.mydoctor.TestSupport;
import com.cymeria.apps.mydoctor.models.Doctor;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    SearchActivity search;

    @Before
    public void openSearch() throws Exception {
        TestSupport.startServer(1);
        register("name", "أحمد علي", "email", "a@x.com", "mobile_number", "01011111111", "specialty", "0",
                "province", "0", "city", "1", "insurance_company", "مصر للتأمين", "clinic_address", "شارع النصر");
        register("name", "منى حسن", "email", "m@x.com", "mobile_number", "01022222222", "specialty", "2",
                "province", "1", "city", "0", "insurance_company", "اكسا", "clinic_address", "ميدان الجيزة");
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor(() -> search.progressBar.getVisibility() == View.GONE);
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    /** Searches and returns the names found on the first page. */
    private String found() throws Exception {
        search.findViewById(R.id.btn_search).performClick();
        // A successful search starts the results screen, so the presence of that Intent means the
        // server's answer has arrived.
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        ArrayList<Doctor> doctors = nextStarted(search).getParcelableArrayListExtra("doctors");
        StringBuilder names = new StringBuilder();
        for (Doctor doctor : doctors) {
            // Each name gets a trailing ';', so a single match reads as "name;".
            names.append(doctor.getName()).append(';');
        }
        return names.toString();
    }

    @Test
    public void suggestionsLoadAndTheProvinceFillsTheCities() {
        assertEquals(2, search.insuranceCompanyField.getAdapter().getCount());
        assertEquals(4, search.doctorNameClinicField.getAdapter().getCount());
        // The city spinner stays disabled while no province is chosen. Choosing province 1 and
        // idling the looper enables it and fills it with that province's city names, with none
        // selected yet.
        assertFalse(search.citySpinner.isEnabled());
        assertFalse(search.provinceSpinner.hasSelection());
        search.provinceSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.provinceSpinner.hasSelection());
        assertTrue(search.citySpinner.isEnabled());
        assertFalse(search.citySpinner.hasSelection());
        assertEquals(search.cityNamesByProvince[1].length, search.citySpinner.getAdapter().getCount());
        assertEquals(search.cityNamesByProvince[1][0], search.citySpinner.getAdapter().getItem(0));
    }

    @Test
    public void eachFilterAloneFindsItsDoctors() throws Exception {
        // Each search carries one filter: refresh is called on the spinner just used, and the text
        // field is emptied, before the next filter is set. Specialty 2, province 0 and city 0 each
        // match one of the two doctors. The insurance text matches part of one company's name, and
        // the name-or-clinic field matches an address as well as a name.
        search.specialtySpinner.setSelection(2);
        assertEquals("منى حسن;", found());
        search.specialtySpinner.refresh();
        search.provinceSpinner.setSelection(0);
        assertEquals("أحمد علي;", found());
        search.provinceSpinner.refresh();
        search.citySpinner.setSelection(0);
        assertEquals("منى حسن;", found());
        search.citySpinner.refresh();
        search.insuranceCompanyField.setText("مصر");
        assertEquals("أحمد علي;", found());
        search.insuranceCompanyField.setText("");
        search.doctorNameClinicField.setText("ميدان");
        assertEquals("منى حسن;", found());
        search.doctorNameClinicField.setText("علي");
        assertEquals("أحمد علي;", found());
    }

    @Test
    public void noFilterOrNoMatchStaysHereWithAMessage() throws Exception {
        search.findViewById(R.id.btn_search).performClick();
        // With no filter set, the screen answers at once with a toast, so no wait is needed.
        assertEquals(search.getString(R.string.please_define_search), ShadowToast.getTextOfLatestToast());
        search.doctorNameClinicField.setText("لا أحد");
        search.findViewById(R.id.btn_search).performClick();
        waitFor(() -> search.getString(R.string.no_search_result).equals(ShadowToast.getTextOfLatestToast()));
        // A search with no match leaves the screen in place, because nothing was started.
        assertNull(nextStarted(search));
    }

    @Test
    public void resultsPageOnUntilAnEmptyPageKeepThemOnRotationAndOpenDetails() throws Exception {
        // Twenty more doctors with specialty 0 join the first registered doctor, giving 21 matches
        // for specialty 0.
        for (int i = 3; i <= 22; i++) {
            register("name", "طبيب " + i, "mobile_number", "0100000000" + i, "specialty", "0", "province", "0", "city", "0");
        }
        search.specialtySpinner.setSelection(0);
        search.findViewById(R.id.btn_search).performClick();
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        ActivityController<SearchResultsActivity> controller =
                Robolectric.buildActivity(SearchResultsActivity.class, nextStarted(search)).setup();
        SearchResultsActivity results = controller.get();
        ListView list = ((UltimateRecyclerView) results.findViewById(R.id.rv_doctors)).a;
        // The first page gives 21 rows. Scrolling to row 20 loads from start 20 and brings the
        // total to 21 doctors. Scrolling to row 21 then asks from start 40, which adds nothing, so
        // the list stays at 21.
        assertEquals(21, list.getAdapter().getCount());
        list.setSelection(20);
        waitFor(() -> results.doctors.size() == 21);
        assertEquals("20", results.searchParams.get("start"));
        list.setSelection(21);
        waitFor(() -> list.getAdapter().getCount() == 21);
        assertEquals(21, results.doctors.size());
        assertEquals("40", results.searchParams.get("start"));

        // recreate() rebuilds the activity as a rotation would; the loaded doctors and the next
        // offset, 40, must carry over.
        SearchResultsActivity rotated = controller.recreate().get();
        assertEquals(21, rotated.doctors.size());
        assertEquals(40, rotated.startOffset);
        ListView rows = ((UltimateRecyclerView) rotated.findViewById(R.id.rv_doctors)).a;
        // Idling lays out the rows so that the first one can be clicked; it holds the first doctor
        // registered.
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(0).performClick();
        Doctor opened = nextStarted(rotated).getParcelableExtra("doctor");
        assertEquals("أحمد علي", opened.getName());
    }
}
