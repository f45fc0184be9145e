/*
 * Binds a list of doctors to doctor_row rows for an UltimateRecyclerView: each row shows the name
 * and the specialty label, and a tap starts DoctorDetailsActivity with that Doctor as a parcel.
 * The list is held by reference, so rows always reflect the caller's list as it stands at each
 * bind.
 */
package com.cymeria.apps.mydoctor.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymeria.apps.mydoctor.R;
import com.cymeria.apps.mydoctor.activities.DoctorDetailsActivity;
import com.cymeria.apps.mydoctor.models.Doctor;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;

/**
 * A row for each doctor of the search results; a tap opens the doctor's details.
 */
public class DoctorsAdapter extends UltimateViewAdapter {
    private final Context context;
    /**
     * The caller's list, not a copy; its size is the row count.
     */
    private final ArrayList<Doctor> doctors;
    /**
     * Loaded once here; each doctor's specialty string is a position into it.
     */
    private final String[] specialties;

    public DoctorsAdapter(Context context, ArrayList<Doctor> doctors) {
        this.context = context;
        this.doctors = doctors;
        specialties = context.getResources().getStringArray(R.array.specialties);
    }

    @Override
    public int getAdapterItemCount() {
        return doctors.size();
    }

    @Override
    public View getRowView(int position, View row, ViewGroup parent) {
        // A null row means there is none to reuse, so one is inflated; passing parent gives it
        // layout params without attaching it, which the recycler does itself.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.doctor_row, parent, false);
        }
        final Doctor doctor = doctors.get(position);
        ((TextView) row.findViewById(R.id.tv_name)).setText(doctor.getName());
        ((TextView) row.findViewById(R.id.tv_specialty)).setText(specialties[Integer.parseInt(doctor.getSpecialty())]);
        // The listener is replaced on every bind, so a reused row opens the doctor now at its
        // position rather than the one it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Doctor is Parcelable, so it travels under the key doctor as its JSON text.
                context.startActivity(new Intent(context, DoctorDetailsActivity.class).putExtra("doctor", doctor));
            }
        });
        return row;
    }
}
