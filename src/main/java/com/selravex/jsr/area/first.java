/*
 * Entry screen that checks permission and connectivity before the map screen opens. With no active
 * network it shows a lasting snackbar whose RELOAD action restarts this same activity to check
 * again. Once online, a saved "activity_executed" flag decides the rest. If it is set, the screen
 * goes straight to MapsActivity. If not, the button sets it and then opens MapsActivity, so the
 * button is needed only on the first online launch.
 */
package com.selravex.jsr.area;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class first extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first);


        Button button=findViewById(R.id.button);

        if (ContextCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION )
                != PackageManager.PERMISSION_GRANTED ) {

            // Only fine location is requested here; MapsActivity asks again with coarse as well if
            // the permission is still missing.
            ActivityCompat.requestPermissions( this, new String[]{ android.Manifest.permission.ACCESS_FINE_LOCATION }, 0 );
        }

        LinearLayout mainlayout=findViewById(R.id.mainlayout);
        ConnectivityManager conMgr = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline. The button gets no listener in this branch, so
        // the snackbar is the only way on.
        if (conMgr.getActiveNetworkInfo() == null) {
        Snackbar snackbar = Snackbar
                .make(mainlayout, "No InterNet", Snackbar.LENGTH_INDEFINITE)
                .setAction("RELOAD", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(first.this, first.class);
                        startActivity(intent);
                        finish();

                    }
                });
            snackbar.show();
    }else {
            SharedPreferences Activityref = getSharedPreferences("Activityref", MODE_PRIVATE);
            boolean activityWasExecute = Activityref.getBoolean("activity_executed", false);

            if (activityWasExecute) {

                Intent intt = new Intent(first.this, MapsActivity.class);
                startActivity(intt);
                finish();

            } else {

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences Activityref = getSharedPreferences("Activityref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = Activityref.edit();
                        editor.putBoolean("activity_executed", true);
                        // commit writes the flag synchronously before this screen finishes, so the
                        // next launch sees it and skips this screen.
                        editor.commit();

                        Intent intt = new Intent(first.this, MapsActivity.class);
                        startActivity(intt);
                        finish();

                    }
                });
            }

        }

    }

}
