/*
 * Shows the logged-in doctor's name, position, hospital, avatar, description and skill, taken from
 * KApplication.loginInfo. Taps open the common-words list and the profile screen. Views are bound
 * in onCreateView, which also registers for Event_MainTab_My so that each post refills them
 * through initData. onDestroy unregisters.
 */
package com.meldatro.doctor.andr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.CircleSmartImageView;
import com.meldatro.andr.doctor.event.Event_MainTab_My;
import com.meldatro.doctor.andr.app.KApplication;

import de.greenrobot.event.EventBus;

public class MainTab_My extends BaseFragment {
    Context ctx;
    View rootView;
    private RelativeLayout rlayout_user_profile, rlayout_doctorlist_go;
    private TextView txt_description;
    private CircleSmartImageView user_head;
    private TextView txt_user_common_word, txt_skill;
    private TextView txt_doctor_name, txt_position_name, txt_hospital_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.view_my, container, false);
        ctx = rootView.getContext();
        // The "updateFlag" prefix subscribes updateFlag below to Event_MainTab_My.
        EventBus.getDefault().register(this, "updateFlag",
                Event_MainTab_My.class);
        initView();
        initEvent();
        initData();
        return rootView;
    }

    /**
     * Having no thread suffix, this runs on whatever thread posted the event, and it sets views
     * from that thread.
     */
    public void updateFlag(Event_MainTab_My event_Login) {
        initData();
    }

    private void initView() {
        rlayout_user_profile = (RelativeLayout) rootView.findViewById(R.id.rlayout_user_profile);
        txt_user_common_word = (TextView) rootView.findViewById(R.id.txt_user_common_word);
        txt_doctor_name = (TextView) rootView.findViewById(R.id.txt_doctor_name);
        txt_position_name = (TextView) rootView.findViewById(R.id.txt_position_name);
        txt_hospital_name = (TextView) rootView.findViewById(R.id.txt_hospital_name);
        user_head = (CircleSmartImageView) rootView.findViewById(R.id.user_head);
        txt_description = (TextView) rootView.findViewById(R.id.txt_description);
        txt_skill = (TextView) rootView.findViewById(R.id.txt_skill);
    }

    private void initEvent() {
        txt_user_common_word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ctx is the root view's context, taken in onCreateView.
                Intent in = new Intent(ctx, CommonWords_ListActivity.class);
                startActivity(in);
            }
        });

        rlayout_user_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(ctx, MyProfileActivity.class);
                startActivity(in);
            }
        });
    }

    private void initData() {
        // Without login info, nothing is set or cleared, so the views keep their layout defaults
        // or the last values shown.
        if (KApplication.hasLoginInfo()) {
            txt_doctor_name.setText(KApplication.loginInfo.getDoctor_name());
            txt_position_name.setText(KApplication.loginInfo.getPosition_name());
            txt_hospital_name.setText(KApplication.loginInfo.getHospital_name());
            // bg_noimage is the fallback drawable when the avatar URL yields no image.
            user_head.setImageUrl(KApplication.loginInfo.getDoctor_avatar(), R.drawable.bg_noimage);
            txt_description.setText(KApplication.loginInfo.getDescription());
            txt_skill.setText(KApplication.loginInfo.getSkill());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
