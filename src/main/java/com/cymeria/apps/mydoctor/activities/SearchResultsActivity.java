/*
 * Shows the doctors found by a search and loads further pages as the list is scrolled. It starts
 * from the first page and the parameters passed by the search screen, or from the values it saved
 * itself when recreated. When the first list is a full page, it attaches a bottom progress view
 * and a load-more listener, which sends the same parameters with a larger start. Each non-empty
 * page is appended to the shared doctors list and the offset grows by one page size, while an
 * empty page ends loading.
 */
package com.cymeria.apps.mydoctor.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.cymeria.apps.mydoctor.R;
import com.cymeria.apps.mydoctor.adapters.DoctorsAdapter;
import com.cymeria.apps.mydoctor.listeners.ApiCallback;
import com.cymeria.apps.mydoctor.network.ApiConfig;
import com.cymeria.apps.mydoctor.network.ApiRequest;
import com.cymeria.apps.mydoctor.utils.AppUtils;
import com.cymeria.apps.mydoctor.models.Doctor;
import com.cymeria.apps.mydoctor.models.DoctorsResponse;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultsActivity extends BaseActivity {

    UltimateRecyclerView doctorsRecyclerView;
    /**
     * The same list object is handed to doctorsAdapter, so appending here changes what the adapter
     * shows.
     */
    ArrayList<Doctor> doctors;
    HashMap<String, String> searchParams;
    DoctorsAdapter doctorsAdapter;
    ApiRequest<DoctorsResponse> loadMoreRequest;
    /**
     * Holds the start value for the next page request.
     */
    int startOffset = 0;

    ApiCallback<DoctorsResponse> responseCallback = new ApiCallback<DoctorsResponse>() {

        @Override
        public void onSuccess(DoctorsResponse doctorsResponse, String requestUrl) {
            if(doctorsResponse.isSuccess()) {
                ArrayList<Doctor> doctors = doctorsResponse.getDoctors();
                if (doctors.size() > 0) {
                    // Example: with 20 doctors shown and 20 more arriving, initialSize is 20 and
                    // the adapter is given 20 and 40 - 20 = 20, the first new index and the number
                    // of items added.
                    int initialSize = SearchResultsActivity.this.doctors.size();
                    SearchResultsActivity.this.doctors.addAll(doctors);
                    doctorsAdapter.a(initialSize, SearchResultsActivity.this.doctors.size() - initialSize);
                    /** This will be saved when activity is minimized for further use */
                    startOffset += ApiConfig.PAGE_SIZE;
                } else {
                    /* All pages of search result is downloaded */
                    doctorsRecyclerView.e();
                    doctorsAdapter.c(SearchResultsActivity.this.doctors.size());
                }
            }
        }

        @Override
        public void onError(String errorMessage) {
            AppUtils.showMessage(SearchResultsActivity.this.getApplicationContext(), errorMessage);
        }

        @Override
        public void onCancelled() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        if (getActionBar() != null){
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        /* When activity restarts because of minimize and maximize */
        if(savedInstanceState != null){
            searchParams = (HashMap<String, String>) savedInstanceState.getSerializable("params");
            doctors = savedInstanceState.getParcelableArrayList("doctors");
            startOffset = savedInstanceState.getInt("start");
        }else{
            searchParams = (HashMap<String, String>) getIntent().getSerializableExtra("params");
            doctors = getIntent().getParcelableArrayListExtra("doctors");
            // The search screen fetched the first page with start 0, so the next request must
            // begin at PAGE_SIZE.
            startOffset += ApiConfig.PAGE_SIZE;
        }
        doctorsRecyclerView = (UltimateRecyclerView) findViewById(R.id.rv_doctors);
        doctorsRecyclerView.setHasFixedSize(true);
        doctorsRecyclerView.a.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(this);
        verticalLayoutManager.b(LinearLayoutManager.VERTICAL);
        doctorsRecyclerView.setLayoutManager(verticalLayoutManager);
        doctorsAdapter = new DoctorsAdapter(SearchResultsActivity.this, doctors);
        doctorsRecyclerView.setAdapter(doctorsAdapter);
        // A first list shorter than a page means the server had nothing more, so no load-more
        // listener is attached.
        if(doctors.size() >= ApiConfig.PAGE_SIZE) {
            doctorsAdapter.c(LayoutInflater.from(SearchResultsActivity.this).inflate(R.layout.custom_bottom_progressbar, null));
            doctorsRecyclerView.d();
            doctorsRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.c() {
                @Override
                public void a(int itemsBeforeLoadingMore, int maxLastVisiblePosition) {
                    // Only the start key in the shared map is overwritten before each request,
                    // which keeps all other search criteria as given.
                    searchParams.put("start", String.valueOf(startOffset));
                    // An earlier page request from this listener is cancelled before a new one is
                    // made, so loadMoreRequest always refers to the newest one.
                    if(loadMoreRequest != null){
                        loadMoreRequest.cancel();
                    }
                    loadMoreRequest = new ApiRequest<>(ApiConfig.BASE_URL, ApiConfig.DOCTORS_SEARCH, DoctorsResponse.class, responseCallback, searchParams);
                    loadMoreRequest.execute();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A page still loading when the screen goes is dropped; the new screen asks for it again.
        if (loadMoreRequest != null) {
            loadMoreRequest.cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These three keys are the ones onCreate reads back when savedInstanceState is not null.
        super.onSaveInstanceState(outState);
        outState.putSerializable("params", searchParams);
        outState.putParcelableArrayList("doctors", doctors);
        outState.putInt("start", startOffset);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
