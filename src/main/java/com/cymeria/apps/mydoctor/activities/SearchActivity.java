/*
 * Builds a doctor search form and sends it to the server. On creation it asks the server for the
 * insurance company and doctor name/clinic address lists used by the two autocomplete fields. It
 * fills the specialty, province and city spinners from local resources, and swaps the city choices
 * whenever a province is picked. Pressing search turns the chosen fields into a parameter map and
 * requests the doctors; both requests report to one shared callback, which tells them apart by
 * response type. A non-empty result opens the results screen with the doctors and the same
 * parameters, so that screen can ask for more pages.
 */
package com.cymeria.apps.mydoctor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cymeria.apps.mydoctor.R;
import com.cymeria.apps.mydoctor.adapters.StringSpinnerAdapter;
import com.cymeria.apps.mydoctor.listeners.ApiCallback;
import com.cymeria.apps.mydoctor.listeners.SpinnerSelectionListener;
import com.cymeria.apps.mydoctor.network.ApiConfig;
import com.cymeria.apps.mydoctor.network.ApiRequest;
import com.cymeria.apps.mydoctor.custom_views.CustomSpinner;
import com.cymeria.apps.mydoctor.utils.DoctorStorage;
import com.cymeria.apps.mydoctor.models.AutoCompleteFieldsResponse;
import com.cymeria.apps.mydoctor.models.Doctor;
import com.cymeria.apps.mydoctor.models.DoctorsResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class SearchActivity extends BaseActivity {

    /**
     * cityNames is the one list object given to the city adapter; it is refilled in place and
     * never reassigned, so the adapter and the province listener keep sharing it.
     */
    ArrayList<String> insuranceCompanies, doctorNamesAndAddresses, cityNames;
    CustomSpinner specialtySpinner, provinceSpinner, citySpinner;
    AutoCompleteTextView insuranceCompanyField, doctorNameClinicField;
    String[] specialtyNames, provinceNames;
    String[][] cityNamesByProvince;
    ProgressBar progressBar;
    /**
     * Nothing in this class changes startOffset, so each search asks for results starting at
     * position 0.
     */
    int startOffset = 0;
    HashMap<String, String> searchParams;

    /**
     * Serves both the autocomplete request and the search request, choosing a branch by the
     * runtime class of the response; a response of any other type only hides the progress bar.
     */
    ApiCallback<Object> responseCallback = new ApiCallback<Object>() {

        @Override
        public void onSuccess(Object response, String requestUrl) {
            progressBar.setVisibility(View.GONE);
            if(response instanceof AutoCompleteFieldsResponse){
                AutoCompleteFieldsResponse autoCompleteFieldsResponse = (AutoCompleteFieldsResponse) response;
                if(autoCompleteFieldsResponse.isSuccess()){
                    // The server lists replace the empty placeholders set in onCreate, and the
                    // adapters are only built now, so the fields offer no suggestions until this
                    // request succeeds.
                    insuranceCompanies = autoCompleteFieldsResponse.getInsuranceCompanies();
                    doctorNamesAndAddresses = autoCompleteFieldsResponse.getDoctorNamesClinicAddresses();
                    setupAutoCompleteAdapters();
                }else{
                    Toast.makeText(getApplicationContext(), autoCompleteFieldsResponse.getMessage(), Toast.LENGTH_LONG).show();
                }
            }else if(response instanceof DoctorsResponse){
                DoctorsResponse doctorsResponse = (DoctorsResponse) response;
                if(doctorsResponse.isSuccess()){
                    ArrayList<Doctor> doctors = doctorsResponse.getDoctors();
                    // An empty list keeps the user on this screen with a message instead of
                    // opening an empty results screen.
                    if(doctors.size() < 1){
                        Toast.makeText(getApplicationContext(), R.string.no_search_result, Toast.LENGTH_LONG).show();
                    }else{
                        Intent i = new Intent(getApplicationContext(), SearchResultsActivity.class);
                        // The parameters go along so the results screen can repeat the search with
                        // a later start for the next page.
                        i.putExtra("params", searchParams);
                        i.putParcelableArrayListExtra("doctors", doctors);
                        startActivity(i);
                    }
                }else{
                    Toast.makeText(getApplicationContext(), doctorsResponse.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onError(String errorMessage) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            Log.e("My Doctor", errorMessage);
        }

        @Override
        public void onCancelled() {
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        if (getActionBar() != null){
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The request runs asynchronously; its callback replaces the lists created below rather
        // than filling them.
        new ApiRequest<>(ApiConfig.BASE_URL, ApiConfig.AUTO_COMPLETE_FIELDS, AutoCompleteFieldsResponse.class, responseCallback).execute();
        // cityNames must exist before setupSpinners adds the first province's cities to it.
        cityNames = new ArrayList<>();
        insuranceCompanies = new ArrayList<>();
        doctorNamesAndAddresses = new ArrayList<>();
        searchParams = new HashMap<>();
        insuranceCompanyField = (AutoCompleteTextView) findViewById(R.id.ac_insurance_company);
        doctorNameClinicField = (AutoCompleteTextView) findViewById(R.id.ac_doctor_name_clinic_address);
        setupSpinners();
    }

    private void setupAutoCompleteAdapters(){
        ArrayAdapter<String> insuranceCompaniesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, insuranceCompanies);
        insuranceCompanyField.setAdapter(insuranceCompaniesAdapter);
        ArrayAdapter<String> doctorNamesAndAddressesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, doctorNamesAndAddresses);
        doctorNameClinicField.setAdapter(doctorNamesAndAddressesAdapter);
    }

    /**
     * cityNamesByProvince is indexed by province spinner position, so row i holds the cities for
     * province i; before any selection the city list is seeded with row 0.
     */
    private void setupSpinners(){
        specialtyNames = getResources().getStringArray(R.array.specialties);
        provinceNames = getResources().getStringArray(R.array.provinces);
        cityNamesByProvince = DoctorStorage.getCitiesByProvince(getApplicationContext());
        /* populate city names of default value in province spinner */
        cityNames.addAll(Arrays.asList(cityNamesByProvince[0]));

        specialtySpinner = (CustomSpinner) findViewById(R.id.sp_specialty);
        /* Give the initial focus to the specialty spinner */
        specialtySpinner.setFocusable(true);
        specialtySpinner.setFocusableInTouchMode(true);
        specialtySpinner.requestFocus();
        provinceSpinner = (CustomSpinner) findViewById(R.id.sp_province);
        citySpinner = (CustomSpinner) findViewById(R.id.sp_city);
        // Stays disabled until the province listener runs for a position below the province
        // adapter's count.
        citySpinner.setEnabled(false);
        final StringSpinnerAdapter specialtyAdapter = new StringSpinnerAdapter(this, android.R.layout.simple_spinner_item, specialtyNames);
        specialtySpinner.setAdapter(specialtyAdapter);
        final StringSpinnerAdapter provinceAdapter = new StringSpinnerAdapter(this, android.R.layout.simple_spinner_item, provinceNames);
        provinceSpinner.setAdapter(provinceAdapter);
        provinceSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(provinceSpinner) {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                super.onItemSelected(parent, view, position, id);
                // Only positions below the province adapter's count swap the city list; for
                // example, picking position 2 loads cityNamesByProvince[2], while a position at or
                // past the count leaves the cities and the disabled state unchanged.
                if(position < provinceAdapter.getCount()){
                    /* Enable city spinner */
                    citySpinner.setEnabled(true);
                    // Cleared and refilled rather than replaced, since cityAdapter below is built
                    // on this same list object.
                    cityNames.clear();
                    cityNames.addAll(Arrays.asList(cityNamesByProvince[position]));
                    citySpinner.refresh();
                }
            }
        });
        // Built after the listener is set; the listener reaches the cities only through cityNames,
        // not through this adapter.
        final StringSpinnerAdapter cityAdapter = new StringSpinnerAdapter(this, android.R.layout.simple_spinner_item, cityNames);
        citySpinner.setAdapter(cityAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the search button has an action; any other view id is ignored.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_search:
                performSearch();
                break;
            default:
                break;
        }
    }

    /**
     * start and count are always put but do not make a search valid; at least one spinner
     * selection or non-empty text field is needed. Spinners send their position as a string, not
     * the shown name, so specialty position 3 becomes "specialty" = "3"; text fields send exactly
     * what was typed.
     */
    private void performSearch(){
        boolean canSearch = false;
        // The map is cleared so criteria from an earlier search do not carry into this one; the
        // same object is later handed to the results screen.
        searchParams.clear();
        searchParams.put("start", String.valueOf(startOffset));
        searchParams.put("count", String.valueOf(ApiConfig.PAGE_SIZE));
        if(specialtySpinner.hasSelection()){
            searchParams.put("specialty", String.valueOf(specialtySpinner.getSelectedItemPosition()));
            canSearch = true;
        }
        if(provinceSpinner.hasSelection()){
            searchParams.put("province", String.valueOf(provinceSpinner.getSelectedItemPosition()));
            canSearch = true;
        }
        if(citySpinner.hasSelection()){
            searchParams.put("city", String.valueOf(citySpinner.getSelectedItemPosition()));
            canSearch = true;
        }
        if(insuranceCompanyField.length() > 0){
            searchParams.put("insurance_company", insuranceCompanyField.getText().toString());
            canSearch = true;
        }
        if(doctorNameClinicField.length() > 0){
            searchParams.put("clinic_address_or_doctor_name", doctorNameClinicField.getText().toString());
            canSearch = true;
        }
        if(canSearch){
            progressBar.setVisibility(View.VISIBLE);
            new ApiRequest<>(ApiConfig.BASE_URL, ApiConfig.DOCTORS_SEARCH, DoctorsResponse.class, responseCallback, searchParams).execute();
        }else{
            Toast.makeText(this, R.string.please_define_search, Toast.LENGTH_SHORT).show();
        }
    }
}
