/*
 * Only inflates the activity_setdomain layout; this class attaches no listeners and holds no
 * settings logic.
 */
package com.cybera;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SetDomainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setdomain);
    }
}
