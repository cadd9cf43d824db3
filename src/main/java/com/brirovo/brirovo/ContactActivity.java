/*
 * Shows the contact screen with its own item preselected in the bottom navigation, and starts the
 * home or chat screen when one of those items is tapped.
 */
package com.brirovo.brirovo;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class ContactActivity extends AppCompatActivity {

    Intent intent;

    // handle menu click on the menu item
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    intent = new Intent(ContactActivity.this, MainActivity.class);
                    startActivity(intent);
                    return true;
                case R.id.navigation_chat:
                    intent = new Intent(ContactActivity.this, ChatActivity.class);
                    startActivity(intent);
                    return true;
            }
            // Tapping the contact item itself, or any other item, reaches this line and opens
            // nothing.
            return false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // The item is selected before the listener is attached, so this call starts no other
        // screen.
        navView.setSelectedItemId(R.id.navigation_contact);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

    }
}
