/*
 * Home screen. Its bottom navigation bar sends the chat and contact items to their own activities,
 * and three service handlers each open a detail screen. In onCreate the home item is selected
 * before the listener is attached, so that first selection never reaches the listener.
 */
package com.brirovo.brirovo;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity {
/**
 * The navigation listener reuses this field for each intent it builds, while the service handlers
 * below declare their own local intent.
 */
Intent intent;
     private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener  = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // navigation_home is this screen, so tapping it opens nothing.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    return false;
                case R.id.navigation_chat:
                    intent = new Intent(MainActivity.this , ChatActivity.class);
                    startActivity(intent);
                    // Returning true lets the bar mark the tapped item as selected. Returning
                    // false leaves the selection as it was.
                    return true;
                case R.id.navigation_contact:
                    intent = new Intent(MainActivity.this , ContactActivity.class);
                    startActivity(intent);
                    return true;
            }
            // Any item id not matched above ends here and is neither opened nor selected.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // No listener is attached yet, so this selection starts no activity when the screen is
        // created.
        navView.setSelectedItemId(R.id.navigation_home);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

    }

    /**
     * Devservice, Desservice and Mobservice each start one service screen and ignore their view
     * argument.
     */
    public void Devservice(View view) {
        Intent intent = new Intent(this,DevelopmentActivity.class);
        startActivity(intent);
    }
    public void Desservice(View view) {
        Intent intent = new Intent(this,DesignActivity.class);
        startActivity(intent);
    }
    public void Mobservice(View view) {
        Intent intent = new Intent(this,MobileActivity.class);
        startActivity(intent);
    }

}
