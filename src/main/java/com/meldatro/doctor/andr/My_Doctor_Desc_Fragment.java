/*
 * Fragment that shows the logged-in doctor's description and skill, read once from
 * KApplication.loginInfo when its view is created.
 */
package com.meldatro.doctor.andr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldatro.andr.lib.model.DoctorInfo;
import com.meldatro.doctor.andr.app.KApplication;

public class My_Doctor_Desc_Fragment extends BaseFragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_my_dector_desc, container, false);

        DoctorInfo doctorInfo = KApplication.loginInfo;
        // The text fields are filled only when a login record with a positive doctor id exists;
        // otherwise the layout's own content stays.
        if (doctorInfo != null && doctorInfo.getDoctor_id() > 0) {
            TextView txt_description = (TextView) rootView.findViewById(R.id.txt_description);
            txt_description.setText(doctorInfo.getDescription());
            TextView txt_skill = (TextView) rootView.findViewById(R.id.txt_skill);
            txt_skill.setText(doctorInfo.getSkill());
        }

        return rootView;
    }

    /**
     * Only delegates to the base class, so the texts are not refreshed when the fragment becomes
     * visible again.
     */
    @Override
    public void onStart() {
        super.onStart();
    }
}
