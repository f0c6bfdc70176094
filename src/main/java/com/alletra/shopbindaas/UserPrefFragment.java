/*
 * Edits the user's profile and settings, which are kept in the default SharedPreferences.
 * onCreateView fills the form from stored values and shows the referral block only when
 * "referral_scheme_active" equals "y" in any letter case. A save sends nine values through
 * SaveUserPreferencesAsyncTask. On a non-empty reply it stores the submitted values plus the id
 * taken from the reply, then restarts the parent activity. The notification checkbox is handled
 * apart from the save button: it is stored under "notificationsStatus" in onStop and reloaded in
 * onResume, and its state is also included in each save.
 */
package com.alletra.shopbindaas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alletra.shopbindaas.util.SaveUserPreferencesAsyncTask;

public class UserPrefFragment extends AbstractFragment {

    View rootView;

    SharedPreferences mPrefs;

    Intent formData;
    /**
     * "" until a save succeeds. An empty id leaves the stored profile fields unloaded and is still
     * sent as the first form value.
     */
    String user_id;
    EditText deviceIdtxt, referralIdtxt;
    LinearLayout referralLayout;
    TextView termsConditionTv;
    Boolean Shownotifiaction;
    CheckBox notifiationPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.user_settings_activity, container, false);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        user_id = mPrefs.getString("user_id", "");
        String RefferSchemaActive = mPrefs.getString("referral_scheme_active", "");
        String DeviceId = mPrefs.getString("DeviceId", "");
        System.out.println("Getting Device Id : " + DeviceId);
        String referId = mPrefs.getString("referralId", "");

        RelativeLayout notificationLayout = (RelativeLayout) rootView.findViewById(R.id.notificationLayout);
        notifiationPopup = (CheckBox) rootView.findViewById(R.id.checkNotification);
        // load() defaults to true, so the box shows checked until a choice has been stored.
        notifiationPopup.setChecked(load());
        // Tapping anywhere in the row toggles the box, but the new state is written only when
        // onStop runs.
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifiationPopup.setChecked(!notifiationPopup.isChecked());
            }
        });

        referralLayout = (LinearLayout) rootView.findViewById(R.id.rewardLayout);
        deviceIdtxt = (EditText) rootView.findViewById(R.id.device_id);
        referralIdtxt = (EditText) rootView.findViewById(R.id.refer_id);

        // When the scheme is active, the device id is shown read-only. The referral id field stays
        // editable only while no referral id is stored, so once one is saved it can no longer be
        // changed here. When the scheme is inactive, the block keeps its layout visibility.
        if (RefferSchemaActive != null && RefferSchemaActive.equalsIgnoreCase("y")) {
            referralLayout.setVisibility(View.VISIBLE);
            deviceIdtxt.setText(DeviceId);
            deviceIdtxt.setEnabled(false);
            if (!referId.equals("")) {
                referralIdtxt.setText(referId);
                referralIdtxt.setEnabled(false);
            }
        }
        
        // Stored profile values are loaded only for a known user id; otherwise the fields start as
        // the layout defines them.
        if (user_id != null && !user_id.equals("")) {
            setupUserPrefScreen();
        }
        addSaveButtonListner();
        return rootView;
    }

    private void setupUserPrefScreen() {
        
        String userMobile = mPrefs.getString("userMobile", "");
        String userEmail = mPrefs.getString("userEmail", "");
        String userName = mPrefs.getString("userName", "");
        String userSearchRadius = mPrefs.getString("userSearchRadius", "");
        String userCity = mPrefs.getString("userCity", "");

        ((EditText) rootView.findViewById(R.id.userMobile)).setText(userMobile);
        ((EditText) rootView.findViewById(R.id.userEmail)).setText(userEmail);
        ((EditText) rootView.findViewById(R.id.userName)).setText(userName);
        ((EditText) rootView.findViewById(R.id.userSearchRadius))
                .setText(userSearchRadius);
        ((EditText) rootView.findViewById(R.id.userCity)).setText(userCity);

        // These look up the same two views already assigned in onCreateView.
        deviceIdtxt = (EditText) rootView.findViewById(R.id.device_id);
        referralIdtxt = (EditText) rootView.findViewById(R.id.refer_id);
    }

    private void addSaveButtonListner() {
        Button button = (Button) rootView.findViewById(R.id.savebutton);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String userMobile = ((EditText) rootView.findViewById(R.id.userMobile)).getText().toString();
                String userEmail = ((EditText) rootView.findViewById(R.id.userEmail)).getText()
                        .toString();
                String userName = ((EditText) rootView.findViewById(R.id.userName)).getText().toString();
                String userSearchRadius = ((EditText) rootView.findViewById(R.id.userSearchRadius)).getText().toString();
                String userCity = ((EditText) rootView.findViewById(R.id.userCity))
                        .getText().toString();
                String device_id = deviceIdtxt.getText().toString();
                String refer_id = referralIdtxt.getText().toString();

                // Only mobile and email are required; name, radius and city may be blank. Mobile
                // is checked first, so only the first missing field is reported.
                if (userMobile.equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            "Mobile cannot be blank", Toast.LENGTH_SHORT).show();
                } else if (userEmail.equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            "Email cannot be blank", Toast.LENGTH_SHORT).show();
                } else {
                    // The order is user id, mobile, email, name, radius, city, device id, referral
                    // id, notification flag. Name, radius and city are read from their views again
                    // here and match the locals above.
                    Object[] formList = { user_id, userMobile, userEmail,
                            ((EditText) rootView.findViewById(R.id.userName)).getText().toString(),
                            ((EditText) rootView.findViewById(R.id.userSearchRadius)).getText().toString(),
                            ((EditText) rootView.findViewById(R.id.userCity)).getText().toString(), device_id, refer_id, notifiationPopup.isChecked() };
                    SaveUserPreferencesAsyncTask asynTask;
                    try {
                        // The reply is handled when it arrives. An exception in starting the task
                        // is only printed, and no toast is shown.
                        asynTask = new SaveUserPreferencesAsyncTask() {
                            @Override
                            protected void onPostExecute(String sResponse) {
                        // The screen was left while the task ran: there is nothing to show the
                        // reply on.
                        if (!isAdded()) {
                            return;
                        }
                        if (sResponse != null && !sResponse.isEmpty()) {
                            // The reply is split on commas and its first piece becomes the stored
                            // user id: "42,ok" stores "42", and a reply without a comma is stored
                            // whole.
                            String userID = sResponse.split(",")[0];

                            SharedPreferences.Editor editor = mPrefs.edit();

                            // Apart from the id, the stored values are what was submitted, not
                            // anything from the reply. The device id and the notification flag are
                            // not written here.
                            editor.putString("user_id", userID);
                            editor.putString("userMobile", String.valueOf(userMobile));
                            editor.putString("userEmail", String.valueOf(userEmail));
                            editor.putString("userName", String.valueOf(userName));
                            editor.putString("userSearchRadius", String.valueOf(userSearchRadius));
                            editor.putString("userCity", String.valueOf(userCity));
                            editor.putString("referralId", String.valueOf(refer_id));
                            // commit writes synchronously, so the values are stored before the
                            // parent activity restarts.
                            editor.commit();
                            Toast.makeText(getActivity().getApplicationContext(), "Your preferences upadted  successful", Toast.LENGTH_SHORT).show();
                            restartParentActivity();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(),
                                    "Could not save preferences", Toast.LENGTH_SHORT).show();
                        }
                            }
                        };
                        asynTask.execute(formList);

                    } catch (Exception e1) {
                        // A failure to start the task is only printed; the user sees no message.
                        e1.printStackTrace();
                    }
                }
            }

        });
    }
    /**
     * Stores the checkbox state under the key that load() reads; onStop is the only caller.
     */
    private void save(boolean isChecked) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("notificationsStatus", isChecked);
        editor.commit();
    }

    private boolean load() {
        return mPrefs.getBoolean("notificationsStatus", true);
    }

    @Override
    public void onStop() {
        // Saving on stop keeps the notification choice when the screen is left, even without
        // pressing save.
        save(notifiationPopup.isChecked());
        super.onStop();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The box is reset from storage on each resume. Because onStop saved it first, the choice
        // survives a stop and resume.
        notifiationPopup.setChecked(load());
    }

}
