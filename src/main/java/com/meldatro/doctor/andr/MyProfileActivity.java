/*
 * Shows the logged-in doctor's profile, read from KApplication.loginInfo, and lets the user edit
 * it. Name, skill and description are edited in a dialog that records the chosen field in flagCode
 * and the entered text in textValue; update_user then sends them as URL-encoded GET parameters.
 * The avatar goes through the picture picker and a multipart POST. On a 1000 result code, the
 * server's returned doctor record is saved with DoctorDataManager and KApplication.initLoginUser
 * is called. An Event_MyProfile repaints the screen from loginInfo, and every finish posts a
 * sticky Event_MainTab_My.
 */
package com.meldatro.doctor.andr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.CircleSmartImageView;
import com.meldatro.andr.IcallBack.ICallBack_PicturePicker;
import com.meldatro.andr.IcallBack.ICallBack_Return;
import com.meldatro.andr.doctor.event.Event_MainTab_My;
import com.meldatro.andr.doctor.event.Event_MyProfile;
import com.meldatro.andr.lib.common.FileUtil;
import com.meldatro.andr.lib.common.INetCallBack;
import com.meldatro.andr.lib.common.INetCallBack_Error;
import com.meldatro.andr.lib.common.LogTM;
import com.meldatro.andr.lib.common.NetUtil;
import com.meldatro.andr.lib.data.DoctorDataManager;
import com.meldatro.andr.lib.model.DoctorInfo;
import com.meldatro.andr.lib.model.JsonModel;
import com.meldatro.doctor.andr.app.KApplication;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends BaseActivity {
    Context ctx;
    /**
     * Which field the open dialog edits, one of "name", "skill" or "desc"; written by alertDialog
     * and passed to update_user when the dialog is confirmed.
     */
    String flagCode;
    TextView txt_my_name;
    TextView txt_my_hospital;
    TextView txt_my_position;
    TextView txt_my_desc;

    CircleSmartImageView img_my_head;
    TextView txt_my_skill;
    TextView txt_my_mobile;
    RelativeLayout rlayout_myname;
    RelativeLayout rlayout_myhospital;
    RelativeLayout rlayout_myposition;
    RelativeLayout rlayout_my_desc;

    RelativeLayout rlayout_my_skill;
    RelativeLayout rlayout_my_head;

    LinearLayout llayout_updatepassword;
    TextView txt_lognout;
    /**
     * Text confirmed in the last edit dialog; update_user validates it, and its success callback
     * copies it into the edited TextView.
     */
    String textValue;
    int updateUser = 0;

    /**
     * Called by EventBus for each Event_MyProfile, because onCreate registers this method by name;
     * it repaints every field from KApplication.loginInfo.
     */
    public void updateFlag(Event_MyProfile event) {
        initUserDetail();
    }

    // 修改密码
    OnClickListener updatepassword_OnClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ctx, Update_PasswordActivity.class);
            startActivity(intent);
        }
    };

    OnClickListener rlayout_myskill_OnClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Passing the multi-line flag makes alertDialog build an 8-line, wrapping input box;
            // update_user caps skill at 500 characters.
            alertDialog("请输入专长", txt_my_skill, InputType.TYPE_TEXT_FLAG_MULTI_LINE, "skill");
        }
    };
    OnClickListener rlayout_myHospital_OnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // No result is read back from this activity; the hospital text changes here only
            // through updateFlag or a fresh onCreate.
            Intent intent = new Intent(ctx, Address_ListActivity.class);
            startActivity(intent);
        }
    };

    OnClickListener rlayout_myPosition_OnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ctx, Position_ListActivity.class);
            startActivity(intent);
        }
    };

    OnClickListener rlayout_mydesc_OnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            alertDialog("请输入简介", txt_my_desc, InputType.TYPE_TEXT_FLAG_MULTI_LINE, "desc");
        }
    };

    OnClickListener rlayout_myname_OnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Plain text class gives a single-line input; update_user rejects names longer than 10
            // characters.
            alertDialog("请输入昵称", txt_my_name, InputType.TYPE_CLASS_TEXT, "name");
        }
    };
    OnClickListener rlayout_my_head_OnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The chosen image arrives in the ICallBack_PicturePicker set in onCreate, which
            // previews it and uploads it.
            showPicturePicker(ctx, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        SetTitle("编辑个人信息");
        showReturn();
        ctx = this;

        // Registered before the views are filled and undone in onDestroy, so events are delivered
        // only while this activity exists.
        EventBus.getDefault().register(this, "updateFlag", Event_MyProfile.class);
        // initView must run before initUserDetail, because it assigns the TextView fields that
        // initUserDetail writes to.
        initView();
        initUserDetail();
        setCallBack_Return(new ICallBack_Return() {

            @Override
            public void postExec() {
                MyProfileActivity.this.finish();
            }
        });

        setCallBack_PicturePicker(new ICallBack_PicturePicker() {

            @Override
            public void postExec(File pictureFile, Bitmap smallBitmap) {
                // The preview is set before the upload starts, so the new picture stays visible
                // even if the upload then fails.
                img_my_head.setImageBitmap(smallBitmap);
                FileUtil fl = new FileUtil();
                // The small bitmap, not the full pictureFile, is written to a file and sent as the
                // "avatar" part of the POST body.
                File file = fl.save(ctx, smallBitmap);
                Map<String, File> files = new HashMap<String, File>();
                files.put("avatar", file);
                Map<String, Object> maps = new HashMap<String, Object>();
                maps.put("anycode", "1234");
                maps.put("user_id", KApplication.loginInfo.getUser_id());
                maps.put("mobile", KApplication.loginInfo.getMobile());

                // spellUrl combines the two string resources with maps as parameters, while the
                // image itself travels in the POST body.
                String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root, R.string.json_doctor_updateavatar, maps);
                LogTM.I("test", JSONDataUrl);
                netUtil.setCallBack(new INetCallBack() {

                    @Override
                    public void postExec(JsonModel _JsonModel) {
                        // 1000 is the success code; the data is read as a JSONArray whose first
                        // object is the updated doctor record.
                        if (_JsonModel.get_resultCode() == 1000) {
                            JSONObject arr = null;
                            try {
                                arr = ((JSONArray) _JsonModel.get_data()).getJSONObject(0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            DoctorInfo doInfo = DoctorDataManager.getInstance().loadDoctor(arr);
                            // The parsed record is stored only if it has a positive id; that id is
                            // then replaced by the local login record's id before setInfoToAppDB,
                            // and initLoginUser runs afterwards.
                            if (doInfo != null && doInfo.getId() > 0) {
                                doInfo.setId(KApplication.loginInfo.getId());
                                DoctorDataManager.getInstance().setInfoToAppDB(doInfo);
                                KApplication.initLoginUser();
                            }
                            MessageShow("操作成功");
                        } else {
                            MessageShow("操作失败:" + _JsonModel.get_error());
                        }
                    }
                });
                // The callback must be set before this call so that the response goes to the
                // avatar handler.
                netUtil.TransferData_Post(ctx, files, JSONDataUrl);
            }
        }

        );

    }

    /**
     * Every exit path passes through here, including the return button and afterLogout; the event
     * is posted sticky, so EventBus keeps it for a subscriber that registers later.
     */
    public void finish() {
        EventBus.getDefault().postSticky(new Event_MainTab_My());
        super.finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Does nothing when no user is logged in; the avatar shows bg_noimage as its fallback image.
     */
    void initUserDetail() {
        DoctorInfo doInfo = KApplication.loginInfo;
        if (doInfo != null) {
            txt_my_name.setText(doInfo.getDoctor_name());
            img_my_head.setImageUrl(doInfo.getDoctor_avatar(), R.drawable.bg_noimage);
            txt_my_skill.setText(doInfo.getSkill());
            txt_my_desc.setText(doInfo.getDescription());
            txt_my_hospital.setText(doInfo.getHospital_name());
            txt_my_position.setText(doInfo.getPosition_name());
            txt_my_mobile.setText(doInfo.getMobile());

        }
    }

    /**
     * Looks up each view and attaches its click listener; the mobile number gets no listener, so
     * it can only be read.
     */
    void initView() {
        llayout_updatepassword = (LinearLayout) findViewById(R.id.llayout_updatepassword);
        llayout_updatepassword.setOnClickListener(updatepassword_OnClickListener);
        rlayout_myname = (RelativeLayout) findViewById(R.id.rlayout_myname);
        txt_my_name = (TextView) findViewById(R.id.txt_my_name);
        rlayout_myname.setOnClickListener(rlayout_myname_OnClickListener);
        rlayout_myhospital = (RelativeLayout) findViewById(R.id.rlayout_myhospital);
        txt_my_hospital = (TextView) findViewById(R.id.txt_my_hospital);
        rlayout_myhospital.setOnClickListener(rlayout_myHospital_OnClickListener);
        rlayout_myposition = (RelativeLayout) findViewById(R.id.rlayout_myposition);
        txt_my_position = (TextView) findViewById(R.id.txt_my_position);
        rlayout_myposition.setOnClickListener(rlayout_myPosition_OnClickListener);
        rlayout_my_head = (RelativeLayout) findViewById(R.id.rlayout_my_head);

        img_my_head = (CircleSmartImageView) findViewById(R.id.img_my_head);
        rlayout_my_head.setOnClickListener(rlayout_my_head_OnClickListener);
        rlayout_my_skill = (RelativeLayout) findViewById(R.id.rlayout_my_skill);
        txt_my_skill = (TextView) findViewById(R.id.txt_my_skill);
        rlayout_my_skill.setOnClickListener(rlayout_myskill_OnClickListener);
        rlayout_my_desc = (RelativeLayout) findViewById(R.id.rlayout_my_desc);
        txt_my_desc = (TextView) findViewById(R.id.txt_my_desc);
        rlayout_my_desc.setOnClickListener(rlayout_mydesc_OnClickListener);
        txt_lognout = (TextView) findViewById(R.id.txt_lognout);
        txt_lognout.setOnClickListener(logout_OnClickListener);
        txt_my_mobile = (TextView) findViewById(R.id.txt_my_mobile);

    }

    // 退出登录
    OnClickListener logout_OnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no network, the user is logged out locally and the server is never called.
            if (!NetUtil.isNetworkConnected(ctx)) {
                afterLogout();
                return;
            }
            Map<String, Object> maps = new HashMap<String, Object>();
            maps.put("anycode", "1234");
            maps.put("user_id", KApplication.loginInfo.getUser_id());
            String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root, R.string.json_user_logout, maps);

            // The progress dialog is closed in both the error callback and the result callback, so
            // it does not stay open after a failed request.
            showRoundProcessDialog(ctx);
            netUtil.setCallBack_Error(new INetCallBack_Error() {

                @Override
                public void postExec(String exString) {
                    dismissRoundProcessDialog();
                }
            });

            netUtil.setCallBack(new INetCallBack() {

                @Override
                public void postExec(JsonModel _JsonModel) {
                    // Local data is cleared only on result code 1000; on any other code the user
                    // stays logged in and sees the server's error.
                    if (_JsonModel.get_resultCode() == 1000) {
                        afterLogout();

                    } else {
                        MessageShow("操作失败：" + _JsonModel.get_error());
                    }
                    dismissRoundProcessDialog();
                }
            });
            netUtil.TransferData_Get(ctx, JSONDataUrl);

        }
    };

    /**
     * Clears the app's session data, opens LoginActivity and finishes this screen, which also
     * posts Event_MainTab_My.
     */
    void afterLogout() {
        KApplication.resetData();
        MessageShow("注销成功");
        Intent mIntent = new Intent(ctx, LoginActivity.class);
        startActivity(mIntent);
        finish();

    }

    // 自定义弹条框
    void alertDialog(String title, final TextView sourceTextview, int inputType, final String flag) {
        flagCode = flag;
        final EditText inputServer = new EditText(ctx);

        // The flag is OR-ed onto TYPE_CLASS_TEXT. For example, TYPE_CLASS_TEXT (1) with
        // TYPE_TEXT_FLAG_MULTI_LINE (0x20000) gives a multi-line text field, while passing
        // TYPE_CLASS_TEXT again leaves it single-line.
        inputServer.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
        // Only the multi-line case gets 8 visible lines, left alignment and word wrapping instead
        // of horizontal scrolling.
        if (inputType == InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
            inputServer.setGravity(Gravity.LEFT);
            inputServer.setLines(8);
            inputServer.setHorizontallyScrolling(false);

        }
        String sourceText = sourceTextview.getText().toString();
        inputServer.setText(sourceText);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Passing null for the negative button makes "cancel" simply close the dialog without
        // sending a request.
        builder.setTitle(title).setIcon(android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton("取消",
                null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is captured only on confirm, so update_user always sees the value the
                // user accepted.
                textValue = inputServer.getText().toString();
                update_user(sourceTextview, flagCode);

            }
        });
        builder.show();

    }

    // 修改操作
    void update_user(final TextView sourceTextview, String flagCode) {
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("anycode", "1234");
        maps.put("user_id", KApplication.loginInfo.getUser_id());
        // Input that is empty after trimming, such as "   ", is rejected before any request is
        // built; the length checks below count the untrimmed text.
        if (textValue.trim().length() == 0) {
            MessageShow("请填充内容");
            return;
        }
        // Each field has its own length cap (name 10, skill and desc 500 characters). The value is
        // URL-encoded as UTF-8 because it is sent as a GET parameter.
        if (flagCode == "name") {
            try {
                if (textValue.length() > 10) {
                    MessageShow("字符过长");
                    return;
                }
                maps.put("name", URLEncoder.encode(textValue, "utf-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

        } else if (flagCode == "skill") {
            try {
                if (textValue.length() > 500) {
                    MessageShow("字符过长");
                    return;
                }
                maps.put("skill", URLEncoder.encode(textValue, "utf-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else if (flagCode == "desc") {
            try {
                if (textValue.length() > 500) {
                    MessageShow("字符过长");
                    return;
                }
                maps.put("desc", URLEncoder.encode(textValue, "utf-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }

        // The request always carries user_id together with the single parameter chosen by
        // flagCode.
        String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root, R.string.json_doctor_update, maps);
        LogTM.I(JSONDataUrl);
        showRoundProcessDialog(ctx);
        netUtil.setCallBack_Error(new INetCallBack_Error() {

            @Override
            public void postExec(String exString) {
                dismissRoundProcessDialog();
            }
        });

        netUtil.setCallBack(new INetCallBack() {

            @Override
            public void postExec(JsonModel _JsonModel) {
                if (_JsonModel.get_resultCode() == 1000) {
                    // On success the screen shows the text exactly as entered, and then the record
                    // returned by the server is stored as in the avatar upload.
                    sourceTextview.setText(textValue);

                    JSONObject arr = null;
                    try {
                        arr = ((JSONArray) _JsonModel.get_data()).getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DoctorInfo doInfo = DoctorDataManager.getInstance().loadDoctor(arr);
                    if (doInfo != null && doInfo.getId() > 0) {
                        doInfo.setId(KApplication.loginInfo.getId());
                        DoctorDataManager.getInstance().setInfoToAppDB(doInfo);
                        KApplication.initLoginUser();
                    }
                    MessageShow("修改成功");

                } else {
                    MessageShow("修改失败：" + _JsonModel.get_error());
                }
                dismissRoundProcessDialog();
            }
        });
        // The callbacks above must be set before this call, so the response reaches this edit's
        // handler.
        netUtil.TransferData_Get(ctx, JSONDataUrl);
    }
}
