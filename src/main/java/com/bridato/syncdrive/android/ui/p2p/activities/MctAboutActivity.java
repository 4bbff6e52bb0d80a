package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;

import java.util.Calendar;
import java.util.Locale;

public class MctAboutActivity extends ContentTransferBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mct_about);
        setActionBarTitle(R.string.about_title);
        setBackClickListener();

        // data
        TextView tv1 = (TextView) findViewById(R.id.about_text);
        String aboutCopy = getString(R.string.about_copyright, getCurrentYear());
        String about = String.format(getString(R.string.about_format), aboutCopy, getAppVersionName());
        tv1.setText(about);

        Button buttonClose = (Button) findViewById(R.id.close_button);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only finishes this activity.
                finish();
            }
        });

        // The Spanish image replaces the default only when the default locale language is Spanish
        // and the resource flag allows it.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("es") &&
                getResources().getBoolean(R.bool.spanish_about_image_enabled)) {
            ImageView aboutImage = (ImageView) findViewById(R.id.about_image);
            aboutImage.setImageResource(R.drawable.about_image_es);
        }
    }

    private static String getCurrentYear() {
        String currentDate = "";
        try {
            currentDate = Calendar.getInstance().get(Calendar.YEAR) + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns an empty string if reading the calendar throws.
        return currentDate;
    }

    private String getAppVersionName() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // "1.0.0" is returned when the package lookup fails.
        String version = "1.0.0";
        if (packageInfo != null) {
            version = packageInfo.versionName;
        }
        return version;
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_AboutPage";
    }
}
