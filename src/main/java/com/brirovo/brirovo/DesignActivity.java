/*
 * Shows the design screen, and close_des opens MainActivity with an explicit intent.
 */
package com.brirovo.brirovo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class DesignActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design);
    }

    /**
     * This handler ignores the view it is given and does not call finish(). It only starts
     * MainActivity.
     */
    public void close_des(View view) {
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
    }
}
