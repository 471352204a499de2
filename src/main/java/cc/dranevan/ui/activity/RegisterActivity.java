/*
 * Each step is started by building an intent that carries the step, the type, the phone and the
 * SMS code. onCreate reads these back to choose the fragment. Step 1 passes a null phone and SMS,
 * and step 2 a null SMS. When the extras are missing, the defaults are step 1 and type 1.
 */
package cc.dranevan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cc.dranevan.base.MyBaseActivity;
import cc.dranevan.basemoudle.app.fragment.base.BaseFragment;
import cc.dranevan.lpty.R;
import cc.dranevan.ui.fragment.register.PasswordStepFragment;
import cc.dranevan.ui.fragment.register.PhoneStepFragment;
import cc.dranevan.ui.fragment.register.SmsCodeStepFragment;

/**
 * Hosts one step of registration (type 1) or finding the password (type 2): 1 phone, 2 SMS code,
 * 3 name and password. Each step is its own activity, so back returns to the previous step.
 */
public class RegisterActivity extends MyBaseActivity {

    public static void startStep1(Activity activity, int type) {
        activity.startActivity(stepIntent(activity, 1, type, null, null));
    }

    public static void startStep2(Activity activity, int type, String phone) {
        activity.startActivity(stepIntent(activity, 2, type, phone, null));
    }

    public static void startStep3(Activity activity, int type, String phone, String sms) {
        activity.startActivity(stepIntent(activity, 3, type, phone, sms));
    }

    /**
     * All four extras are always written, even as null, so each later step reads the same keys; a
     * null phone or SMS reaches the fragment as null.
     */
    private static Intent stepIntent(Activity activity, int step, int type, String phone, String sms) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra("STEP", step);
        intent.putExtra("TYPE", type);
        intent.putExtra("PHONE", phone);
        intent.putExtra("SMS", sms);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_empty_layout);
        // On recreation the restored step fragment is kept and none is added.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        int type = intent.getIntExtra("TYPE", 1);
        BaseFragment fragment;
        // Any step other than 2 or 3, including a missing extra, opens the phone step.
        switch (intent.getIntExtra("STEP", 1)) {
            case 2:
                fragment = SmsCodeStepFragment.newInstance(type, intent.getStringExtra("PHONE"));
                break;
            case 3:
                fragment = PasswordStepFragment.newInstance(type, intent.getStringExtra("PHONE"),
                        intent.getStringExtra("SMS"));
                break;
            default:
                fragment = PhoneStepFragment.newInstance(type);
                break;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.empty_root_view, fragment).commit();
    }
}
